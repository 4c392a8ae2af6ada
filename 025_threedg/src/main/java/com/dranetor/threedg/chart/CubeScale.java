package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * One axis of a 3D chart's cube: maps positions along it (a display index of a series or group,
 * or a data value) linearly onto the cube's world units, low onto worldLow and high onto
 * worldHigh. For the value axis it also gives the base level the risers stand on.
 */
public class CubeScale implements Serializable
{
    private final double low;

    private final double high;

    private final double worldLow;

    private final double worldHigh;

    public CubeScale(double low, double high, double worldLow, double worldHigh)
    {
        this.low = low;
        this.high = high;
        this.worldLow = worldLow;
        this.worldHigh = worldHigh;
    }

    /**
     * The world position of the given position; an axis of a single position puts it at worldLow.
     */
    public double toWorld(double position)
    {
        if (high == low)
            return worldLow;
        return worldLow + (position - low) * (worldHigh - worldLow) / (high - low);
    }

    /**
     * The world position of value 0, or of the end of the range nearest to it when 0 lies outside.
     */
    public double getBaseLevel()
    {
        return toWorld(Math.max(low, Math.min(high, 0.0)));
    }
}
