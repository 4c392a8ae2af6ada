package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * Functions that operate on substrings within text.
 */
class MidFunctions implements FunctionGroup
{
    private static MidFunctions INSTANCE = new MidFunctions();

    public static MidFunctions getInstance()
    {
        return INSTANCE;
    }

    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFINITIONS =
    {
        // Mid(string, start)
        {
            StandardArguments.stringArgument, StandardArguments.startArgument
        },
        // Mid(string, start, length)
        {
            StandardArguments.stringArgument, StandardArguments.startArgument, StandardArguments.lengthArgument
        },
    };

    /**
     * Each entry in FUNCTIONS uses the argument definition row at the same index.
     */
    private static MidFunction MID_TWO_ARGS = new MidFunction(ARGUMENT_DEFINITIONS[0]);
    private static MidFunction MID_THREE_ARGS = new MidFunction(ARGUMENT_DEFINITIONS[1]);
    private static FormulaFunctionDefinition[] FUNCTIONS =
    {
        MID_TWO_ARGS, MID_THREE_ARGS
    };

    private MidFunctions()
    {
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return FUNCTIONS[index];
    }

    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }

    private static class MidFunction extends FormulaFunctionBase
    {
        private FormulaFunctionArgumentDefinition[] arguments;

        public MidFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            // Both the two- and three-argument forms share the name "Mid", so the group registers
            // them as overloads.
            super("Mid", "mid", argumentDefinitions);
        }

        /**
         * Each argument is checked only when its value is already known, so a non-constant
         * argument passes here and is checked when evaluate calls this method.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // The start position and the string length must be >= 1;
            // they are checked here when their values are known.
            if (arguments[1].getFormulaValue() != null)
            {
                int startPos = ((NumberValue) arguments[1].getFormulaValue()).getInt();
                // error if start position < 1
                if (startPos < 1)
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "InvalidStartPosition", 1);
                }
            }
            if (arguments.length == 3 && arguments[2].getFormulaValue() != null)
            {
                // now do the same for the number of characters to return:
                int numChars = ((NumberValue) arguments[2].getFormulaValue()).getInt();
                // error if < 1
                if (numChars < 1)
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "InvalidStringLengthValue", 2);
            }
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // validate is called again so the range checks also run on values that were unknown
            // when the type was resolved.
            validate(arguments, environment);
            // get first argument (string);
            // note that trailing spaces are not cropped.
            String fullString = ((StringValue) arguments[0].getFormulaValue()).getString();
            // Formula positions are 1-based, so subtracting one gives the 0-based index
            // StringUtil.mid expects; "abcd" with start 2 gives index 1.
            int startPos = ((NumberValue) arguments[1].getFormulaValue()).getInt()-1;
            int fullStringLength = fullString.length();
            int stringLength = 0;   // The number of characters in the string result

            // if, for example, the string is "abcd" and the start position is 22,
            // we can simply return an empty string.
            if (startPos >= fullStringLength)
                return StringValue.empty;
            // if there is a third argument
            if (arguments.length == 3)
                stringLength = ((NumberValue) arguments[2].getFormulaValue()).getInt();
            // if there is no length specified, or the requested length runs past the end
            // of the full string, return the rest of the string
            if (stringLength == 0 || (startPos + stringLength > fullStringLength))
                stringLength = fullStringLength - startPos;
            String retvalString = StringUtil.mid(fullString, startPos, stringLength);
            return StringValue.fromString(retvalString);
        }
    }
}
