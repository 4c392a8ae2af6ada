/*
 * Draws a polygon as a chart element. drawContent maps the stored polygon through the
 * CoordinateMapper and draws it with the ShapeRenderer, scaling one-pixel line colours by an
 * intensity factor. drawElement draws a yellow XOR outline of the mapped polygon. Bounds, hit
 * tests and the outline all use the stored, unmapped polygon.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class PolygonRenderer extends ChartElement
{

    public PolygonRenderer(RenderList renderlist, PropertyId propertyid, Polygon poly, ShapeRenderer shaperenderer, double intensity)
    {
        // The intensity is stored as given and no container rectangle is passed.
        super(renderlist, propertyid, shaperenderer, null, false, true, true);
        polygon = poly;
        this.intensity = intensity;
    }

    public PolygonRenderer(RenderList renderlist, PropertyId propertyid, Polygon poly, ShapeRenderer shaperenderer, double intensity, boolean scaled)
    {
        // Delegates with a null container.
        this(renderlist, propertyid, poly, shaperenderer, null, intensity, scaled);
    }

    public PolygonRenderer(RenderList renderlist, PropertyId propertyid, Polygon poly, ShapeRenderer shaperenderer, Rectangle container)
    {
        // Uses full intensity, so drawContent draws the line colour unchanged.
        this(renderlist, propertyid, poly, shaperenderer, container, 1.0D, true);
    }

    public PolygonRenderer(RenderList renderlist, PropertyId propertyid, Polygon poly, ShapeRenderer shaperenderer, Rectangle container, boolean scaleshape)
    {
        super(renderlist, propertyid, shaperenderer, container, false, true, true, scaleshape);
        polygon = poly;
        intensity = 1.0D;
    }

    public PolygonRenderer(RenderList renderlist, PropertyId propertyid, Polygon poly, ShapeRenderer shaperenderer, Rectangle container, double intensity, boolean scaleshape)
    {
        super(renderlist, propertyid, shaperenderer, container, false, true, scaleshape, false);
        polygon = poly;
        this.intensity = intensity;
    }

    /**
     * Two renderers are equal when their inherited key values are equal, whatever their polygons.
     */
    public boolean equals(Object other)
    {
        if((other instanceof PolygonRenderer))
        {
            PolygonRenderer elem = (PolygonRenderer)other;
            if(key.equals(elem.key))
                return true;
        }
        return false;
    }

    public Rectangle computeBounds()
    {
        return polygon.getBounds();
    }

    public void drawElement(Graphics g, CoordinateMapper scaling)
    {
        // XOR drawing with yellow means drawing the same outline again erases it. setPaintMode
        // then restores normal drawing for later calls.
        Polygon transformedpoly = scaling.toModelPolygon(polygon);
        g.setXORMode(Color.yellow);
        g.drawPolygon(transformedpoly);
        g.setPaintMode();
    }

    /**
     * Hits only while the element is selected. The point is tested against the unmapped polygon,
     * and the mapper is not used, so x and y must be in the polygon's own coordinates.
     */
    public boolean hitTest(int x, int y, CoordinateMapper rsTopLeft)
    {
        return selected && polygon.contains(x, y);
    }

    public boolean hitTestPoint(Point pt, CoordinateMapper coordinatemapper)
    {
        return hitTest(pt.x, pt.y, coordinatemapper);
    }

    public void drawContent(Graphics g, CoordinateMapper scaling)
    {
        Polygon transformedpoly = scaling.toModelPolygon(polygon);
        // Intensity only applies to lines one pixel wide; other widths draw in the renderer's own
        // color. For example, red 200 at intensity 0.5 draws as 100. Values above 1 can push a
        // component past 255, so each component is capped at 255, the most java.awt.Color accepts.
        if(!NumericUtil.isEqual(intensity, 1.0D) && renderer.getLineWidth() == 1)
        {
            Color color = renderer.getLineColor();
            // With no line colour set, the polygon is drawn as the renderer would draw it anyway.
            if(color == null)
            {
                renderer.drawPolygon(g, transformedpoly);
            } else
            {
                // draw with the line color scaled by the intensity, then restore it
                double r = Math.min(255.0D, (double)color.getRed() * intensity);
                double gg = Math.min(255.0D, (double)color.getGreen() * intensity);
                double b = Math.min(255.0D, (double)color.getBlue() * intensity);
                renderer.setLineColor(new Color(NumericUtil.round(r), NumericUtil.round(gg), NumericUtil.round(b)));
                renderer.drawPolygon(g, transformedpoly);
                // Restores the original colour so the intensity scaling does not stay on the
                // shared renderer.
                renderer.setLineColor(color);
            }
        } else
        {
            renderer.drawPolygon(g, transformedpoly);
        }
    }

    /**
     * Returns the stored polygon without mapping it through the given mapper.
     */
    public Polygon getOutline(CoordinateMapper coordinatemapper)
    {
        return polygon;
    }

    /**
     * Does nothing. The bounds always come from the polygon through computeBounds.
     */
    public void setBounds(Rectangle bounds)
    {
    }

    /**
     * Held by reference in unmapped coordinates. Changes to the caller's Polygon show up in
     * drawing and hit tests.
     */
    Polygon polygon;
    double intensity;
}
