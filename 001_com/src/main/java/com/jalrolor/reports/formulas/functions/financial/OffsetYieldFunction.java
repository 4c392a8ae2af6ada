/*
 * Adapts a DoubleToDoubleFunction for the BrentRootSolver base: valueAt returns the target minus
 * the function's value, which is zero exactly where the function reaches the target.
 */
package com.jalrolor.reports.formulas.functions.financial;

class OffsetYieldFunction
extends BrentRootSolver {
    private double target;
    private DoubleToDoubleFunction function;

    OffsetYieldFunction(double target, DoubleToDoubleFunction f) {
        this.target = target;
        this.function = f;
    }

    @Override
    public double valueAt(double x) {
        return this.target - this.function.compute(x);
    }
}
