package com.dranetor.threedg.converter;

import java.awt.Point;

/**
 * Groups a count, two Point objects created by the constructor, start coordinates, a scale, an
 * index and a mode.
 */
public class PointInfo
{

    int count;
    Point origin;
    Point anchor;
    int startX;
    int startY;
    double scale;
    int index;
    int mode;

    public PointInfo()
    {
        origin = new Point();
        anchor = new Point();
    }
}
