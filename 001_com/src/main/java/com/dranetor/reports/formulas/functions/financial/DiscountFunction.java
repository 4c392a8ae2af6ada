package com.dranetor.reports.formulas.functions.financial;

/**
 * A real-valued function of a period number.
 */
interface DiscountFunction
{
    /**
     * Evaluates the function at <code>periodNumber</code>.
     *
     * @param periodNumber  the period number.
     */
    double apply(double periodNumber);
}
