package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;

/**
 * Finds the rate at which a RealFunction reaches a target value, e.g. the yield at which a bond's
 * computed price equals its given price: the root sought is that of function(x) - target. Newton's
 * method, with the slope taken from a central difference.
 */
class IterativeRateSolver
{
    private static final int maxIterations = 100;
    private static final double slopeStep = 1.0E-6;

    private final double target;
    private final RealFunction function;

    IterativeRateSolver(double target, RealFunction function)
    {
        this.target = target;
        this.function = function;
    }

    /**
     * Starts at guess and stops once a step moves the estimate by no more than tolerance. Throws
     * FailedToConverge when the slope vanishes, the estimate stops being a number, or no estimate
     * settles within the iteration limit.
     */
    double solve(double guess, double tolerance) throws FormulaFunctionCallException
    {
        double x = guess;
        for (int i = 0; i < maxIterations; ++i) {
            double fx = function.value(x) - target;
            if (fx == 0.0) {
                return x;
            }
            double slope = (function.value(x + slopeStep) - function.value(x - slopeStep)) / (2.0 * slopeStep);
            if (slope == 0.0 || Double.isNaN(slope) || Double.isInfinite(slope)) {
                break;
            }
            double next = x - fx / slope;
            if (Double.isNaN(next) || Double.isInfinite(next)) {
                break;
            }
            if (Math.abs(next - x) <= tolerance) {
                return next;
            }
            x = next;
        }
        throw new FormulaFunctionCallException(FormulaResources.getResources(), "FailedToConverge");
    }
}
