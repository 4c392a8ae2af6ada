/*
 * Holds the data for one labelled area: an index, a bounding rectangle, a label string and a
 * LabelFormatter style. The setters store references as given, without copying or checking them.
 */
package com.dranetor.threedg.pfj.shapes;

import java.awt.Rectangle;
import java.io.Serializable;

public class StyledRegion
    implements Serializable
{

    public StyledRegion()
    {
        // An index of −1 with null bounds marks a region not yet assigned. The label and style
        // start out null.
        index = -1;
        bounds = null;
    }

    public StyledRegion(int i, Rectangle rectangle)
    {
        index = i;
        // Stores the caller's rectangle itself, not a copy.
        bounds = rectangle;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public void setBounds(Rectangle rectangle)
    {
        bounds = rectangle;
    }

    public void setLabel(String s)
    {
        label = s;
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    public int getIndex()
    {
        return index;
    }

    public String getLabel()
    {
        return label;
    }

    public LabelFormatter getStyle()
    {
        return style;
    }

    public void setStyle(LabelFormatter formatter)
    {
        style = formatter;
    }

    protected LabelFormatter style;
    protected int index;
    protected Rectangle bounds;
    String label;
}
