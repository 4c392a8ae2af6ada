package com.dranetor.threedg.chart;

/**
 * The axis of a histogram: its major steps are the bins the values are counted into, and each
 * bin spans the pixels between its lowest and highest value.
 */
public class BinAxis extends AxisRenderer
{
    public BinAxis(ChartCanvas chart, ChartRenderer renderer, AxisType axis, DataRange range, boolean vertical,
            boolean visible, int start, int end)
    {
        super(chart, renderer, axis, range, vertical, visible, start, end);
    }

    /**
     * The pixel of the bin's lowest value and of its highest value.
     */
    public int getBinStart(int index)
    {
        return (int) toPixel(getStepMin(index));
    }

    public int getBinEnd(int index)
    {
        return (int) toPixel(getStepMax(index));
    }
}
