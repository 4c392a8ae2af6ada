/*
 * Implements the Exp formula function: a single definition that takes one number and returns e
 * raised to it as a number. The singleton factory reports one overload and returns that definition
 * for any index.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class ExpFunctionFactory implements FormulaFunctionFactory
{
    private static ExpFunctionFactory instance = new ExpFunctionFactory();

    public static ExpFunctionFactory getInstance()
    {
        return instance;
    }

    private ExpFunctionFactory()
    {}

    /**
     * The field shares its class's simple name, so ExpFunction in the methods below refers to this
     * field. It is created when the factory class initializes and reused for every call.
     */
    private static ExpFunction ExpFunction = new ExpFunction();

    /**
     * The index is ignored because there is only one overload.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return ExpFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class ExpFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] arguments = { CommonArguments.numX};

        public ExpFunction()
        {
            super("Exp", "exp", arguments);
        }

        /**
         * The result type is always number, whatever the argument values.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // For large arguments Math.exp overflows to positive infinity, and for very negative
            // ones it underflows to 0; either result goes to NumberValue.fromDouble unchanged.
            double resVal = ((NumberValue)args[0].getFormulaValue()).getDouble();
            return NumberValue.fromDouble(Math.exp(resVal));
        }
    }
}
