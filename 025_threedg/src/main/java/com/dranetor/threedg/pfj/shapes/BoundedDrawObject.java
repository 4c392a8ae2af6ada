/*
 * A chart element that covers one rectangle in virtual coordinates and draws it through the
 * renderer handed to ChartElement. drawContent maps the box with toModelRect and passes it to
 * drawRectangle, clipped to the inherited bounds when they are set, while drawElement draws only
 * an XOR outline of the same rectangle. Equality and hashing follow the key alone, and hit tests
 * compare unmapped coordinates with the box.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * A box element: a rectangle in virtual coordinates, drawn through its ShapeRenderer. A clip area,
 * when given, limits the drawing to that area.
 */
public class BoundedDrawObject extends ChartElement
{
    private Rectangle box;

    public BoundedDrawObject(RenderList list, PropertyId key, Rectangle box, ShapeRenderer renderer, Rectangle clip)
    {
        // The box's fields are copied into a new Rectangle, so later changes to the passed one
        // don't move the element; not inverted, selected and highlighted by default.
        this(list, key, box.x, box.y, box.width, box.height, renderer, clip, false, true, true);
    }

    public BoundedDrawObject(RenderList list, PropertyId key, int x, int y, int width, int height, ShapeRenderer renderer)
    {
        this(list, key, x, y, width, height, renderer, null, false, true, true);
    }

    public BoundedDrawObject(RenderList list, PropertyId key, int x, int y, int width, int height, ShapeRenderer renderer,
            boolean inverted, boolean selected)
    {
        this(list, key, x, y, width, height, renderer, null, inverted, selected, true);
    }

    public BoundedDrawObject(RenderList list, PropertyId key, int x, int y, int width, int height, ShapeRenderer renderer,
            Rectangle clip, boolean inverted, boolean selected, boolean highlighted)
    {
        super(list, key, renderer, clip, inverted, selected, highlighted);
        this.box = new Rectangle(x, y, width, height);
    }

    /**
     * Elements with the same key are equal whatever their boxes, which keeps equals consistent
     * with hashCode.
     */
    public boolean equals(Object other)
    {
        return other instanceof BoundedDrawObject && this.key.equals(((BoundedDrawObject) other).key);
    }

    public int hashCode()
    {
        return this.key.hashCode();
    }

    /**
     * Returns the stored rectangle itself, so a caller that changes it moves the element.
     */
    public Rectangle computeBounds()
    {
        return this.box;
    }

    public void drawElement(Graphics g, CoordinateMapper map)
    {
        Rectangle r = map.toModelRect(this.box);
        // Drawing in XOR mode inverts the pixels it touches, so drawing the same outline again
        // restores them; setPaintMode stops later drawing on this Graphics from XORing.
        g.setXORMode(Color.yellow);
        g.drawRect(r.x, r.y, r.width, r.height);
        g.setPaintMode();
    }

    /**
     * Only a selected element is hit; x and y are in the virtual coordinates of the box.
     */
    public boolean hitTest(int x, int y, CoordinateMapper map)
    {
        return this.selected && this.box.contains(x, y);
    }

    public boolean hitTestPoint(Point point, CoordinateMapper map)
    {
        return hitTest(point.x, point.y, map);
    }

    public void drawContent(Graphics g, CoordinateMapper map)
    {
        Rectangle r = map.toModelRect(this.box);
        if (this.bounds == null)
        {
            this.renderer.drawRectangle(g, r);
            return;
        }
        // The clip goes on a copy of the Graphics so the caller's clip is left as it was; finally
        // disposes the copy even if the renderer throws.
        Rectangle clip = map.toModelRect(this.bounds);
        Graphics clipped = g.create();
        try
        {
            clipped.clipRect(clip.x, clip.y, clip.width, clip.height);
            this.renderer.drawRectangle(clipped, r);
        }
        finally
        {
            clipped.dispose();
        }
    }

    public void setBounds(Rectangle bounds)
    {
        this.box = bounds;
    }

    public Polygon getOutline(CoordinateMapper map)
    {
        return toPolygon(this.box);
    }
}
