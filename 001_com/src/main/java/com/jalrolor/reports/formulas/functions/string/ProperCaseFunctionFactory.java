/*
 * Provides the ProperCase formula function, which takes one string and returns it with each run of
 * letters starting with an upper-case letter and the rest in lower case. A single factory and a
 * single nested function object are created when the class loads. The factory hands out that one
 * function for index 0 only, and the function's evaluate changes the case using the client locale
 * from the environment.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ProperCaseFunctionFactory implements FormulaFunctionFactory 
{
    private static ProperCaseFunctionFactory instance = 
        new ProperCaseFunctionFactory();

    private static ProperCaseFunction function = new ProperCaseFunction();

    private ProperCaseFunctionFactory() 
    {
    }

    public static ProperCaseFunctionFactory getInstance() 
    {
        return instance;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber) 
    {
        // Only index 0 exists, matching the count of one returned below, so any other number
        // throws.
        if (functionNumber != 0)
            throw new IndexOutOfBoundsException();
        
        return function;
    }

    @Override
    public int getNFunctionInstances() 
    {
        return 1;
    }

    private static class ProperCaseFunction extends FormulaFunctionBase 
    {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions = 
        {
            CommonArguments.strX
        };

        public ProperCaseFunction ()
        {
            super ("ProperCase", "propercase", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference args[],
                FormulaEnvironment env) throws FormulaFunctionCallException 
        {
            return FormulaValueType.string;
        }

        @Override
        public FormulaValue evaluate( FormulaValueReference[] args, 
                FormulaEnvironment env ) throws FormulaFunctionCallException 
        {
            StringValue sv = (StringValue) args[0].getFormulaValue();

            // The text is copied into a builder so letters can be replaced in place, and the
            // length stays fixed because each step swaps one char for one char.
            StringBuilder ret_val = new StringBuilder (sv.getString());
            
            int strLen = ret_val.length();

            // Run through and change all the words to proper case
            boolean previousIsNotLetter = true;
            // previousIsNotLetter starts true so the first letter counts as a word start. For
            // example "hELLO 3rd" becomes "Hello 3Rd", because the space and the digit both end a
            // run of letters.
            for (int i = 0; i < strLen; ++i) 
            {
                char c = ret_val.charAt(i);
                // Letters that are neither lower nor upper case are left as they are, but they
                // still count as part of the current word.
                if (Character.isLetter(c)) 
                {
                    if (Character.isLowerCase(c)) 
                    {
                        if (previousIsNotLetter) 
                        {
                        	ret_val.setCharAt (i, 
                        	        StringUtil.toUpperCase(c, 
                        	                env.getFormulaClient().getLocale()));
                        }
                    } else if (Character.isUpperCase(c)) 
                    {
                        if (!previousIsNotLetter) 
                        {
                        	ret_val.setCharAt (i, 
                        	        StringUtil.toLowerCase(c, 
                        	                env.getFormulaClient().getLocale()));
                        }
                    }
                    previousIsNotLetter = false;
                } 
                else 
                {
                    // Any non-letter, including digits and punctuation, marks the next letter as a
                    // word start.
                    previousIsNotLetter = true;
                }
            }

            return StringValue.fromString (ret_val.toString());
        }
    }
}
