/*
 * Checks CurveFitter.fit with linear, exponential, polynomial and logarithmic models. Inputs are
 * 1-based arrays, and fit writes the parameters into p from index 1 and the residual sum of
 * squares into sumsq[0]. Points a model cannot take are dropped along with their weights, and too
 * few remaining points or a polynomial degree of 11 throw ChartException.
 */
package com.dranetor.threedg.pfj.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.threedg.chart.ChartException;
import org.junit.jupiter.api.Test;

class CurveFitterTest
{
    // Arrays are indexed from 1, as the fitter expects.
    private static double[] oneBased(double... values)
    {
        // The array gets one extra slot so that values[0] lands at a[1], and a[0] is left at 0.
        double[] a = new double[values.length + 1];
        System.arraycopy(values, 0, a, 1, values.length);
        return a;
    }

    @Test
    void linearRegressionLineThroughPoints()
    {
        double[] x = oneBased(0, 1, 2, 3, 4);
        double[] y = oneBased(2, 5, 8, 11, 14);
        // p holds the two parameters at indices 1 and 2.
        double[] p = new double[3];
        double[] sumsq = new double[1];
        LinearModel model = new LinearModel();
        // No weights are passed, and all five points are used.
        CurveFitter.fit(model, x, y, null, 5, p, sumsq);
        // The points lie on y = 3x + 2, so p[1] = 2 is the intercept and p[2] = 3 the slope, with
        // a residual of 0.
        assertEquals(2.0, p[1], 1e-9);
        assertEquals(3.0, p[2], 1e-9);
        assertEquals(0.0, sumsq[0], 1e-9);
        // 3 * 5 + 2 = 17.
        assertEquals(17.0, model.evaluate(5, p), 1e-9);
        // Parameter names are 1-based too, and name slot 0 does not appear in the formula.
        assertEquals("y = b * x + a", model.formatFormula(new String[] {"", "a", "b"}, true));
    }

    @Test
    void exponentialAndPolynomialFits()
    {
        double[] x = oneBased(0, 1, 2, 3);
        double[] p = new double[3];
        // The values 3, 6, 12 and 24 equal 3 * 2^x, which gives p[1] = 3 and p[2] = 2.
        CurveFitter.fit(new ExponentialCurve(), x, oneBased(3, 6, 12, 24), null, 4, p, new double[1]);
        assertEquals(3.0, p[1], 1e-9);
        assertEquals(2.0, p[2], 1e-9);

        double[] q = new double[4];
        // The values 1, 2, 5 and 10 equal x^2 + 1, so q[1..3] hold the constant 1, the linear term
        // 0 and the square term 1.
        CurveFitter.fit(new PolynomialCurve(2), x, oneBased(1, 2, 5, 10), null, 4, q, new double[1]);
        assertEquals(1.0, q[1], 1e-9);
        assertEquals(0.0, q[2], 1e-9);
        assertEquals(1.0, q[3], 1e-9);
    }

    @Test
    void pointsOutsideTheModelAreDroppedAndTooFewFail()
    {
        // x <= 0 has no logarithm: those points are left out of the fit.
        double[] x = oneBased(-1, 0, 1, Math.E, Math.E * Math.E);
        double[] y = oneBased(99, 99, 4, 6, 8);
        double[] p = new double[3];
        // Only x = 1, e and e^2 remain, with y values 4, 6 and 8, so the fit is y = 4 + 2 ln x.
        CurveFitter.fit(new LogarithmicModel(), x, y, null, 5, p, new double[1]);
        assertEquals(4.0, p[1], 1e-9);
        assertEquals(2.0, p[2], 1e-9);

        // Only x = 1 survives here, one point for two parameters.
        assertThrows(ChartException.class, () -> CurveFitter.fit(new LogarithmicModel(),
                oneBased(-1, 0, 1), oneBased(1, 1, 1), null, 3, new double[3], new double[1]));
        assertThrows(ChartException.class, () -> new PolynomialCurve(11));
    }

    @Test
    void weightsStayWithTheirPointsWhenAPointIsDropped()
    {
        // The first point has no logarithm and is dropped; the two points with small errors fix the line.
        double[] x = oneBased(-1, 1, Math.E, Math.E * Math.E);
        double[] y = oneBased(99, 1, 2, 4);
        // Weights line up with x, so after the first point is dropped, the tiny weights stay on x
        // = 1 and x = e.
        double[] weights = oneBased(1, 1e-6, 1e-6, 1);
        double[] p = new double[3];
        CurveFitter.fit(new LogarithmicModel(), x, y, weights, 4, p, new double[1]);
        // The line goes through (1, 1) and (e, 2), so a = 1 and b = 1, and the point (e^2, 4),
        // with its larger error, barely pulls it.
        assertEquals(1.0, p[1], 1e-6);
        assertEquals(1.0, p[2], 1e-6);
    }
}
