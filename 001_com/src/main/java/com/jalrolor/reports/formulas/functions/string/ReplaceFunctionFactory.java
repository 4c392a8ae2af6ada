/*
 * Provides the Replace formula function in four overloads that take three to six arguments: the
 * input, find and replacement strings, then an optional start position, replacement count and
 * compare option. Each overload is a ReplaceFunction built at class load from the matching row of
 * argumentDefinitions, and the single factory returns them by index. evaluate first re-runs
 * validate, then cuts the input at the start position and repeatedly finds and splices in the
 * replacement, either case-sensitively with String.indexOf or case-insensitively through
 * indexOfIgnoreCase.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Locale;

class ReplaceFunctionFactory implements FormulaFunctionFactory 
{
    private static ReplaceFunctionFactory instance = 
        new ReplaceFunctionFactory();

    private ReplaceFunctionFactory() 
    {
    }

    public static ReplaceFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int functionNumber) 
    {
        // functionNumber picks the overload, from 0 for three arguments up to 3 for six, and a
        // value outside 0 to 3 makes the array access throw.
        return functions[functionNumber];
    }

    @Override
    public int getNFunctionInstances() 
    {
        return functions.length;
    }

    private static class ReplaceFunction extends FormulaFunctionBase 
    {
        /**
         * Constructor to create the new Replace function.
         */
        public ReplaceFunction(FormulaFunctionArgumentDefinition[] argDefs)
        {
            super ("Replace", "replace", argDefs);
        }

        /**
         * We need to validate the optional start position, count and
         * compare arguments.
         * 
         * @param args Array of all formal arguments.
         * @return The type of the returned value.
         * @throws FormulaFunctionCallException If there is an error in the
         * values passed
         */
        @Override
        public FormulaValueType validate(FormulaValueReference args[], 
                FormulaEnvironment env) throws FormulaFunctionCallException 
        {
            // Marks the formula as depending on string comparison for every overload, before any
            // argument check can throw.
            env.getFormulaInfo().dependsOnStringComparison(true);
            
            // Make sure the start position, if specified, is neither 0 nor less than -1.
            if (args.length >= 4 && args[3].getFormulaValue() != null) 
            {
                int start = ((NumberValue) args[3].getFormulaValue()).getInt();
                // Start positions count from 1, so 0 and anything below -1 are rejected, while -1
                // and any positive value pass.
                if (start == 0 || start < -1) 
                {
                    throw new FormulaFunctionArgumentException ( 
                            FormulaResources.getResourcesFactory(), 
                            "InvalidStartPosition", 3);
                }
            }

            // Make sure the count is greater than or equal to -1.
            if (args.length >= 5 && args[4].getFormulaValue() != null) 
            {
                int count = ((NumberValue) args[4].getFormulaValue()).getInt();
                // A count of -1 means replace every match, and 0 is accepted and makes evaluate
                // replace nothing.
                if (count < -1) 
                {
                    throw new FormulaFunctionArgumentException ( 
                            FormulaResources.getResourcesFactory(),
                            "ArgumentOutofRange", 4);
                }
            }

            // Check that the compare parameter is valid
            if (args.length == 6 && args[5].getFormulaValue() != null) 
            {
                int compare = ((NumberValue) args[5].getFormulaValue()).getInt();
                // Only 0 and 1 are accepted, and evaluate treats 1 as a case-insensitive match and
                // 0 as a case-sensitive one.
                if (compare != 0 && compare != 1) 
                {
                    throw new FormulaFunctionArgumentException (
                            FormulaResources.getResourcesFactory(), 
                            "BadCompareValue", 5);
                }
            }

            return FormulaValueType.string;
        }

        /**
         * Slides a window of findL chars over input and compares each window, lowercased in the
         * given locale, with the already lowercased find string. It returns the first matching
         * start index in input, or -1 if none matches. For example, input "aXbx" with lowerFind
         * "x" and findL 1 returns 1.
         */
        private static int indexOfIgnoreCase(String input, String lowerFind, int findL, Locale locale)
        {
            for (int i = 0; i + findL <= input.length(); i++)
            {
                if (input.substring(i, i + findL).toLowerCase(locale).equals(lowerFind))
                    return i;
            }
            return -1;
        }
        
        @Override
        public FormulaValue evaluate (FormulaValueReference[] args, 
                                      FormulaEnvironment env) 
        throws FormulaFunctionCallException 
        {
            // Validate the args
            validate (args, env);

            String s = ((StringValue) args[0].getFormulaValue()).getString();
            String findStr = ((StringValue)args[1].getFormulaValue()).getString();
            String replaceStr = ((StringValue)args[2].getFormulaValue()).getString();
            // These are the defaults for the three-argument overload: start at position 1 with
            // count -1, which replaces every match.
            int startPos = 1;
            int count = -1;
            boolean replaceAll = true;
            
            if (args.length >= 4)
                startPos = ((NumberValue)args[3].getFormulaValue()).getInt();
            if (args.length >= 5) 
            {
                count = ((NumberValue)args[4].getFormulaValue()).getInt();
                // Any count other than -1 switches to limited mode, where the loops stop after
                // count replacements.
                if (count != -1)
                    replaceAll = false;
            }

            boolean compareStringCase = false;
            // Without a sixth argument the match stays case-sensitive.
            if (args.length == 6) 
            {
                int compare = ((NumberValue) args[5].getFormulaValue()).getInt();
                if (compare == 1) 
                {
                    compareStringCase = true;
                }
            }

            // Skip over to the starting of the string
            String input = StringUtil.mid (s, startPos-1);

            // The result is built only from input, so text that StringUtil.mid dropped before the
            // start position is not part of the returned string.
            StringBuilder ret_val = new StringBuilder();

            int findStrL = findStr.length();
            
            // An empty find string skips both loops, so the output is just input with no
            // replacements.
            if (findStrL > 0) 
            {
                if (compareStringCase) 
                {
                    // The client locale is used for the lowercasing so that the find string and
                    // each window are folded the same way.
                    Locale locale = env.getFormulaClient().getLocale();
                    // Each candidate span of input is lowercased on its own, so a match position
                    // is always an index into input.
                    String lowerFind = findStr.toLowerCase(locale);

                    int loc;
                    // The count test comes first, so no further search runs once a limited count
                    // reaches 0. With input "aXbx", find "x", replacement "-" and count 1, the
                    // first pass finds index 1, appends "a" and "-", and leaves "bx", giving
                    // "a-bx".
                    while ((replaceAll || count > 0) && 
                            (loc = indexOfIgnoreCase(input, lowerFind, findStrL, locale)) != -1) 
                    {
                        --count;
                        ret_val.append (StringUtil.left (input, loc));
                        ret_val.append (replaceStr);
                        // Matching resumes after the replaced span, so the replacement text itself
                        // is never searched again.
                        int offset = loc + findStrL;
                        input = StringUtil.mid (input, offset);
                    }
                } 
                else 
                {
                    // Do a Case sensitive find and replace
                    int loc;
                    // For the same example, the case-sensitive search finds only the final "x" at
                    // index 3 and gives "aXb-".
                    while ((replaceAll || count > 0) && 
                            ( loc = input.indexOf(findStr)) != -1) 
                    {
                        --count;
                        ret_val.append( StringUtil.left (input, loc));
                        ret_val.append (replaceStr);
                        input = StringUtil.mid (input, loc + findStrL);
                    }
                }
            }

            // Whatever follows the last replacement, or the whole remaining input when nothing
            // matched, is appended unchanged.
            ret_val.append (input);

            return StringValue.fromString (ret_val.toString());
        }
    }

    /**
     * Each row extends the one before by one optional argument, so row i is the argument list for
     * overload i, with 3 + i arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
    {
        // |--- Input String
        // |--- Find String
        // |--- Replace String
        {
            CommonArguments.inputString,
            CommonArguments.findString,
            CommonArguments.replaceString
        },

        // |--- StartPosition
        // (All previous parameters)
        {
            CommonArguments.inputString,
            CommonArguments.findString,
            CommonArguments.replaceString,
            CommonArguments.numberStart
        },
        
        // |--- Count to replace
        // (All previous parameters)
        {
            CommonArguments.inputString,
            CommonArguments.findString,
            CommonArguments.replaceString,
            CommonArguments.numberStart,
            CommonArguments.count
        }, 
        
        // |--- Compare option
        // (All previous parameters)
        {
            CommonArguments.inputString,
            CommonArguments.findString,
            CommonArguments.replaceString,
            CommonArguments.numberStart,
            CommonArguments.count,
            CommonArguments.numberCompare
        }
    };
    
    /**
     * This array is declared after argumentDefinitions because static initializers run top to
     * bottom and these constructors read its rows.
     */
    private static final FormulaFunctionDefinition[] functions = 
    {
        new ReplaceFunction (argumentDefinitions[0]),
        new ReplaceFunction (argumentDefinitions[1]),
        new ReplaceFunction (argumentDefinitions[2]),
        new ReplaceFunction (argumentDefinitions[3])
    };
    
}
