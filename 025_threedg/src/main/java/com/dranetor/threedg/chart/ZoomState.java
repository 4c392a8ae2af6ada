package com.dranetor.threedg.chart;

import java.io.Serializable;

/**
 * One zoom step of a chart: the part of the full view that is shown, as fractions of the full
 * view's width and height. UNZOOMED shows the whole view.
 */
public class ZoomState implements Serializable
{
    public static final ZoomState UNZOOMED = new ZoomState(0.0, 0.0, 1.0, 1.0);

    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public ZoomState(double x, double y, double width, double height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A state is valid when it shows a part of the full view that is not empty.
     */
    public boolean isValid()
    {
        return width > 0.0 && height > 0.0
            && x >= 0.0 && y >= 0.0 && x + width <= 1.0 && y + height <= 1.0;
    }

    public String toString()
    {
        return "[" + x + ", " + y + ", " + width + " x " + height + "]";
    }
}
