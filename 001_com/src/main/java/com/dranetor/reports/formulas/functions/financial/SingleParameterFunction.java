package com.dranetor.reports.formulas.functions.financial;

/**
 * A function of one real parameter, such as a bond's price as a function of its yield, that a
 * SingleParameterFunctionRootSolver can invert.
 */
interface SingleParameterFunction
{
    /**
     * @return the value of the function at parameter.
     */
    double calculate(double parameter);
}
