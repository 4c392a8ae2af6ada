/*
 * Exposes a single formula function, Exp, through a singleton factory. The function takes one
 * numeric argument and returns e raised to that value as a number. The factory holds one shared
 * definition and hands it back for every request.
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
    private ExpFunctionFactory()
    {
    }

    private static ExpFunctionFactory instance = new ExpFunctionFactory();

    public static ExpFunctionFactory getInstance()
    {
        return instance;
    }

    private static ExpFunction function = new ExpFunction();

    /**
     * The index is ignored: every i returns the same shared ExpFunction, in line with
     * getNFunctionInstances reporting exactly one instance.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class ExpFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions = {CommonArguments.numX};

        public ExpFunction()
        {
            super("Exp", "exp", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] vals, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // No argument checking happens here; the result type is number whatever vals holds.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] vals, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The cast assumes the first argument's value is a NumberValue. For example, x = 1.0
            // gives Math.exp(1.0) ≈ 2.718281828, and a very large x yields positive infinity from
            // Math.exp.
            return NumberValue.fromDouble(Math.exp(((NumberValue) vals[0].getFormulaValue()).getDouble()));
        }
    }

}
