/*
 * Lays out a chart frame from the canvas's layer-2 bounds and depth settings, then turns it into
 * drawables on the canvas render list. layout must run first: it sets bounds, the depth offset
 * dx/dy and the side and top face polygons that drawMarker, drawOutline and the bounds getters
 * read. When the frame layer is visible, layout also creates a SeriesLayout over the back face,
 * and refresh, isDrawn and dispose work through it. Depth applies only to bar or pareto, scatter,
 * bubble and polar graph types, with an angle of 0 to 180 and a depth of 0 to 100 percent.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Frame rectangle with optional depth faces drawn at an angle, plus its
 * outlines and markers.
 */
public class ErrorBar implements Serializable
{
    /**
     * Base item numbers for the side and top face edges in drawOutline, which adds the edge index
     * to them.
     */
    static final int START_CAP_INDEX = 100;
    static final int END_CAP_INDEX = 200;
    public static final int ARROW_COUNT = 3;
    protected ChartCanvas context;
    protected PropertyId layer;
    protected Rectangle bounds;
    protected Polygon startCap;
    protected Polygon endCap;
    /**
     * Depth angle in degrees, and depth as a percent of a third of the frame width; length is
     * forced to 0 when depth does not apply.
     */
    protected int angle;
    protected int length;
    /**
     * Depth offset in model units. Each face is the front edge shifted by (-dx, -dy), and with an
     * angle of 0 to 180 dy is never negative, so the depth runs upward.
     */
    protected double dx;
    protected double dy;
    /**
     * Passed through to the frame's BoundedDrawObject and set from the constructor's second
     * argument.
     */
    protected boolean withCaps;
    protected SeriesLayout renderer;
    protected boolean groupScroller;

    public ErrorBar(ChartCanvas canvas)
    {
        this(canvas, false);
    }

    public ErrorBar(ChartCanvas canvas, boolean _bufSet)
    {
        context = canvas;
        layer = new PropertyId(2);
        bounds = null;
        startCap = null;
        endCap = null;
        withCaps = _bufSet;
        renderer = null;
    }

    public void layout()
    {
        GraphType type = context.getGraphType();
        bounds = context.getBounds(layer);
        angle = context.getDepthAngle();
        length = context.getDepthPercent();
        // Out-of-range settings switch depth off rather than being clamped.
        if (angle < 0 || angle > 180 || length < 0 || length > 100)
        {
            length = 0;
        }
        if (!type.isBarOrPareto() && !type.isScatter() && !type.isBubble()
                && !type.isPolar())
        {
            length = 0;
        }
        dx = 0D;
        dy = 0D;
        startCap = null;
        endCap = null;
        boolean bWithLength = length > 0;
        if (bWithLength)
        {
            // bounds.width / 3 is computed in integers before the conversion to double. With width
            // 300 and length 50, d = 100 * 50 / 100 = 50, and at angle 45 dx and dy are both about
            // 35.36.
            double width = bounds.width / 3;
            double d = width * (double) length / 100D;
            // 0.017453292519943295 is pi / 180, which turns the degree angle into radians for cos
            // and sin.
            dx = d * Math.cos((double) angle * 0.017453292519943295D);
            dy = d * Math.sin((double) angle * 0.017453292519943295D);
            // Side face: built on the left edge for angles below 90 and on the right edge above
            // 90, because cos turns negative past 90 and x - dx then moves right. It closes by
            // repeating its first point, five points in all.
            if (angle != 90 && NumericUtil.isNonZero(dx))
            {
                int x;
                if (angle < 90)
                {
                    x = bounds.x;
                }
                else
                {
                    x = bounds.x + bounds.width;
                }
                startCap = new Polygon();
                startCap.addPoint(x, bounds.y);
                startCap.addPoint(x, bounds.y + bounds.height);
                startCap.addPoint(x - (int) dx, (bounds.y + bounds.height)
                        - (int) dy);
                startCap.addPoint(x - (int) dx, bounds.y - (int) dy);
                startCap.addPoint(x, bounds.y);
            }
            // Top face: spans the front top edge and the same edge shifted by (-dx, -dy). Angles 0
            // and 180 give no vertical depth, so it is skipped for them.
            if (angle != 0 && angle != 180 && NumericUtil.isNonZero(dy))
            {
                endCap = new Polygon();
                endCap.addPoint(bounds.x, bounds.y);
                endCap.addPoint(bounds.x + bounds.width, bounds.y);
                endCap.addPoint(
                        (bounds.x + bounds.width) - (int) dx,
                        bounds.y - (int) dy);
                endCap.addPoint(bounds.x - (int) dx, bounds.y - (int) dy);
                endCap.addPoint(bounds.x, bounds.y);
            }
        }
        if (context.isVisible(layer))
        {
            // The drawables are constructed with the canvas render list and not kept here; ids 15
            // and 16 give the side and top faces their own fill settings.
            FillStyle fill = new FillStyle(context, layer);
				new BoundedDrawObject(context.getRenderList(), layer, bounds.x, bounds.y,
                    bounds.width, bounds.height, fill, null, true, true,
                    withCaps);
            if (bWithLength)
            {
                if (angle != 90 && NumericUtil.isNonZero(dx))
                {
                    PropertyId shape = new PropertyId(15);
                    FillStyle shapeFill = new FillStyle(context, shape);
                            new PolygonRenderer(
                            context.getRenderList(), shape, startCap, shapeFill, 1.0D);
                }
                if (angle != 0 && angle != 180 && NumericUtil.isNonZero(dy))
                {
                    PropertyId shape1 = new PropertyId(16);
                    FillStyle shapeFill1 = new FillStyle(context, shape1);
                            new PolygonRenderer(
                            context.getRenderList(), shape1, endCap, shapeFill1, 1.0D);
                }
            }
            // The series layout covers the back face from getShadowBounds and is created only
            // while the layer is visible; otherwise renderer keeps its earlier value.
            renderer = new SeriesLayout(context, getShadowBounds(), type
					.isSingleStack(), true);
        }
    }

    public void refresh()
    {
        // Does nothing until a visible layout has created the renderer.
        if (renderer != null)
        {
            renderer.layoutSeries();
            if (length > 0)
            {
            }
        }
    }

    /**
     * Draws a line across the frame at a fraction of its width (vertical) or height; positions
     * outside 0 to 1 draw nothing. With depth, the line becomes a band swept back by (dx, dy);
     * otherwise it is an ArrowLine in the line style of property 17.
     */
    public void drawMarker(boolean vertical, double markerPosition)
    {
        if (markerPosition < 0D || markerPosition > 1.0D)
        {
            return;
        }
        PropertyId fillId = new PropertyId(17);
        FillStyle fill = new FillStyle(context, fillId);
        int markerStyleT = context.getLineStyle(fillId);
        Rectangle r = new Rectangle(bounds.x, bounds.y, bounds.width,
                bounds.height);
        if (vertical)
        {
            // While the series layout is visible, a left strip of toModelWidth(12) is excluded
            // before the marker is placed.
            if (isDrawn())
            {
                int labelWidth = 0;
                labelWidth = context.getCoordinateMapper().toModelWidth(12);
                r.x += labelWidth;
                r.width -= labelWidth;
            }
            // With r.x 100, width 200 and position 0.25, for example, x = 150.
            int x = (int) ((double) r.x + markerPosition * (double) r.width);
            int y = r.y;
            if (length > 0)
            {
                Polygon polygon = new Polygon();
                polygon.addPoint(x, y);
                polygon.addPoint(x, y + r.height);
                polygon.addPoint(x - (int) dx, y + r.height - (int) dy);
                polygon.addPoint(x - (int) dx, y - (int) dy);
                polygon.addPoint(x, y);
                        new PolygonRenderer(
                        context.getRenderList(), fillId, polygon, fill, 1.0D);
            }
            else
            {
						new ArrowLine(
                        context.getRenderList(), fillId, x, y, x, y + r.height, fill, null,
                        markerStyleT);
            }
        }
        else
        {
            // The horizontal case trims toModelHeight(8) from the top instead, and places t = r.y
            // + position * r.height.
            if (isDrawn())
            {
                int labelHeight = 0;
                labelHeight = context.getCoordinateMapper().toModelHeight(8);
                r.y += labelHeight;
                r.height -= labelHeight;
            }
            int l = r.x;
            int t = (int) ((double) r.y + markerPosition * (double) r.height);
            if (length > 0)
            {
                Polygon polygon1 = new Polygon();
                polygon1.addPoint(l, t);
                polygon1.addPoint(l + r.width, t);
                polygon1.addPoint(l + r.width - (int) dx, t - (int) dy);
                polygon1.addPoint(l - (int) dx, t - (int) dy);
                polygon1.addPoint(l, t);
                        new PolygonRenderer(
                        context.getRenderList(), fillId, polygon1, fill, 1.0D);
            }
            else
            {
						new ArrowLine(
                        context.getRenderList(), fillId, l, t, l + r.width, t, fill, null,
                        markerStyleT);
            }
        }
    }

    /**
     * Emits the four frame edges as items 1 to 4 of the layer id, styled with outlineStyle, then
     * the face edges. layout must have run. The face conditions repeat those in layout, so
     * startCap and endCap are non-null whenever their loop runs.
     */
    public void drawOutline(int outlineStyle)
    {
        FillStyle fill = new FillStyle(context, layer);
        PropertyId line = new PropertyId(layer);
        line.setItem(1);
        new ArrowLine(
                context.getRenderList(), line, bounds.x, bounds.y, bounds.x + bounds.width,
                bounds.y, fill, null, false, false, outlineStyle);
        line = new PropertyId(layer);
        line.setItem(2);
        new ArrowLine(context.getRenderList(), line, bounds.x + bounds.width, bounds.y
                + bounds.height, bounds.x + bounds.width, bounds.y, fill, null,
                false, false, outlineStyle);
        line = new PropertyId(layer);
        line.setItem(3);
        new ArrowLine(context.getRenderList(), line, bounds.x, bounds.y + bounds.height,
                bounds.x + bounds.width, bounds.y + bounds.height, fill, null,
                false, false, outlineStyle);
        line = new PropertyId(layer);
        line.setItem(4);
        new ArrowLine(context.getRenderList(), line, bounds.x, bounds.y, bounds.x,
                bounds.y + bounds.height, fill, null, false, false, outlineStyle);
        if (angle != 90 && NumericUtil.isNonZero(dx))
        {
            int index = 0;
            // npoints - 2 stops before the closing segment, so the five-point face yields edges
            // 0-1, 1-2 and 2-3 as items 100 to 102; these use the overload without outlineStyle.
            while (index < startCap.npoints - 2)
            {
                line = new PropertyId(layer);
                line.setItem(100 + index);
				new ArrowLine(
                        context.getRenderList(), line, startCap.xpoints[index],
                        startCap.ypoints[index],
                        startCap.xpoints[index + 1],
                        startCap.ypoints[index + 1], fill, null, false, false);
                index++;
            }
        }
        if (angle != 0 && angle != 180 && NumericUtil.isNonZero(dy))
        {
            int i = 0;
            while (i < endCap.npoints - 2)
            {
                line = new PropertyId(layer);
                line.setItem(200 + i);
				new ArrowLine(
                        context.getRenderList(), line, endCap.xpoints[i], endCap.ypoints[i],
                        endCap.xpoints[i + 1], endCap.ypoints[i + 1], fill,
                        null, false, false);
                i++;
            }
            return;
        }
    }

    public boolean isDrawn()
    {
        // False until a layout with a visible layer has created the series layout, and false while
        // that layout reports itself hidden.
        return renderer != null && renderer.isVisible();
    }

    /**
     * Clamps the position to 0..1 and returns that fraction of the depth offset, truncated; with
     * dx 35.36, a position of 0.5 gives x 17.
     */
    public Point getOffsetPoint(double markerPosition)
    {
        if (markerPosition < 0D)
        {
            markerPosition = 0.0D;
        }
        else if (markerPosition > 1.0D)
        {
            markerPosition = 1.0D;
        }
        double offsetX = markerPosition * dx;
        double offsetY = markerPosition * dy;
        return new Point((int) offsetX, (int) offsetY);
    }

    public Rectangle getBounds()
    {
        // Returns a copy, so callers cannot move the frame.
        return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public Rectangle getShadowBounds()
    {
        // The front frame moved by (-dx, -dy), which is the back face where the series are laid
        // out.
        return new Rectangle(
                bounds.x - (int) dx, bounds.y - (int) dy, bounds.width, bounds.height);
    }

    /**
     * With a top face, returns its bounding box (dy high, above the frame) narrowed back to the
     * frame width. For frame x 0, width 300 and dx 35, the face spans -35 to 300, giving x -35 and
     * width 300. With an angle over 90 and dx -35, the face spans 0 to 335, and x moves to 35 so
     * the right edges line up. Otherwise returns a copy of the frame.
     */
    public Rectangle getOuterBounds()
    {
        Rectangle extremeBounds = bounds.getBounds();
        if (length > 0 && endCap != null)
        {
            int extremeX = extremeBounds.x;
            int extremeTop = extremeBounds.width;
            extremeBounds = endCap.getBounds();
            if (angle > 90)
            {
                extremeBounds.x = (extremeBounds.x + extremeBounds.width)
                        - extremeTop;
            }
            extremeBounds.width = extremeTop;
        }
        return extremeBounds;
    }

    /**
     * Returns the side face bounds when the face sits on the left (angle under 90), else the
     * frame; getRightBounds mirrors this for angles over 90.
     */
    public Rectangle getLeftBounds()
    {
        if (length > 0 && angle < 90 && startCap != null)
        {
            return startCap.getBounds();
        }
        else
        {
            return bounds.getBounds();
        }
    }

    public Rectangle getRightBounds()
    {
        if (length > 0 && angle > 90 && startCap != null)
        {
            return startCap.getBounds();
        }
        else
        {
            return bounds.getBounds();
        }
    }

    /**
     * Detaches the series layout and drops the canvas; methods that read context must not be
     * called afterwards.
     */
    public void dispose()
    {
        if (renderer != null)
        {
            renderer.detach();
        }
        context = null;
    }

    /**
     * Works out whether the group scroll bar shows: scroll bar mode 0 never, 1 while not every
     * group fits, any other mode always.
     */
    public void calcScrollers()
    {
        int mode = context.getScrollBarMode();
        groupScroller = mode != 0
                && (mode != 1 || context.getScrollCount() < context.getScrollTotal());
    }

    public boolean isGroupScrollerPresent()
    {
        return groupScroller;
    }

    /**
     * Scales the frame's depth offset by factor (a split dual chart draws its second half at a
     * scaled depth); the offset scales alike in both orientations.
     */
    public void adjustDepth(boolean horizontal, double factor)
    {
        // Only dx and dy change. The face polygons built in layout keep the old offset, while
        // getShadowBounds, getOffsetPoint and drawMarker use the new one.
        dx *= factor;
        dy *= factor;
    }
}
