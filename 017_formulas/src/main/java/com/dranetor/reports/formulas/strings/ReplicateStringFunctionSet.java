package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Group of string replication functions.
 */
class ReplicateStringFunctionSet implements FormulaFunctionProvider
{
    //Class exists as a singleton
    private ReplicateStringFunctionSet() {}

    //Our instance for singleton
    private static ReplicateStringFunctionSet instance = new ReplicateStringFunctionSet();

    /**
     * Gets singleton for this class.
     * @return The singleton.
     */
    public static ReplicateStringFunctionSet getInstance()
    {
        return instance;
    }

    //The single function that this external call set holds
    private ReplicateStringFunction function = new ReplicateStringFunction();

    /**
     * Returns a function from this set for a specified index.
     * @param index The index for the function.
     * @throws IndexOutOfBoundsException Anything but index 0 is not allowed for this set.
     * @return The ReplicateString function is only index 0 allowed.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        if (index != 0)
        {
            // This set holds only ReplicateString, so any other index is rejected.
            throw new IndexOutOfBoundsException();
        }

        return function;
    }

    /**
     * Returns total number of functions in this set.
     * @return Total number of functions in this set.
     */
    public int getFunctionCount()
    {
        return 1;
    }

    /**
     * The ReplicateString() function.
     */
    private static class ReplicateStringFunction extends BaseFormulaFunction
    {
        /**
         * The two arguments are the text to repeat and the copy count, in that order.
         */
        private static FormulaFunctionArgumentDefinition [] arguments =
        new FormulaFunctionArgumentDefinition [] {FormulaFunctionArguments.stringArgument, FormulaFunctionArguments.copyCount};

        public ReplicateStringFunction() { super("ReplicateString", "replicatestring", arguments); }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment parseEnvironment)
        throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {
            // Both arguments are cast directly, which relies on the argument definitions having
            // already typed them as string and number.
            String in = ((StringValue)argValues[0].getFormulaValue()).getString();
            int count  = ((NumberValue)argValues[1].getFormulaValue()).getInt();
            StringBuffer resultingString = new StringBuffer();
            // A count of zero or less runs no passes and returns an empty string. There is no
            // upper bound, so the result length is the input length times the count.
            while (count-- > 0)
            {
                resultingString.append(in);
            }
            return StringValue.fromString(resultingString.toString());
        }
    }

}
