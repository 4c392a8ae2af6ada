package com.dranetor.Utilities;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * A width and height in logical units, held as x and y (negative values flip an axis).
 */
public class Extent extends Point2D.Double
{
    public Extent(double x, double y)
    {
        super(x, y);
    }

    public Extent(Point2D extent)
    {
        super(extent.getX(), extent.getY());
    }

    public Extent(Dimension size)
    {
        super(size.width, size.height);
    }
}
