package com.dranetor.threedg.chart;

/**
 * One segment of a cubic spline: F(u) = a + b*u + c*u^2 + d*u^3 for u from 0 to 1, with the four
 * coefficients SplineCurve computes for it.
 */
class SplineSegment
{
    private final float a;
    private final float b;
    private final float c;
    private final float d;

    SplineSegment(float a, float b, float c, float d)
    {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    /**
     * @param u the position along the segment, 0 at its start knot and 1 at its end knot.
     */
    float evaluate(float u)
    {
        return ((d * u + c) * u + b) * u + a;
    }
}
