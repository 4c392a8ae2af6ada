package com.dranetor.reports.formulas.functions.financial;

/**
 * Finds the parameter at which a SingleParameterFunction reaches a target value, e.g. the yield at
 * which a bond's computed price equals the given price: the root sought is that of
 * function(x) - target.
 */
class SingleParameterFunctionRootSolver extends FunctionRootSolver
{
    private final double target;
    private final SingleParameterFunction function;

    SingleParameterFunctionRootSolver(double target, SingleParameterFunction function)
    {
        this.target = target;
        this.function = function;
    }

    double functionValue(double arg)
    {
        return function.calculate(arg) - target;
    }
}
