package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaFunctionCallException;

abstract class RootFinder
{

    /**
     * Standard tolerance to be used for the root finder when looking for a discount rate or interest rate.
     */
    public static final double TOLERANCE = 0.0000001;


    /**
     * Returns the value of the underlying function at x; the root finder looks for an x where this is zero.
     */
    abstract double residual(double x);

    /**
     * Attempts to solve for a root which lies near a given <b>guess</b>, within a certain tolerance.
     *
     * @param guess  the starting point of the search
     * @param tolerance  the acceptable tolerance between the returned double and the correct root
     * @return the root of the underlying function
     * @throws FormulaFunctionCallException if the system is unable to find a root for the underlying function
     */
    public double solve(double guess, double tolerance)
        throws FormulaFunctionCallException
    {
        // Fifty expansions with 20% growth each, starting from a width of 0.01, must reach a
        // bracket wider than 10. The assertion below checks this, since 1.2^49 * 0.005 is about
        // 38.
        final int maxGuesses = 50;
        final double distanceFactor = 0.2;
        final double guessDiff = 0.005;
        // Make sure the search range can grow large enough within maxGuesses steps.
        Assertions.check(Math.pow(1.0 + distanceFactor, maxGuesses - 1)* guessDiff > 10.0);
        // Start off by making the initial values pretty close together. We
        // anticipate having to expand this to find a better range.
        double lower = guess - guessDiff;
        double upper = guess + guessDiff;
        // Only the side whose residual is closer to zero grows, so the interval drifts toward the
        // likely root instead of widening both ways. If the two ends never straddle a sign change,
        // the loop exits and the call fails.
        for (int i=0; i < maxGuesses; i++)
        {
            // Get the residuals at these points. If the values are of opposite sign, the root
            // is bracketed, so hand the interval over to the bracketing solver.
            double residLower = residual(lower);
            double residUpper = residual(upper);
            // This is tested before the exact-zero checks. A zero residual never counts as a sign
            // change, so an exact root is caught by the checks that follow.
            if (hasOppositeSigns(residLower, residUpper))
                return brentSolve(lower, upper, tolerance);
            // An exact root; return it.
            if (residLower == 0.0)
                return lower;
            if (residUpper == 0.0)
                return upper;
            // If the left-hand value is closer to zero than right-hand, head off to the left.
            // Otherwise, head off to the right-hand side.
            if (Math.abs(residLower) < Math.abs(residUpper))
                lower -= distanceFactor * (upper - lower);
            else
                upper += distanceFactor * (upper - lower);
        }
        // The call fails only after all expansions are spent without finding a sign change or an
        // exact zero.
        throw new FormulaFunctionCallException(ErrorMessages.getResources(), "FailedToConverge");
    }

    /**
     * Requires residual(lower) and residual(upper) to have strictly opposite signs. Every update
     * in the loop keeps that property for [a, b].
     */
    private double brentSolve(double lower, double upper, double tolerance)
        throws FormulaFunctionCallException
    {
        final int maxGuesses = 60;
        Assertions.check(hasOppositeSigns(residual(lower), residual(upper)));

        // Ridders-style iteration on the bracketed interval [a, b].
        double a = lower;
        double b = upper;
        double fa = residual(lower);
        double fb = residual(upper);
        double u = 0.0;
        for (int iter = 0; iter < maxGuesses; iter++)
        {
            // Midpoint of the current bracket...
            double xm = 0.5 * (a + b);
            double fm = residual(xm);
            // fa and fb have opposite signs, so fa * fb is negative and s is at least |fm|. s is
            // zero only when fm is zero and one end's residual is zero too.
            double s = Math.sqrt(fm * fm - fa * fb);
            if (s == 0.0)
                throw new FormulaFunctionCallException(ErrorMessages.getResources(), "");
            // The correction is scaled by fm / s, whose magnitude is at most 1. This keeps xnew
            // inside the current bracket, on the side chosen by the sign of fa - fb.
            double xnew = xm + (xm - a) * ((fa >= fb ? 1.0 : -1.0) * fm / s);
            // The estimate no longer moves by more than the tolerance...
            if (iter > 0 && Math.abs(xnew - u) <= tolerance)
                return u;
            u = xnew;
            double fnew = residual(u);
            if (fnew == 0.0)
                return u;
            // determine the new bracket
            if (hasOppositeSigns(fm, fnew))
            {
                a = xm;
                fa = fm;
                b = u;
                fb = fnew;
            }
            else if (hasOppositeSigns(fa, fnew))
            {
                b = u;
                fb = fnew;
            }
            else if (hasOppositeSigns(fb, fnew))
            {
                a = u;
                fa = fnew;
            }
            else
                Assertions.check(false);
            // The bracket is narrower than the tolerance...
            if (Math.abs(b - a) <= tolerance)
                return u;
        }
        throw new FormulaFunctionCallException(ErrorMessages.getResources(), "FailedToConverge");
    }

    /**
     * Zero counts as having no sign, so a zero on either side gives false.
     */
    private static boolean hasOppositeSigns(double n1, double n2)
    {
        return ((n1 > 0.0 && n2 < 0.0) || (n1 < 0.0 && n2 > 0.0));
    }

}
