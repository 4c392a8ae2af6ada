/*
 * Implements the Mid string function in a two-argument form (string, start) and a three-argument
 * form (string, start, length), both backed by the nested MidFunction and exposed by the shared
 * provider from getMidGroup. validate rejects a known start or length below 1 and reports a string
 * result. evaluate runs validate first, converts the one-based start to zero-based, and clamps the
 * length so the slice never runs past the end of the input.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class MidFunctions implements FormulaFunctionProvider
{
    private static MidFunctions INSTANCE = new MidFunctions();
    /**
     * Row 0 is the argument list of the two-argument overload and row 1 that of the three-argument
     * overload; DEFINITIONS and getFunction keep the same order.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARG_DEFINITIONS = {
    {FormulaFunctionArguments.strArgument, FormulaFunctionArguments.startArgument}, 
    {FormulaFunctionArguments.strArgument, FormulaFunctionArguments.startArgument, FormulaFunctionArguments.lengthArgument}};
    private static MidFunction twoArgMidDefinition = new MidFunction(ARG_DEFINITIONS[0]);
    private static MidFunction threeArgMidDefinition = new MidFunction(ARG_DEFINITIONS[1]);
    private static FormulaFunctionDefinition[] DEFINITIONS = {
        twoArgMidDefinition, 
        threeArgMidDefinition
        };
    
    private MidFunctions()
    {
    }

    
    public static MidFunctions getMidGroup()
    {
        return INSTANCE;
    }

    
    public FormulaFunctionDefinition getFunction(int index)
    {
        return DEFINITIONS[index];
    }

    
    public int getFunctionCount()
    {
        return DEFINITIONS.length;
    }

    private static class MidFunction extends BaseFormulaFunction
    {
        private FormulaFunctionArgumentDefinition[] argumentDefinitions;
        
        public MidFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("Mid", "mid", argumentDefinitions);
        }

        
        public FormulaValueType validate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // A null value means the start is not known yet, so the check is skipped; otherwise a
            // start of 0 or less is reported as an error on argument index 1.
            if (argumentReferences[1].getFormulaValue() != null && ((NumberValue)argumentReferences[1].getFormulaValue()).getInt() < 1)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidStartPosition", 1);
            }
            // The length check only applies to the three-argument form and, like the start check,
            // only to a value that is already present.
            if (argumentReferences.length == 3
                && argumentReferences[2].getFormulaValue() != null
                && ((NumberValue)argumentReferences[2].getFormulaValue()).getInt() < 1)
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidStringLengthValue", 2);
            }
            return FormulaValueType.string;
        }

        
        public FormulaValue evaluate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(argumentReferences, environment);
            String mainString = ((StringValue)(argumentReferences[0].getFormulaValue())).getString();
            int start = ((NumberValue)(argumentReferences[1].getFormulaValue())).getInt();
            --start;        // background: start is ONE-based
            int mainLength = mainString.length();
            int subStringLength = 0;

            // After the shift, a start at or past the end gives an empty result; for example
            // Mid("Hi", 3) has start 2 and length 2, so StringValue.empty is returned.
            if (start >= mainLength)
            {
                // Not throwing error because the subString is EMPTY, so we have to
                // return empty String
                return StringValue.empty;
            }
            if (argumentReferences.length == 3)
            {
                subStringLength = ((NumberValue)(argumentReferences[2].getFormulaValue())).getInt();
            }
            // A two-argument call leaves subStringLength at 0, so it takes the rest of the string:
            // Mid("Hello", 3) gives start 2 and length 5 - 2 = 3, which is "llo". Mid("Hello", 2,
            // 10) has start 1, and 1 + 10 exceeds 5, so 10 is clamped to 4, which is "ello".
            if (subStringLength == 0 || start+ subStringLength > mainLength)
            {
                // subStringLength is 0 if 2 arg call.
                // If Length = 0 or start + length beyond input string,return the rest of whole String
                subStringLength = mainLength - start;
            }
            String result = StringUtil.mid(mainString, start, subStringLength);
            return StringValue.fromString(result);
        }

    }

}
