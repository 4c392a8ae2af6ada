/*
 * Point record with Margins and two awt Points, all created by the constructor, plus two doubles
 * and two indices.
 */
package com.dranetor.threedg.converter;

import java.awt.Point;

public class DataPoint
{
    Margins margins;
    Point point;
    Point anchor;
    double valueX;
    double valueY;
    int index;
    int groupIndex;
    
    public DataPoint()
    {
        margins = new Margins();
        point = new Point();
        anchor = new Point();
    }
}
