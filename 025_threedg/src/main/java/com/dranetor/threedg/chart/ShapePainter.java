/*
 * Draws a filled rectangular frame inside a given rectangle, coloured by ColorMapper from the
 * area, priority and value. The frame is one polygon added to the shared render list.
 * drawHighlight draws nothing.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;

public class ShapePainter
{
    /**
     * Upper bound for the frame band thickness.
     */
    static final int MAX_INSET = 200;
    ChartCanvas context;
    RenderList canvas;
    ColorMapper colorMapper;

    public ShapePainter(ChartCanvas cc, RenderList canvas) {
        context = cc;
        this.canvas = canvas;
        colorMapper = new ColorMapper(context);
    }

    public void drawShape(int area, int pri, double value, Rectangle r) {
        PropertyId shapeId = new PropertyId(312, area, pri);

        ShapeRenderer shapeStyle = new FillStyle(context, shapeId);

        // The band is min(200, width/3); a 450-wide rectangle gets 150, and the same thickness is
        // used vertically.
        int shapeSize = MAX_INSET;
        int maxSize = r.width / 3;
        if (shapeSize > maxSize) shapeSize = maxSize;

        Color c = colorMapper.getColor(area, pri, value);
        // When the mapper returns no colour, no shape is added.
        if (c != null) {
            shapeStyle.setFillColor(c);
            // Frame shape: inner rectangle, then the outer rectangle around it
            Polygon p = new Polygon();
            int x0 = r.x + r.width;
            int y0 = r.y + r.height;
            int x1 = r.x + shapeSize;
            int x2 = x0 - shapeSize;
            int y1 = r.y + shapeSize;
            int y2 = y0 - shapeSize;
            p.addPoint(x1, y1);
            p.addPoint(x2, y1);
            p.addPoint(x2, y2);
            p.addPoint(x1, y2);

            // The seam from (x1,y1) up to (x1,r.y) is traversed both ways, joining the inner and
            // outer rings into one polygon.
            p.addPoint(x1, r.y);
            p.addPoint(r.x, r.y);
            p.addPoint(r.x, y0);
            p.addPoint(x0, y0);
            p.addPoint(x0, r.y);
            p.addPoint(r.x, r.y);
            p.addPoint(x1, r.y);
            p.addPoint(x1, y1);

            new PolygonRenderer(canvas, shapeId, p, shapeStyle, 1.0);
        }
    }

    public void drawHighlight(int area, int pri, double value, Rectangle r) {
    }
}
