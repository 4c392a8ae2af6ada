/*
 * Implements the Space formula function, which returns a string of as many spaces as its single
 * numeric argument asks for. The factory exposes this one function at index 0. validate does no
 * checks, and evaluate reads the count and builds the string in a loop.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class SpaceFunctionFactory implements FormulaFunctionFactory
{
    private static SpaceFunctionFactory INSTANCE = new SpaceFunctionFactory();

    private SpaceFunctionFactory() {}

    public static SpaceFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        // Any index other than 0 throws, matching the count of 1 returned by
        // getNFunctionInstances.
        if (n != 0)
        {
            throw new IndexOutOfBoundsException();
        }
        return spaceFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * An instance field, created when the singleton INSTANCE is constructed.
     */
    private SpaceFunction spaceFunction = new SpaceFunction();

    private static class SpaceFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = new FormulaFunctionArgumentDefinition[]{
                CommonArguments.numX
        };

        public SpaceFunction()
        {
            super("Space", "space", ARGUMENTS);
        }

        /**
         * semantic check of parameter returns constant value type string.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
                throws FormulaFunctionCallException
        {
            int size = ((NumberValue)args[0].getFormulaValue()).getInt();

            StringBuilder spaces = new StringBuilder();
            // The post-decrement test runs the body exactly size times, so 3 gives three spaces; a
            // count of zero or less gives the empty string.
            while (size-- > 0)
            {
                spaces.append(' ');
            }

            return StringValue.fromString(spaces.toString());
        }

    }

}
