package com.dranetor.threedg.converter;

/**
 * A mutable record for one chart element: label, kind, shape, position, size, depth, area and line
 * records, and id, index, group, style and alignment codes.
 */
public class ElementRecord
{

    public ElementRecord()
    {
    }

    String label;
    int kind;
    int shape;
    int x;
    int y;
    int width;
    int height;
    int depth;
    AreaInstRec areaRecord;
    LineInstRec lineRecord;
    int id;
    int index;
    int group;
    int style;
    int align;
}
