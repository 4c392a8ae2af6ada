/*
 * Supplies a one-argument exponential formula function through a singleton factory. The factory
 * keeps one shared ExpFunction and hands it out for any ordinal, and it reports a count of one.
 * Validation declares a number result without looking at the argument. Evaluation reads the first
 * argument as a NumberValue, applies Math.exp to its double and wraps the result back into a
 * NumberValue.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ExpFunctionFactory implements FormulaFunctionFactory
{
    private ExpFunctionFactory()
    {
    }

    private static ExpFunctionFactory instance = new ExpFunctionFactory();
    public static ExpFunctionFactory getInstance() { return instance; }

    private static class ExpFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition [] argumentDefinitions = { CommonArguments.numX };

        public ExpFunction()
        {
            super("Exp", "exp", argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The result type is fixed as number whatever argument is supplied.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The unchecked cast expects the argument value to be a NumberValue. For example, x =
            // 1 gives about 2.71828, and a very large x yields positive infinity from Math.exp.
            return NumberValue.fromDouble(Math.exp(((NumberValue) arguments[0].getFormulaValue()).getDouble()));
        }
        
    }

    private static ExpFunction function = new ExpFunction();

    /**
     * The ordinal is ignored, so every ordinal returns the same shared definition, because only
     * one overload exists.
     */
    public FormulaFunctionDefinition getFunctionInstance(int ordinal)
    {
        return function;
    }
    
    public int getNFunctionInstances() { return 1; }
}
