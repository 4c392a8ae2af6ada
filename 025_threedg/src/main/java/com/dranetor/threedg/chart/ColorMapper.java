package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;

/**
 * Gives the colour a value of one element (area, point) is painted in, from the fill settings the
 * canvas keeps for that element's shape. A missing value (NaN) or a hidden fill has no colour.
 */
public class ColorMapper
{
    private final ChartCanvas canvas;

    public ColorMapper(ChartCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * The fill colour of the element's shape, or null when the value is missing or the fill is
     * hidden.
     */
    public Color getColor(int area, int pri, double value)
    {
        if (Double.isNaN(value))
            return null;
        PropertyId id = new PropertyId(312, area, pri);
        if (canvas.isFillHidden(id))
            return null;
        return canvas.getFillColor(id);
    }
}
