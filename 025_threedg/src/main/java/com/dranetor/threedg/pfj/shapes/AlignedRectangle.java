/*
 * Holds a rectangle whose resizing keeps one edge or the centre fixed on each axis, chosen by an
 * alignment of 0, 1 or 2. setWidth and setHeight shift the origin by a share of the size change
 * set by that alignment, so the call order inside setSize does not matter. setLocation moves the
 * origin without using the alignment.
 */
package com.dranetor.threedg.pfj.shapes;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class AlignedRectangle
{

    public AlignedRectangle(Rectangle bounds, int horizontalAlign, int verticalAlign)
    {
        // Copies the caller's rectangle, so later changes to it do not move this one.
        this.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        setAlignment(horizontalAlign, verticalAlign);
    }

    public void copyTo(Rectangle rect)
    {
        rect.x = bounds.x;
        rect.y = bounds.y;
        rect.width = bounds.width;
        rect.height = bounds.height;
    }

    /**
     * Returns the internal rectangle itself, so a caller's edits change this object's bounds.
     */
    public Rectangle getBounds()
    {
        return bounds;
    }

    public void setAlignment(int horizontal, int vertical)
    {
        // Any value outside 0..2 falls back to 1, the centre alignment, for that axis.
        if(horizontal < 0 || horizontal > 2)
            horizontal = 1;
        if(vertical < 0 || vertical > 2)
            vertical = 1;
        horizontalAlign = horizontal;
        verticalAlign = vertical;
    }

    public void setHeight(int height)
    {
        if(height < 0)
        {
            return;
        } else
        {
            // The origin moves by the size change times align/2, using integer division. Growing
            // height 10 to 20 with alignment 2 moves y up by 10, so the bottom stays put.
            // Alignment 1 moves it by 5, keeping the centre. Alignment 0 keeps the top. An odd
            // change such as 3 at alignment 1 moves it by 1.
            bounds.y -= (height - bounds.height) * verticalAlign / 2;
            bounds.height = height;
            return;
        }
    }

    public void setLocation(Point pt)
    {
        bounds.x = pt.x;
        bounds.y = pt.y;
    }

    public void setSize(Dimension dim)
    {
        setHeight(dim.height);
        setWidth(dim.width);
    }

    public void setWidth(int width)
    {
        if(width < 0)
        {
            return;
        } else
        {
            // Same rule as setHeight, horizontally: alignment 0 keeps the left edge, 1 the centre
            // and 2 the right edge.
            bounds.x -= (width - bounds.width) * horizontalAlign / 2;
            bounds.width = width;
            return;
        }
    }

    public static final int H_LEFT = 0;
    public static final int H_CENTER = 1;
    public static final int H_RIGHT = 2;
    public static final int V_TOP = 0;
    public static final int V_BOTTOM = 2;
    private Rectangle bounds;
    private int horizontalAlign;
    private int verticalAlign;
}
