/*
 * Record of two java.awt.Point fields, created at construction, plus width, height, lineWidth and
 * size ints.
 */
package com.dranetor.threedg.converter;

import java.awt.Point;

public class Marker
{

    public Marker()
    {
        point = new Point();
        center = new Point();
    }

    Point point;
    Point center;
    
    int width;
    int height;
    
    int lineWidth;
    int size;

    
}
