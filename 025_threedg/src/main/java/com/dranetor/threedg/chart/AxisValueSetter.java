package com.dranetor.threedg.chart;

/**
 * Passes a value on to a chart group.
 */
public class AxisValueSetter
{
    /**
     * Must be called before setValue, which otherwise throws a NullPointerException.
     */
    public void setAxis(ChartCanvas newAxis)
    {
        axis = newAxis;
    }

    public void setValue(double newValue)
    {
        axis.setValue(newValue);
    }

    private ChartCanvas axis;
}
