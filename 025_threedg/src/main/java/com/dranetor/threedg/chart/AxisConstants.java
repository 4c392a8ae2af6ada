/*
 * Integer indices for the two axes: X is 0, Y is 1.
 */
package com.dranetor.threedg.chart;

public interface AxisConstants {
    public static final int X_AXIS = 0;
    public static final int Y_AXIS = 1;
}

// eof
