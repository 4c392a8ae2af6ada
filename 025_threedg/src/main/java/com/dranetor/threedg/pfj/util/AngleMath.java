/*
 * Gives the angle of (x, y) in radians, counterclockwise from the positive x axis, within [0, 2π).
 * Each axis is assigned to exactly one quadrant, so (-1, -1) gives π/4 + π.
 */
package com.dranetor.threedg.pfj.util;

public class AngleMath
{
    public static double atan2Positive(final double x, final double y) {
        final double halfPi = 1.5707963267948966;
        int quadrant;
        if (x > 0.0 && y >= 0.0) {
            quadrant = 0;
        }
        else if (x <= 0.0 && y > 0.0) {
            quadrant = 1;
        }
        else if (x < 0.0 && y <= 0.0) {
            quadrant = 2;
        }
        else {
            if (!(x >= 0.0) || !(y < 0.0)) {
                // Only the origin or a NaN coordinate reaches here.
                throw new IllegalArgumentException("Both points must not equal 0");
            }
            quadrant = 3;
        }
        double angle;
        if (quadrant != 0 && quadrant != 2) {
            angle = Math.atan(Math.abs(x / y)) + quadrant * halfPi;
        }
        else {
            angle = Math.atan(Math.abs(y / x)) + quadrant * halfPi;
        }
        return angle;
    }
}
