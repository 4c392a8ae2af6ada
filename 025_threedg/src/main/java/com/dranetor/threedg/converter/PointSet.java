/*
 * Holds a point array, which starts empty rather than null, together with a count, a bounds
 * rectangle and a closed flag.
 */
package com.dranetor.threedg.converter;

import java.awt.Point;

public class PointSet
{

    public PointSet()
    {
        bounds = new Rect();
        points = new Point[0];
    }
    
    boolean closed;
    
    int count;
    
    Rect bounds;
    
    Point[] points;
}
