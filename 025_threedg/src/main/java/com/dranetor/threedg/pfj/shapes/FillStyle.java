package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Draws an element with the line and fill settings the chart keeps for the element's PropertyId.
 * A hidden line or fill is not drawn.
 */
public class FillStyle implements ShapeRenderer, Serializable
{
    private ChartCanvas canvas;
    private PropertyId id;
    private Color lineColor;
    private Color fillColor;
    private boolean outlined;
    private boolean filled;

    public FillStyle(ChartCanvas canvas, PropertyId id)
    {
        this.canvas = canvas;
        this.id = id;
        this.outlined = !canvas.isLineHidden(id);
        this.filled = !canvas.isFillHidden(id);
        this.lineColor = canvas.getLineColor(id);
        this.fillColor = canvas.getFillColor(id);
    }

    /**
     * The colour of the element's gradient at a position from 0 to 1 (ChartCanvas.setStops and
     * the stop setters); the fill colour where the element has no gradient.
     */
    public Color getGradientColor(double position)
    {
        Color color = this.canvas.getGradientColor(this.id, position);
        return color == null ? this.fillColor : color;
    }

    public void reset()
    {
        this.canvas = null;
    }

    /**
     * A fill style has no insets; its shapes fill the whole of their bounds.
     */
    public void setInsets(int top, int left, int bottom, int right)
    {
    }

    public void setLineColor(Color color)
    {
        this.lineColor = color;
    }

    public void setFillColor(Color color)
    {
        this.fillColor = color;
    }

    public void setOutlined(boolean outlined)
    {
        this.outlined = outlined;
    }

    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    public Color getLineColor()
    {
        return this.lineColor;
    }

    public Color getFillColor()
    {
        return this.fillColor;
    }

    public int getLineWidth()
    {
        return 1;
    }

    public boolean isFilled()
    {
        return this.filled;
    }

    public boolean isOutlined()
    {
        return this.outlined;
    }

    public void drawLine(Graphics g, Point from, Point to)
    {
        if (this.outlined)
        {
            g.setColor(this.lineColor);
            g.drawLine(from.x, from.y, to.x, to.y);
        }
    }

    /**
     * A thick line is a filled band of the given thickness around the segment.
     */
    public void drawThickLine(Graphics g, Point from, Point to, int thickness)
    {
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        int dx = (int) Math.round(Math.sin(angle) * thickness / 2.0);
        int dy = (int) Math.round(Math.cos(angle) * thickness / 2.0);
        Polygon band = new Polygon();
        band.addPoint(from.x + dx, from.y - dy);
        band.addPoint(to.x + dx, to.y - dy);
        band.addPoint(to.x - dx, to.y + dy);
        band.addPoint(from.x - dx, from.y + dy);
        drawPolygon(g, band);
    }

    public void drawPolygon(Graphics g, Polygon polygon)
    {
        if (this.filled)
        {
            g.setColor(this.fillColor);
            g.fillPolygon(polygon);
        }
        if (this.outlined)
        {
            g.setColor(this.lineColor);
            g.drawPolygon(polygon);
        }
    }

    public void drawRectangle(Graphics g, Rectangle rect)
    {
        drawBox(g, rect, this.outlined, this.filled);
    }

    public void drawBox(Graphics g, Rectangle rect, boolean outline, boolean fill)
    {
        if (fill && this.filled)
        {
            g.setColor(this.fillColor);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
        if (outline && this.outlined)
        {
            g.setColor(this.lineColor);
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    public void drawBox3D(Graphics g, Rectangle rect, boolean outline, boolean fill, boolean raised)
    {
        if (fill && this.filled)
        {
            g.setColor(this.fillColor);
            g.fill3DRect(rect.x, rect.y, rect.width, rect.height, raised);
        }
        if (outline && this.outlined)
        {
            g.setColor(this.lineColor);
            g.draw3DRect(rect.x, rect.y, rect.width, rect.height, raised);
        }
    }

    /**
     * The text is drawn in the line colour, unless the line is hidden.
     */
    public void drawText(Graphics g, String text, Rectangle rect, LabelFormatter formatter, CoordinateMapper map, int flags)
    {
        if (this.outlined)
        {
            g.setColor(this.lineColor);
            formatter.paint(g, this.canvas, text, rect, null, null, map, flags);
        }
    }

    /**
     * The box is drawn raised by depth pixels: a darker copy offset by the depth lies under it.
     */
    public void drawRaisedBox(Graphics g, Rectangle rect, boolean outline, boolean fill, int depth)
    {
        if (fill && this.filled)
        {
            g.setColor(this.fillColor.darker());
            g.fillRect(rect.x + depth, rect.y + depth, rect.width, rect.height);
        }
        drawBox(g, rect, outline, fill);
    }

    public void drawRoundRect(Graphics g, Rectangle rect, int arcWidth, int arcHeight)
    {
        if (this.filled)
        {
            g.setColor(this.fillColor);
            g.fillRoundRect(rect.x, rect.y, rect.width, rect.height, arcWidth, arcHeight);
        }
        if (this.outlined)
        {
            g.setColor(this.lineColor);
            g.drawRoundRect(rect.x, rect.y, rect.width, rect.height, arcWidth, arcHeight);
        }
    }
}
