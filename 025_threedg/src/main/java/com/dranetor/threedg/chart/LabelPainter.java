package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * What one drawing of an axis takes from its axis and chart, read afresh by prepare before each
 * draw: where the axis starts and ends (fractions of the plot), whether its ticks are
 * drawn, and whether only its first and last labels are.
 */
public class LabelPainter implements Serializable
{
    private double position;
    private double scale = 1.0D;
    private boolean ticksHidden;
    private boolean endpointsOnly;

    public void prepare(AxisObj axis, ChartCanvas chart)
    {
        this.position = axis.sizePercent;
        this.scale = axis.offsetPercent;
        this.ticksHidden = !axis.needsRender();
        this.endpointsOnly = chart.isEndpointLabels();
    }

    /**
     * Where the axis starts along the plot, as a fraction of it (the axis's start percent).
     */
    public double getPosition()
    {
        return this.position;
    }

    /**
     * Where the axis ends along the plot, as a fraction of it (the axis's end percent).
     */
    public double getScale()
    {
        return this.scale;
    }

    public boolean hidesTicks()
    {
        return this.ticksHidden;
    }

    public boolean isEndpointsOnly()
    {
        return this.endpointsOnly;
    }
}
