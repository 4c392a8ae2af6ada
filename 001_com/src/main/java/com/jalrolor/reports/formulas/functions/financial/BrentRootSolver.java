/*
 * Finds a zero of the function a subclass supplies through valueAt. solveRate first widens a small
 * interval around a guess until the values at its two ends have opposite signs. It then passes
 * that bracket to findRootBetween, which shrinks it with midpoint-based estimates until successive
 * estimates, or the bracket width, fall within the given precision. Either stage throws a
 * FailedToConverge error once its fixed step limit runs out.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaResources;

abstract class BrentRootSolver {
    /**
     * Called several times per step in both stages, sometimes at the same point again, so its
     * result must depend only on x.
     */
    abstract double valueAt(double x);

    /**
     * A public constant of the same size as the precision XIRR passes in; solveRate and
     * findRootBetween themselves use their precision parameter.
     */
    public static final double tolerance = 1.0E-7;

    public double solveRate(double guess, double precision) throws FormulaFunctionCallException {
        double halfWidth = 0.005;
        double growth = 0.2;
        double maxSteps = 50.0;
        double exponent = maxSteps - 1.0;
        // Asserts that the fixed constants allow wide growth: 0.005 × 1.2^49 is about 38, which is
        // above 10.
        CrystalAssert.assertTrue(halfWidth * Math.pow(1.0 + growth, exponent) > 10.0);
        double low = guess - halfWidth;
        double high = guess + halfWidth;
        int step = 0;
        // Widen the interval around the guess until the function changes sign across it
        while (step < 50) {
            double lowValue = this.valueAt(low);
            double highValue = this.valueAt(high);
            // A sign change means a root lies between the ends, so the search refines this bracket
            // instead of widening further.
            if (BrentRootSolver.haveOppositeSigns(lowValue, highValue)) {
                return this.findRootBetween(low, high, precision);
            }
            // Exact zeros need their own test because haveOppositeSigns treats zero as having no
            // sign.
            if (lowValue == 0.0) {
                return low;
            }
            if (highValue == 0.0) {
                return high;
            }
            // Moves the end whose value is smaller in magnitude outward by 20% of the current
            // width. For example, guess 0.1 gives 0.095..0.105, and one low-side widening moves
            // low to 0.093.
            if (Math.abs(lowValue) < Math.abs(highValue)) {
                low -= growth * (high - low);
            } else {
                high += growth * (high - low);
            }
            ++step;
        }
        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "FailedToConverge");
    }

    /**
     * Requires low and high to bracket a sign change. Each pass evaluates the midpoint, takes a
     * Ridders-style estimate from the midpoint, the end values and a square-root normaliser, then
     * keeps a pair of points whose values still change sign.
     */
    private double findRootBetween(double low, double high, double precision) throws FormulaFunctionCallException {
        double root = 0.0;
        int maxIterations = 60;
        CrystalAssert.assertTrue(BrentRootSolver.haveOppositeSigns(this.valueAt(low), this.valueAt(high)));
        double lower = low;
        double upper = high;
        double lowerValue = this.valueAt(low);
        double upperValue = this.valueAt(high);
        int iteration = 0;
        // Narrow the sign-changing interval using a midpoint-based extrapolated estimate
        while (iteration < 60) {
            double mid = 0.5 * (lower + upper);
            double midValue = this.valueAt(mid);
            // While lowerValue and upperValue have opposite signs their product is negative, so
            // the radicand is larger than midValue² and stays positive. Zero appears only if the
            // bracket has lost its sign change.
            double denominator = Math.sqrt(midValue * midValue - lowerValue * upperValue);
            if (denominator == 0.0) {
                throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "");
            }
            // The sign of lowerValue − upperValue sets the direction of the step from mid. With
            // lowerValue > 0 > upperValue and midValue > 0, the estimate lands above mid, in the
            // half that holds the sign change.
            double signedMidValue = (lowerValue >= upperValue ? 1.0 : -1.0) * midValue;
            double estimate = mid + (mid - lower) * (signedMidValue / denominator);
            // From the second pass on, a new estimate within precision of the previous one ends
            // the search and returns the previous estimate.
            if (iteration > 0 && Math.abs(estimate - root) <= precision) {
                return root;
            }
            root = estimate;
            double rootValue = this.valueAt(root);
            if (rootValue == 0.0) {
                return root;
            }
            // Keeps mid and root when their values differ in sign; otherwise keeps root with
            // whichever old end it disagrees with. lowerValue and upperValue differ in sign and
            // rootValue is nonzero here, so one branch always applies and the assertion cannot be
            // reached while the bracket holds.
            if (BrentRootSolver.haveOppositeSigns(midValue, rootValue)) {
                lower = mid;
                lowerValue = midValue;
                upper = root;
                upperValue = rootValue;
            } else if (BrentRootSolver.haveOppositeSigns(lowerValue, rootValue)) {
                upper = root;
                upperValue = rootValue;
            } else if (BrentRootSolver.haveOppositeSigns(upperValue, rootValue)) {
                lower = root;
                lowerValue = rootValue;
            } else {
                CrystalAssert.assertTrue(false);
            }
            // lower can end up above upper after the update, so the width is taken as an absolute
            // value.
            if (Math.abs(upper - lower) <= precision) {
                return root;
            }
            ++iteration;
        }
        throw new FormulaFunctionCallException(FormulaResources.getResourcesFactory(), "FailedToConverge");
    }

    /**
     * Zero counts as neither sign, so a pair that includes an exact zero is never reported as
     * opposite.
     */
    private static boolean haveOppositeSigns(double first, double second) {
        return first > 0.0 && second < 0.0 || first < 0.0 && second > 0.0;
    }
}
