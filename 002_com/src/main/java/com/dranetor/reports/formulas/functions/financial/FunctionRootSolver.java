package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;

/**
* <code>FunctionRootSolver</code> solves for the root of a Function.
* It first brackets a sign change around a guess, then refines
* the root with Ridders' method.
*/

abstract class FunctionRootSolver
{
    /**
     * Default convergence tolerance for solve; the solver itself does not read it, so callers must
     * pass it explicitly.
     */
    public static final double defaultTolerance = 0.0000001;

    /**
     * Function whose root is sought; it is evaluated repeatedly, so it should be free of side
     * effects.
     */
    abstract double functionValue(double arg);

    public double solve(double guess, double tolerance)
                                throws FormulaFunctionCallException
    {
        /*
        * To find a sub-interval[a, b] over which the function changes
        * sign. We'll expand outward from the guess.
        * The step limit will prevent infinite loops.
        */
        double hspan = 0.005;
        double incFactor = 1.2;
        double stepFactor = 0.2;
        double longRun = 10.0;
        final int maxSubIntervalSteps = 50;

        double a = guess - hspan;
        double b = guess + hspan;
        double fa = 0.0;
        double fb = 0.0;

        // Checks that 50 steps of 1.2x growth from 0.005 reach past 10.0; 1.2^49 * 0.005 is about
        // 38, so the search can run well away from the guess.
        CrystalAssert.ASSERT(Math.pow(incFactor, maxSubIntervalSteps-1) * hspan > longRun);

        for (int i = 0; i < maxSubIntervalSteps; i++)
        {
            // Both ends are evaluated again on every pass, even when only one end moved.
            fa = functionValue(a);
            fb = functionValue(b);
            // The sign change is tested before exact zeros, so a zero at either end falls through
            // to the checks below.
            if (isOppositeInSign(fa, fb))
                return solve(a, b, tolerance);
            if (fa == 0.0)
                return a;
            if (fb == 0.0)
                return b;
            // Widens toward the end with the smaller magnitude, where a root is more likely; each
            // step adds 20% of the current width, e.g. 0.01 becomes 0.012.
            if (Math.abs(fa) < Math.abs(fb))
                a -= stepFactor * (b - a);
            else
                b += stepFactor * (b - a);
        }
        // Found Nothing
        throw new FormulaFunctionCallException("JRC00002362", "", FormulaResources.getFactory(), "FailedToConverge");
    }

    /**
     * Ridders' method on [a, b]; it expects fa and fb to differ in sign and returns the last
     * estimate once it moves by no more than tolerance.
     */
    private double solve (double a, double b, double tolerance)
                    throws FormulaFunctionCallException
    {
        // This method implements Ridders' method.

        final int maxIterations = 60;

        // Since we're doing three point interpolation
        // we should straddle a root. However, if the
        // function isn't well behaved, this may not be true
        // even if we chose an interval that did. So check
        // assertion in debug builds and keep our fingers crossed.
        CrystalAssert.ASSERT(isOppositeInSign(functionValue(a), functionValue(b)));

        // Holds the previous estimate; it is only compared from the second iteration on, so the
        // initial 0.0 never counts as convergence.
        double d = 0.0; // previous approximation

        double fa = functionValue(a);
        double fb = functionValue(b);

        for (int i = 0; i < maxIterations; i++)
        {
            /* Compute (a+b)/2 */
            double tb = 0.5 * (a + b); // Temporary b

            /* Now do exponential interpolation from the midpoint value */
            double fm = functionValue(tb);
            double nominator = fm;
            // While fa and fb differ in sign, fa*fb is negative, so the square root is real and at
            // least |fm|; it is zero only if fm, fa and fb are all zero.
            double denominator = Math.sqrt(fm*fm - fa*fb);

            if (denominator == 0)
                throw new FormulaFunctionCallException("JRC00002363", "", FormulaResources.getFactory(), "");

            // Points the step from the midpoint toward the end whose sign is opposite to fm.
            if (fa < fb)
                nominator = -nominator;

            // The new estimate stays within [a, b], since nominator/denominator has magnitude at
            // most 1.
            double x = tb + (tb - a) * (nominator / denominator);
            if (i > 0 && Math.abs(x - d) <= tolerance)
                return d; // No significant improvement
            d = x;

            double fx = functionValue(d);
            if (fx == 0)
                return d; // It is a root - no point wasting more cycles

            /* Update interval to straddle the root */
            if (isOppositeInSign(fm, fx))
            {
                // The midpoint and the new estimate bracket the root more tightly than either old
                // end, so both ends are replaced.
                a = tb;
                fa = fm;
                b = d;
                fb = fx;
            }
            else if (isOppositeInSign(fa, fx))
            {
                b = d;
                fb = fx;
            }
            else if (isOppositeInSign(fb, fx))
            {
                a = d;
                fa = fx;
            }
            else // Take all precautions
                CrystalAssert.ASSERT(false);

            /* Check convergence */
            if (Math.abs(b-a) <= tolerance)
                return d;
        }
        // Reached after 60 iterations without the bracket or the estimate settling within
        // tolerance.
        throw new FormulaFunctionCallException("JRC00002364", "", FormulaResources.getFactory(), "FailedToConverge");
    }

    /**
     * Zero counts as neither sign, so a pair with an exact zero never reports a sign change.
     */
    private static boolean isOppositeInSign(double a, double b)
    {
        return (a > 0.0 && b < 0.0) || (a < 0.0  && b > 0.0);
    }
}
