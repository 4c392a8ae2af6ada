/*
 * Captures, once at construction, whether a chart point's outline and fill are shown and which
 * colors they use, read from a ChartCanvas for one PropertyId, then paints lines, bands, polygons,
 * rectangles, ovals, arcs and text on an AWT Graphics. Most draw methods check the noFill and
 * noLine flags before touching the Graphics, and paint the fill before the outline so the outline
 * stays visible on top. copyFrom and equals work on the same captured state, letting one style be
 * reused or compared without asking the canvas again.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Objects;

public class ShapeStyle implements ShapeRenderer, Serializable {
    private ChartCanvas series;
    private PropertyId pointIndex;
    private boolean noLine;
    private boolean noFill;
    private Color lineColor;
    private Color fillColor;

    public ShapeStyle(ChartCanvas series, PropertyId pointIndex, boolean showOutline) {
        this.series = series;
        this.pointIndex = pointIndex;
        // The outline is off either when the caller asks for none or when the canvas hides it for
        // this point, so showOutline can only turn it off, never force it on.
        this.noLine = !showOutline || series.isLineHidden(pointIndex);
        this.noFill = series.isFillHidden(pointIndex);

        // A hidden part keeps a null color; drawLine, drawPolygon, drawRectangle and drawBox read
        // a color only after checking the matching flag.
        if(this.noLine) {
            this.lineColor = null;
        } else {
            this.lineColor = series.getLineColor(pointIndex);
        }

        if(this.noFill) {
            this.fillColor = null;
        } else {
            this.fillColor = series.getFillColor(pointIndex);
        }
    }

    public void copyFrom(ShapeStyle style) {
        this.series = style.series;
        this.pointIndex = style.pointIndex;
        this.noLine = style.noLine;
        this.noFill = style.noFill;
        this.lineColor = style.lineColor;
        this.fillColor = style.fillColor;
    }

    /**
     * Equality uses only the two flags and two colors, so styles for different series or points
     * match when they look the same.
     */
    public boolean equals(Object o) {
        if(!(o instanceof ShapeStyle)) {
            return false;
        } else {
            ShapeStyle other = (ShapeStyle)o;
            return this.noLine == other.noLine
                    && this.noFill == other.noFill
                    && Objects.equals(this.lineColor, other.lineColor)
                    && Objects.equals(this.fillColor, other.fillColor);
        }
    }

    public Color getFillColor() {
        return this.lineColor;
    }

    public Color getLineColor() {
        return this.fillColor;
    }

    public int getLineWidth() {
        return 1;
    }

    public boolean isFilled() {
        return this.noLine;
    }

    public boolean isOutlined() {
        return this.noFill;
    }

    public void setFilled(boolean filled) {
        this.noFill = filled;
    }

    public void setOutlined(boolean outlined) {
        this.noLine = outlined;
    }

    public void drawLine(Graphics g, Point p1, Point p2) {
        if(!this.noLine) {
            g.setColor(this.lineColor);
            g.drawLine(p1.x, p1.y, p2.x, p2.y);
        }

    }

    // Draws the segment as a band of the given width, ending in a round cap at p2.
    public void drawThickLine(Graphics g, Point p1, Point p2, int width) {
        // Worked example with p1=(0,0), p2=(10,0) and width 4: theta is 0, dx1 is about 0 and dy1
        // about 4, dx2 about -2 and dy2 about 0. The corners become (10,-2), (10,2), (0,2),
        // (0,-2), and (10,-2) again to close the shape, a band 4 pixels wide centred on the
        // segment. 1.57 and 4.71 approximate a quarter and three-quarter turn, so the offsets are
        // perpendicular to the segment only up to rounding.
        if(!this.noLine || !this.noFill) {
            double dx = (double)(p2.x - p1.x);
            double dy = (double)(p2.y - p1.y);
            double quarterTurn = 1.57;
            double theta = Math.atan2(dy, dx);
            double threeQuarterTurn = 4.71;
            double dx1 = (double)width * Math.cos(theta + quarterTurn);
            double dy1 = (double)width * Math.sin(theta + quarterTurn);
            // width / 2 is integer division, so with an odd width such as 5 the band is shifted
            // back by 2 while its span is 5, leaving it one pixel off centre.
            double dx2 = (double)(width / 2) * Math.sin(theta + threeQuarterTurn);
            double dy2 = (double)(width / 2) * Math.cos(theta + threeQuarterTurn);
            Polygon border = new Polygon();
            border.addPoint(p2.x + (int)Math.round(dy2), p2.y + (int)Math.round(dx2));
            border.addPoint((int)Math.round(dx1) + p2.x + (int)Math.round(dy2), (int)Math.round(dy1) + p2.y + (int)Math.round(dx2));
            border.addPoint((int)Math.round(dx1) + p1.x + (int)Math.round(dy2), (int)Math.round(dy1) + p1.y + (int)Math.round(dx2));
            border.addPoint(p1.x + (int)Math.round(dy2), p1.y + (int)Math.round(dx2));
            border.addPoint(p2.x + (int)Math.round(dy2), p2.y + (int)Math.round(dx2));
            // The outline is stroked first, then the fill is painted over it, and finally a circle
            // of diameter width centred on p2 rounds the end.
            g.setColor(this.lineColor);
            g.drawPolygon(border.xpoints, border.ypoints, border.npoints);
            g.setColor(this.fillColor);
            g.fillPolygon(border);
            g.fillOval(p2.x - width / 2, p2.y - width / 2, width, width);
        }
    }

    public void drawPolygon(Graphics g, Polygon polygon) {
        if(!this.noFill) {
            g.setColor(this.fillColor);
            g.fillPolygon(polygon);
        }

        if(!this.noLine) {
            g.setColor(this.lineColor);
            g.drawPolygon(polygon);
        }

    }

    public void drawRectangle(Graphics g, Rectangle rect) {
        if(!this.noFill) {
            g.setColor(this.fillColor);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }

        if(!this.noLine) {
            g.setColor(this.lineColor);
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
        }

    }

    public void drawBox3D(Graphics g, Rectangle rect, boolean clipping, boolean top, boolean bottom) {
        this.drawBox(g, rect, clipping, top);
    }

    public void drawBox(Graphics g, Rectangle rect, boolean ellipse, boolean clipping) {
        // With clipping set only the fill is skipped; the outline is still drawn for both ovals
        // and rectangles.
        if(ellipse) {
            if(!this.noFill && !clipping) {
                g.setColor(this.fillColor);
                g.fillOval(rect.x, rect.y, rect.width, rect.height);
            }

            if(!this.noLine) {
                g.setColor(this.lineColor);
                g.drawOval(rect.x, rect.y, rect.width, rect.height);
            }
        } else {
            if(!this.noFill && !clipping) {
                g.setColor(this.fillColor);
                g.fillRect(rect.x, rect.y, rect.width, rect.height);
            }

            if(!this.noLine) {
                g.setColor(this.lineColor);
                g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
        }

    }

    public void drawRaisedBox(Graphics g, Rectangle rect, boolean ellipse, boolean top, int edge) {
    }

    public void drawRoundRect(Graphics g, Rectangle rect, int startAngle, int endAngle) {
        g.setColor(this.lineColor);
        // Graphics.drawArc takes a start angle and an arc extent in degrees, so endAngle is used
        // as the extent measured from startAngle, not as an absolute end angle.
        g.drawArc(rect.x, rect.y, rect.width, rect.height, startAngle, endAngle);
    }

    public void drawText(Graphics g, String theText, Rectangle rect, LabelFormatter format, CoordinateMapper mapper, int just) {
        // Text is drawn only while the fill is shown, and it takes the fill color as its text
        // color.
        if(!this.noFill) {
            g.setColor(this.fillColor);
            // Layout runs before drawing so paint works on the laid-out text.
            format.measureFitted(g, theText, rect, mapper, null);
            format.paint(g, this.series, theText, rect, null, null, mapper, just);
        }

    }

    public void reset() {
        this.series = null;
    }

    public void setFillColor(Color fillColor) {
        this.lineColor = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue());
    }

    public void setInsets(int one, int two, int three, int four) {
        this.fillColor = new Color(one, two, three);
    }

    public void setLineColor(Color lineColor) {
        this.fillColor = lineColor;
    }
}
