package com.dranetor.reports.formulas.financial;

/**
 * A real function of one real variable, such as a bond's price as a function of its annual yield,
 * that an IterativeRateSolver can invert.
 */
interface RealFunction
{
    /**
     * @return the value of the function at x.
     */
    double value(double x);
}
