package com.dranetor.threedg.chart;

import java.awt.Polygon;

//
// Cubic spline smoothing of polygons.
//
public class SplineCurve
{
    /**
     * Each spline segment is sampled at 12 points, e.g. 4 input points give 3 segments and 1 + 3 x
     * 12 = 37 output points.
     */
    static final int SEGMENTS_PER_CURVE = 12;

    private SplineCurve()
    {
    }

    //
    // Compute the coefficients we need for spline 'i' using data values
    // 'u(i)'. Consider numPoints to be the number of points in the
    // curve; it is one less than the parameter 'n' in the formula
    // 'F(x) = a*(x**3) +b*(x**2) + c*x + d'
    //
    static SplineSegment[] computeSplineCoefficients(int numPoints,
            int u[])
    {
        // Solves the tridiagonal system for the slope at each knot. g holds the elimination
        // factors, m the forward-swept right-hand side, and b the back-substituted slopes. u needs
        // numPoints + 1 entries.
        float g[], m[], b[];
        g = new float[numPoints + 1];
        m = new float[numPoints + 1];
        b = new float[numPoints + 1];
        g[0] = (0.5f);
        int i;
        for (i = 1; i < numPoints; ++i)
            g[i] = (1.0f / (4.0f - g[i - 1]));
        g[numPoints] = (1.0f / (2.0f - g[numPoints - 1]));
        m[0] = (3 * (u[1] - u[0]) * g[0]);
        for (i = 1; i < numPoints; ++i)
            m[i] = ((3 * (u[i + 1] - u[i - 1]) - m[i - 1]) * g[i]);
        m[numPoints] = ((3 * (u[numPoints] - u[numPoints - 1]) - m[numPoints - 1]) * g[numPoints]);
        b[numPoints] = (m[numPoints]);
        for (i = numPoints - 1; i >= 0; --i)
            b[i] = (m[i] - g[i] * b[i + 1]);
        //
        // Now we have the C array so we can write formula for each
        // spline
        //
        SplineSegment cs[] = new SplineSegment[numPoints];
        // Read as the constant, linear, quadratic and cubic terms, these four values make each
        // segment end at u[i+1] with slope b[i+1].
        for (i = 0; i < numPoints; ++i)
            cs[i] = new SplineSegment(u[i], b[i], 3
                    * (u[i + 1] - u[i]) - 2.0f * b[i] - b[i + 1], 2
                    * (u[i] - u[i + 1]) + b[i] + b[i + 1]);
        return cs;
    }

    public static Polygon smooth(final Polygon sourcePoly)
    {
        Polygon destPoly = new Polygon();
        // Fewer than two points give an empty polygon. Only the first npoints entries of the
        // coordinate arrays are used.
        if (sourcePoly.npoints >= 2)
        {
            SplineSegment xCoeff[], yCoeff[];
            xCoeff = computeSplineCoefficients(sourcePoly.npoints - 1,
                    sourcePoly.xpoints);
            yCoeff = computeSplineCoefficients(sourcePoly.npoints - 1,
                    sourcePoly.ypoints);
            //
            // Evaluate each segment at SEGMENTS_PER_CURVE points
            //
            destPoly.addPoint(Math.round(xCoeff[0].evaluate(0.0f)),
                    Math.round(yCoeff[0].evaluate(0.0f)));
            // The start point is added once. Each segment then adds its 12 samples from 1/12 to 1,
            // so shared knots are not duplicated.
            for (int i = 0; i < xCoeff.length; ++i)
            {
                for (int d = 1; d <= SEGMENTS_PER_CURVE; ++d)
                {
                    float x = d / (float) SEGMENTS_PER_CURVE;
                    destPoly.addPoint(Math.round(xCoeff[i].evaluate(x)), Math
                            .round(yCoeff[i].evaluate(x)));
                }
            }
        }
        return destPoly;
    }
}
