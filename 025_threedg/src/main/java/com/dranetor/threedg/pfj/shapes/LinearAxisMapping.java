/*
 * Defines one colour-ramp stop: a position in 0..1 with a start and an end colour. ColorRamp
 * orders its stops by position and blends from one stop's end colour to the next stop's start
 * colour.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartException;

public class LinearAxisMapping
{

    public LinearAxisMapping()
    {
        // The default stop is at position 0 with opaque white at both ends.
        startColor = new ColorSample();
        endColor = new ColorSample();
        position = 0.0D;
    }

    public LinearAxisMapping(double axisposition, ColorSample color1, ColorSample color2)
    {
        // Copies the given samples, so later changes to the caller's objects do not affect this
        // stop.
        startColor = new ColorSample(color1);
        endColor = new ColorSample(color2);
        // validates the argument before it is stored
        if(axisposition < 0.0D || axisposition > 1.0D)
        {
            throw new ChartException(0.0D, 1.0D, axisposition);
        } else
        {
            position = axisposition;
            return;
        }
    }

    /**
     * Copies the values into this stop's existing ColorSample objects instead of sharing the other
     * stop's objects.
     */
    public void copyFrom(LinearAxisMapping other)
    {
        position = other.position;
        startColor.copyFrom(other.startColor);
        endColor.copyFrom(other.endColor);
    }

    public boolean equals(Object obj)
    {
        if((obj instanceof LinearAxisMapping))
        {
            LinearAxisMapping other = (LinearAxisMapping)obj;
            return position == other.position && startColor.equals(other.startColor) && endColor.equals(other.endColor);
        } else
        {
            return false;
        }
    }

    /**
     * Returns the stored sample itself. Changing it recolours this stop in place.
     */
    public ColorSample getStartColor()
    {
        return startColor;
    }

    public double getPosition()
    {
        return position;
    }

    public ColorSample getEndColor()
    {
        return endColor;
    }

    /**
     * Replaces both colours with fresh copies. Holders of the old samples no longer affect this
     * stop.
     */
    public void setColors(ColorSample startcolor, ColorSample endcolor)
    {
        startColor = new ColorSample(startcolor);
        endColor = new ColorSample(endcolor);
    }

    private ColorSample startColor;
    private ColorSample endColor;
    private double position;
}
