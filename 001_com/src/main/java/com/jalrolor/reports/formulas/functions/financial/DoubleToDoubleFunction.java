package com.jalrolor.reports.formulas.functions.financial;

/**
 * A function that takes a <code>double</code> input and returns a <code>double</code> output
 */
 interface DoubleToDoubleFunction
{
    /**
     * This maps one double to another and must be defined for every x a caller passes.
     */
    public double compute( double x );
}
