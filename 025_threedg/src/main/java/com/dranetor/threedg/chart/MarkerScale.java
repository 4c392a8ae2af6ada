package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * The factors a marker is scaled by across and up, against the height of the text it stands
 * beside.
 */
public class MarkerScale implements Serializable
{
    private final double widthFactor;

    private final double heightFactor;

    public MarkerScale(double widthFactor, double heightFactor)
    {
        this.widthFactor = widthFactor;
        this.heightFactor = heightFactor;
    }

    public double getWidthFactor()
    {
        return widthFactor;
    }

    public double getHeightFactor()
    {
        return heightFactor;
    }
}
