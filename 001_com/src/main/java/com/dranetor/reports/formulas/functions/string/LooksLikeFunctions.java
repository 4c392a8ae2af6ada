/*
 * Implements LooksLike, which tests a string against a mask in which '?' stands for any one
 * character and '*' for any remaining text. The factory exposes one function, at index 0. validate
 * marks the formula as depending on string comparison and declares a boolean result. evaluate
 * walks the mask and the string in step.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class LooksLikeFunctions implements FormulaFunctionFactory
{
    private static final char SINGLE_WILDCARD = '?';
  
    private static final char MULTI_WILDCARD = '*';

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {CommonArguments.string, CommonArguments.mask}
    };

    static private LooksLikeFunctions instance = new LooksLikeFunctions();

    private static final FormulaFunctionDefinition function = new LooksLikeFunction(argumentDefinitions[0]);

    private LooksLikeFunctions() {}

    static public LooksLikeFunctions getInstance()
    {
        return instance;
    }

    /**
     * Only index 0 is valid; any other index throws IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int num)
    {
        if (num != 0)
            throw new IndexOutOfBoundsException();
        else
            return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class LooksLikeFunction extends FormulaFunctionBase
    {
        public LooksLikeFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("LooksLike", "lookslike", argumentDefinitions);
        } 

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            env.getFormulaInfo().dependsOnStringComparison(true);
            return FormulaValueType.bool;
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            String str = ((StringValue)(arguments[0].getFormulaValue())).getString();
            String mask = ((StringValue)(arguments[1].getFormulaValue())).getString();
            // i indexes the mask and j the string. They advance together because every mask
            // character other than '*' consumes exactly one string character.
            int i = 0;
            int j = 0;
            do
            {
                if (i >= mask.length())
                    break;
                // The first '*' ends the scan with TRUE, so mask characters after it are not
                // compared; "ab*" matches "abxyz".
                if (mask.charAt(i) == MULTI_WILDCARD)
                    return BooleanValue.TRUE;
                // '?' accepts any character but still needs one to be there, so "a?" does not
                // match "a".
                if (mask.charAt(i) == SINGLE_WILDCARD)
                {
                    if (j >= str.length()) 
                        return BooleanValue.FALSE;
                }
                else
                if (j >= str.length() || mask.charAt(i) != str.charAt(j)) 
                    return BooleanValue.FALSE;
                // This point is reached only when the current mask character matched, either as
                // '?' or as an exact, case-sensitive literal.
                i++;
                j++;
            }
            while (true);
            // Once the mask is used up the string must be too. "abc" matches "a?c", but "abcd"
            // fails because j stops at 3 of 4. An empty mask matches only an empty string.
            return BooleanValue.fromBoolean(j == str.length());
        } 
    } 

}
