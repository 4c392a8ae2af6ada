/*
 * Tracks the smallest and largest values seen as a raw pair and an adjusted pair that may be
 * widened to reach zero; include grows both, and the empty constructors start from inverted
 * sentinels so the first value sets each bound.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class DataRange implements Serializable
{
    public static final double MAX_SENTINEL = Double.MAX_VALUE;
    public static final double MIN_SENTINEL = -Double.MAX_VALUE;
    double rawMin;
    double rawMax;
    double adjMin;
    double adjMax;
    boolean initialized;

    public DataRange()
    {
        // After include(5) on a new empty range, raw is (5, 5).
        this(false, Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    public DataRange(double min, double max)
    {
        this(false, min, max);
    }

    public DataRange(boolean includeZero)
    {
        this(includeZero, Double.MAX_VALUE, -Double.MAX_VALUE);
    }

    public DataRange(boolean includeZero, double min, double max)
    {
        rawMin = min;
        rawMax = max;
        // Example: min 3, max 8 with includeZero gives adj (0, 8); with the sentinels it gives adj
        // (0, 0), which later values can only widen.
        if(includeZero)
        {
            adjMin = Math.min(0.0D, min);
            adjMax = Math.max(0.0D, max);
        } else
        {
            adjMin = min;
            adjMax = max;
        }
        initialized = true;
    }

    public double getAdjMax()
    {
        return adjMax;
    }

    public double getAdjMin()
    {
        return adjMin;
    }

    public double getRawMax()
    {
        return rawMax;
    }

    public double getRawMin()
    {
        return rawMin;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * True once neither raw bound holds its sentinel, which isInitialized does not tell, since
     * every constructor sets it.
     */
    public boolean hasRange()
    {
        return rawMin != Double.MAX_VALUE && rawMax != -Double.MAX_VALUE;
    }

    void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    public void include(double value)
    {
        if(value < rawMin)
            rawMin = value;
        if(value > rawMax)
            rawMax = value;
        if(value < adjMin)
            adjMin = value;
        if(value > adjMax)
            adjMax = value;
    }

    public String toString()
    {
        return "[raw: (" + rawMin + ", " + rawMax + ")" + "  " + "adj: " + "(" + adjMin + ", " + adjMax + ")]";
    }
}
