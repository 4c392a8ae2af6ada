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
 * Group of space functions.
 */
class SpaceFunctionSet implements FormulaFunctionProvider
{
    //Class exists as a singleton
    private SpaceFunctionSet() {}

    //Our instance for singleton
    private static SpaceFunctionSet instance = new SpaceFunctionSet();

    /**
     * Gets singleton for this class.
     * @return The singleton.
     */
    public static SpaceFunctionSet getInstance()
    {
        return instance;
    }

    //The single function that this external call set holds
    private SpaceFunction function = new SpaceFunction();

    /**
     * Returns a function from this set for a specified index.
     * @param index The index for the function.
     * @throws IndexOutOfBoundsException Anything but index 0 is not allowed for this set.
     * @return The Space function is only index 0 allowed.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        // Only Space lives in this set; any other index is rejected.
        if (index != 0)
        {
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
     * The Space() function.
     */
    private static class SpaceFunction extends BaseFormulaFunction
    {
        private static FormulaFunctionArgumentDefinition [] arguments =
        {
            FormulaFunctionArguments.numberExpression
        };

        public SpaceFunction() { super("Space", "space", arguments); }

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
            // The numeric argument is taken as an int through getInt before counting.
            int count = ((NumberValue)argValues[0].getFormulaValue()).getInt();
            StringBuffer resultingString = new StringBuffer();
            // A count of zero or a negative count returns an empty string. There is no upper
            // bound, so the count alone sets the result length.
            while (count-- > 0)
            {
                resultingString.append(' ');
            }
            return StringValue.fromString(resultingString.toString());
        }
    }

}
