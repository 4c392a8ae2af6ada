/*
 * Holds one line's two endpoints, index range, style, width, colour, pattern, flags and count,
 * with a LineInstRec created for each instance.
 */
package com.dranetor.threedg.converter;

class LineState
{
    double x1;
    double y1;
    int fromIndex;
    int toIndex;
    int styleId;
    int widthValue;
    double x2;
    double y2;
    int flags;
    int color;
    int pattern;
    int count;
    LineInstRec lineInstance = new LineInstRec();
}
