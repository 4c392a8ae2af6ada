package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;

/** Helper class for finding the NPV=0 solution. */
abstract class CashFlowFunction
{

    /** Returns a function of the dependent variable. */
    abstract double npv(double guess);

    /** Finds a zero of npv() by expanding a bracket around the guess, then narrowing it. */
    public double solve(double guess, double tolerance)
            throws FormulaFunctionCallException
    {
        // The bracket starts 0.01 wide around the guess. Each failed step widens the side nearer
        // zero by 20% of the current width.
        final int maxIterations = 50;
        double expansionRatio = 0.2;
        // the bracket must be able to grow wide enough before giving up
        CrystalAssert.ASSERT(Math.pow(1.0 + expansionRatio, maxIterations - 1) * 0.005 > 10.0);
        // The assertion holds because 1.2^49 * 0.005 is about 38, so the bracket can span more
        // than 10 before the limit.
        double x1 = guess - 0.005;
        double x2 = guess + 0.005;
        for (int n = 0; n < maxIterations; ++n)
        {
            double f1 = npv(x1);
            double f2 = npv(x2);
            // A sign change is tested before exact zeros, because hasSignChange is false whenever
            // either value is 0.
            if (hasSignChange(f1, f2))
                return brentSolve(x1, x2, tolerance);
            if (f1 == 0)
                return x1;
            if (f2 == 0)
                return x2;
            // The bracket grows toward the end whose value is closer to zero.
            boolean b = Math.abs(f1) < Math.abs(f2);
            if (b)
                x1 = x1 - expansionRatio * (x2 - x1);
            else
                x2 = x2 + expansionRatio * (x2 - x1);
        }
        //only execute if a solution canNOT be found in 50 interations
        throw(new FormulaFunctionCallException("JRC00002362", "", FormulaResources.getResources(),
                                                "FailedToConverge"));
    }

    /** Assuming that x1 and x2 bound a root, narrows the bracket
     * by evaluating its midpoint and interpolating exponentially,
     * and returns the root to within the given tolerance.
     */
    private double brentSolve(double x1, double x2, double xacc1)
            throws FormulaFunctionCallException
    {
        final int ITMAX = 60;
        CrystalAssert.ASSERT(hasSignChange(npv(x1), npv(x2)));
        double xl = x1;
        double xh = x2;
        double fl = npv(x1);
        double fh = npv(x2);
        double ans = 0.0;
        for (int iter = 0; iter < ITMAX; ++iter)
        {
            double xm = 0.5 * (xl + xh);
            double fm = npv(xm);
            // While fl and fh have opposite signs, fl * fh is negative and s is above zero. A zero
            // s is reported as an error instead of dividing by it.
            double s = Math.sqrt(fm * fm - fl * fh);
            if (s == 0.0)
                throw(new FormulaFunctionCallException("JRC00002363", "", FormulaResources.getResources(), ""));
            double xnew = xm + (xm - xl) * ((fl >= fh ? 1.0 : -1.0) * fm / s);
            // There is no previous estimate on the first pass. Later passes stop once two
            // successive estimates differ by at most xacc1.
            if ((iter > 0) && (Math.abs(xnew - ans) <= xacc1))
                return ans;
            ans = xnew;
            double fnew = npv(xnew);
            if (fnew == 0.0)
                return ans;
            // keep the root bracketed
            if (hasSignChange(fm, fnew))
            {
                // The root lies between the midpoint and the new point, which makes the tightest
                // bracket.
                xl = xm;
                fl = fm;
                xh = xnew;
                fh = fnew;
            }
            else if (hasSignChange(fl, fnew))
            {
                // Otherwise the root lies between the low end and the new point.
                xh = xnew;
                fh = fnew;
            }
            else if (hasSignChange(fh, fnew))
            {
                // Otherwise it lies between the new point and the high end.
                xl = xnew;
                fl = fnew;
            }
            else
            {
                // Reached only if the bracket has lost its sign change.
                CrystalAssert.ASSERT(false);
            }
            if (Math.abs(xh - xl) <= xacc1)
                return ans;
        }
        throw(new FormulaFunctionCallException("JRC00002364", "", FormulaResources.getResources(),
                                                "FailedToConverge"));
    }

    /** True iff x1 and x2 have different signs. */
    private static boolean hasSignChange(double x1, double x2)
    {
        // Zero counts as neither sign, so callers test exact zeros themselves.
        return (x1 > 0 && x2 < 0) || (x1 < 0 && x2 > 0);
    }

    /**
     * Absolute tolerance on the rate, passed to solve by XIRR.
     */
    public static final double TOLERANCE = 1.0e-7;
}
