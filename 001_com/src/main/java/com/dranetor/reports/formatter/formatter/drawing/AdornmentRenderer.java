package com.dranetor.reports.formatter.formatter.drawing;

import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.priterio.sdk.enums.LineStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

/**
 * Helper class that takes care of painting of box and line adornments.
 * <p>
 * Note that all adornment painting methods are given a Graphics2D that is
 * positioned at the origin of the bounding rectangle in points, not Twips. It
 * is up to the painting methods to transform other coordinates such that they
 * use the same system.
 * <p>
 * Adornment properties for border corner round ellipse, border style,
 * background color, shadow size and color and whether border is to drawn inside
 * or outside a rectangle are set via the properties argument.
 */
public class AdornmentRenderer
{

    private enum Side
    {
        TOP, BOTTOM, LEFT, RIGHT;

        /**
         * This returns a new array each time, so callers can change it without touching the enum's
         * own values.
         */
        public static Side[] valuesCopy()
        {
            return values().clone();
        }
    }

    /**
     * Dash patterns, in points, for dotted and dashed lines.
     */
    private static final float dotPattern[] = { 2, 2 };
    private static final float dashPattern[] = { 10, 5 };

    private static final AdornmentProperties.AdornmentDrawingType insideDrawingType = AdornmentProperties.AdornmentDrawingType.inside;
    private static final AdornmentProperties.AdornmentDrawingType outsideDrawingType = AdornmentProperties.AdornmentDrawingType.outside;

    private final AdornmentProperties properties;
    private final TwipRect bounds;

    private boolean topVisible = true;
    private boolean bottomVisible = true;
    private boolean leftVisible = true;
    private boolean rightVisible = true;

    /**
     * Constructor.
     *
     * @param properties adornment properties to use during rendering
     * @param size the size of the drawing for which the adornments should be
     *        drawn
     */
    public AdornmentRenderer(AdornmentProperties properties, TwipSize size)
    {
        this.properties = properties;
        this.bounds = new TwipRect(TwipPoint.ZERO_POSITION, size);
        // The bounds are built from the size before this check runs. A null size therefore depends
        // on how TwipRect handles it, and the null test on bounds only sees what the constructor
        // returns.
        if (this.properties == null || this.bounds == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * Sets whether the top border of the box or line object should be visible.
     * A hidden side is drawn with no line, whatever the properties say.
     *
     * @param topVisible new value for top visibility
     */
    public void setTopVisible(boolean topVisible)
    {
        this.topVisible = topVisible;
    }

    /**
     * Sets whether the bottom border of the box or line object should be
     * visible. A hidden side is drawn with no line, whatever the properties
     * say.
     *
     * @param bottomVisible new value for bottom visibility
     */
    public void setBottomVisible(boolean bottomVisible)
    {
        this.bottomVisible = bottomVisible;
    }

    /**
     * Sets whether the left border of the box or line object should be visible.
     * A hidden side is drawn with no line, whatever the properties say.
     *
     * @param leftVisible new value for left visibility
     */
    public void setLeftVisible(boolean leftVisible)
    {
        this.leftVisible = leftVisible;
    }

    /**
     * Sets whether the right border of the box or line object should be
     * visible. A hidden side is drawn with no line, whatever the properties
     * say.
     *
     * @param rightVisible new value for right visibility
     */
    public void setRightVisible(boolean rightVisible)
    {
        this.rightVisible = rightVisible;
    }

    /**
     * Paints the background. This must be called before any objects are drawn
     * on the screen.
     *
     * @param g2 the Graphics2D to use for drawing
     */
    public final void paintBackground(Graphics2D g2)
    {
        // save paint and stroke, as draw methods may modify them
        Paint savePaint = g2.getPaint();

        Stroke saveStroke = g2.getStroke();

        try
        {
            fillBackground(g2);
        }
        finally
        {
            g2.setPaint(savePaint);
            g2.setStroke(saveStroke);
        }
    }

    /**
     * Paints the borders and shadow. This must be called after any objects are
     * drawn on the screen.
     *
     * @param g2 the Graphics2D to use for drawing
     */
    public final void paint(Graphics2D g2)
    {
        // save paint and stroke, as draw methods may modify them
        Paint savePaint = g2.getPaint();

        Stroke saveStroke = g2.getStroke();

        try
        {
            drawBorders(g2);

            drawDropShadow(g2);
        }
        finally
        {
            g2.setPaint(savePaint);
            g2.setStroke(saveStroke);
        }
    }

    private void fillBackground(Graphics2D g2)
    {

        Paint fillPaint = getFillPaint();
        if (fillPaint != null)
        {
            TwipRect borderRect = getBorderRect();
            RectangularShape boxShape;
            if (isRoundedBox())
            {

                // The fill for a rounded box uses the border rect moved up and left by half the
                // line width. Its size is not changed. Square boxes fill the border rect as it
                // stands.
                TwipRect adornmentRect = getBorderRect();
                // adornmentRect is used to draw lines centered on border rect,
                // so account here for half of lines width
                int adj = properties.getLineWidth() / 2;
                adornmentRect = adornmentRect.offset(-adj, -adj);
                boxShape = toRoundRectangle2D(adornmentRect, properties.getCornerEllipse());
            }
            else
            {
                boxShape = toRectangle2D(borderRect);
            }
            g2.setPaint(fillPaint);

            g2.fill(boxShape);
        }

    }

    /**
     * Draw all borders (lines and/or rectangle).
     */
    private void drawBorders(Graphics2D g2)
    {
        // draw borders in the foreground color, if any
        Color fc = properties.getForegroundColour();
        if (fc == null)
        {
            return;
        }
        g2.setPaint(fc);

        // A rounded box is checked first and wins over the uniform-style path. All its sides share
        // one style, so it would also count as uniform.
        if (isRoundedBox())
        {
            drawRoundedBorder(g2);
        }
        else if (hasUniformStyle())
        {
            drawUniformBorder(g2);
        }
        else
        {
            drawSide(g2, getTopLineStyle(), Side.TOP);
            drawSide(g2, getRightLineStyle(), Side.RIGHT);
            drawSide(g2, getBottomLineStyle(), Side.BOTTOM);
            drawSide(g2, getLeftLineStyle(), Side.LEFT);
        }
    }

    /**
     * Draw all borders when all four sides share the same style.
     */
    private void drawUniformBorder(Graphics2D g2)
    {
        Stroke stroke = getBorderStroke(getTopLineStyle());
        if (stroke != null)
        {
            g2.setStroke(stroke);
            Rectangle2D outerRect = toRectangle2D(getBorderRect());
            g2.draw(outerRect);

            // A uniform double border draws the outer rect and then the spacing rect. Neither gets
            // the corner stubs used on the side-by-side path.
            if (getTopLineStyle() == LineStyle.doubleLine)
            {
                Rectangle2D innerRect = toRectangle2D(getLineSpacingRect());
                g2.draw(innerRect);
            }
        }
    }

    /**
     * Draw the border of a rounded box.
     */
    private void drawRoundedBorder(Graphics2D g2)
    {
        // get single stroke; we dont support double rounded boxes yet.
        Stroke stroke = getBorderStroke(getTopLineStyle());
        if (stroke != null)
        {
            TwipRect boxRect = getBorderRect();
            TwipSize boxArc = properties.getCornerEllipse();
            // The outline is the rounded fill's rectangle: the border rect moved up and left by
            // half the line width, in points. The Graphics2D is placed at the bounds origin.
            int adj = properties.getLineWidth() / 2;
            RoundRectangle2D roundRect = toRoundRectangle2D(boxRect.offset(-adj, -adj), boxArc);

            // paint it
            g2.setStroke(stroke);

            g2.draw(roundRect);
        }
    }

    /**
     * Draw one side of the border.
     *
     * @param g2 the Graphics2D to use for drawing
     * @param style the line style
     * @param side the side to draw
     */
    private void drawSide(Graphics2D g2, LineStyle style, Side side)
    {
        Stroke stroke = getBorderStroke(style);
        if (stroke != null)
        {
            // paint the outer side
            Line2D lineOuter = getSideLine(outsideDrawingType, side);
            // The stroke is set again before each line, because drawSideSegment replaces it with a
            // square-capped stroke.
            g2.setStroke(stroke);
            g2.draw(lineOuter);
            drawSideSegment(g2, lineOuter, side, style);

            // paint the inner side for double line style
            boolean showInnerSide = (style == LineStyle.doubleLine);
            if (showInnerSide)
            {
                Line2D lineInner = getSideLine(insideDrawingType, side);
                g2.setStroke(stroke);
                g2.draw(lineInner);
                drawSideSegment(g2, lineInner, side, style);
            }
        }
    }

    /**
     * Draw the corner segment at the start point of the line.
     */
    private void drawSideSegment(Graphics2D g2, Line2D line, Side side, LineStyle style)
    {
        // dont draw if neighbor segments are invisible
        if (!isSideVisible(side))
        {
            return;
        }

        // get end point of perpendicular side
        double x2 = 0;
        double y2 = 0;
        Stroke stroke = createStrokeWithCap(style, properties.getLineWidth(), BasicStroke.CAP_SQUARE);

        // This draws a 1-point stub from the start point in the direction the side runs. Its
        // square cap fills the corner where this side meets the side before it.
        switch (side)
        {
        case TOP:
            x2 = (line.getX1() + 1);
            y2 = line.getY1();
            break;
        case RIGHT:
            x2 = line.getX1();
            y2 = (line.getY1() + 1);
            break;
        case BOTTOM:
            x2 = (line.getX1() - 1);
            y2 = line.getY1();
            break;
        case LEFT:
            x2 = line.getX1();
            y2 = (line.getY1() - 1);
            break;
        default:
            break;
        }

        Line2D.Double cornerSegment = new Line2D.Double(line.getX1(), line.getY1(), x2, y2);
        g2.setStroke(stroke);
        g2.draw(cornerSegment);
    }

    /**
     * Checks whether this side is visible, taking into account the neighbor
     * sides.
     */
    private boolean isSideVisible(Side side)
    {
        // Each side looks at the side it starts from in clockwise order. The top starts at the
        // left side's corner, the right at the top's, and so on. The corner is filled only when
        // that side has a single or double line.
        boolean visible = false;
        switch (side)
        {
        case TOP:
            visible = isVisibleStyle(getLeftLineStyle());
            break;
        case RIGHT:
            visible = isVisibleStyle(getTopLineStyle());
            break;
        case BOTTOM:
            visible = isVisibleStyle(getRightLineStyle());
            break;
        case LEFT:
            visible = isVisibleStyle(getBottomLineStyle());
            break;
        default:
            break;
        }
        return visible;
    }

    /**
     * Checks whether this line style is visible.
     */
    private boolean isVisibleStyle(LineStyle style)
    {
        return (style == LineStyle.singleLine || style == LineStyle.doubleLine);
    }

    /**
     * Returns the line for the specified drawing type and side.
     *
     * @param drawingType drawing type (inside, outside)
     * @param side side (top, right, bottom, left)
     * @return the line
     */
    private Line2D getSideLine(AdornmentProperties.AdornmentDrawingType drawingType, Side side)
    {
        // compute side line in Twips
        TwipRect rect = (drawingType == insideDrawingType) ? getBorderRect() : getLineSpacingRect();
        // Each side runs clockwise: top goes left to right, right goes downward, bottom goes right
        // to left, left goes upward. drawSideSegment depends on this order, because it draws its
        // corner at the start point of each line.
        int x1 = 0, y1 = 0, x2 = 0, y2 = 0;

        switch (side)
        {
        case TOP:
            x1 = rect.getLeft();
            y1 = rect.getTop();
            x2 = rect.getRight();
            y2 = rect.getTop();
            break;

        case RIGHT:
            x1 = rect.getRight();
            y1 = rect.getTop();
            x2 = rect.getRight();
            y2 = rect.getBottom();
            break;

        case BOTTOM:
            x1 = rect.getRight();
            y1 = rect.getBottom();
            x2 = rect.getLeft();
            y2 = rect.getBottom();
            break;

        case LEFT:
            x1 = rect.getLeft();
            y1 = rect.getBottom();
            x2 = rect.getLeft();
            y2 = rect.getTop();
            break;

        default:
            break;
        }

        return new Line2D.Double(Twip.TwipsToPoints(x1), Twip.TwipsToPoints(y1), Twip.TwipsToPoints(x2), Twip
                .TwipsToPoints(y2));
    }

    /**
     * Returns the rectangle used to draw the inner border.
     */
    private TwipRect getLineSpacingRect()
    {
        TwipRect borderRect = getBorderRect();
        int lineSpacing = properties.getLineSpacing();

        // adjust the inner rect according to the sides with styles
        // having double line style
        return borderRect.adjust(-(getLeftLineStyle() == LineStyle.doubleLine ? lineSpacing : 0),
                -(getTopLineStyle() == LineStyle.doubleLine ? lineSpacing : 0), -(getRightLineStyle() == LineStyle.doubleLine ? lineSpacing : 0),
                -(getBottomLineStyle() == LineStyle.doubleLine ? lineSpacing : 0));
    }

    /**
     * Returns the rectangle used to draw the border.
     */
    private TwipRect getBorderRect()
    {
        TwipRect contentRect = getContentRect();

        int lineWidth = properties.getLineWidth();

        // inset the content rect to half the border size
        // unless drawing inside, in which case inset border
        // so that the outer edge of the line is next to the object
        int inset = lineWidth / 2;

        // Inside and line drawing types flip the inset negative, so the border rect grows outward
        // by half the line width. The line is then centred half a width out, and its inner edge
        // meets the content edge.
        if (properties.getDrawingType() == insideDrawingType
                || properties.getDrawingType() == AdornmentProperties.AdornmentDrawingType.line)
        {
            // An odd width of 1 twip also gives an inset of 0 through integer division and takes
            // this branch. The hairline branch moves the whole rect 5 twips up and left without
            // changing its size, and ignores the per-side styles.
            if (inset == 0)
            {
                // special case for hairline border: when drawing with
                // Graphics2D, Java draws a 1 pixel line, causing borders
                // to overlap. We use the crude approach below to do a
                // "best-fit" in Twips; that is, the system will picked a pixel
                // closest to the text if the drawn line is too close.
                inset = 5;
                return contentRect.offset(-inset, -inset);
            }
            else
                inset = -inset;
        }

        // Only sides with a line are moved, so a side set to noLine, or hidden, keeps the content
        // edge. For outside drawing with a width of 20, a styled left edge moves inward by 10.
        return contentRect.adjust(-(getLeftLineStyle() != LineStyle.noLine ? inset : 0), -(getTopLineStyle() != LineStyle.noLine ? inset : 0),
                -(getRightLineStyle() != LineStyle.noLine ? inset : 0), -(getBottomLineStyle() != LineStyle.noLine ? inset : 0));
    }

    private static Rectangle2D toRectangle2D(TwipRect rect)
    {
        return new Rectangle2D.Double(Twip.TwipsToPoints(rect.left), Twip.TwipsToPoints(rect.top), Twip.TwipsToPoints(rect
                .getWidth()), Twip.TwipsToPoints(rect.getHeight()));
    }

    private static RoundRectangle2D toRoundRectangle2D(TwipRect rect, TwipSize arc)
    {
        return new RoundRectangle2D.Double(Twip.TwipsToPoints(rect.getLeft()), Twip.TwipsToPoints(rect.getTop()), Twip.TwipsToPoints(rect
                .getWidth()), Twip.TwipsToPoints(rect.getHeight()), Twip.TwipsToPoints(arc.getWidth()), Twip
                .TwipsToPoints(arc.getHeight()));
    }

    /**
     * Draws the drop shadow (usually on the bottom-right side). The drop shadow
     * is drawn in the same color as the border.
     */
    private void drawDropShadow(Graphics2D g)
    {
        // bail unless shadow needed
        if (!properties.isDropShadow())
            return;

        // get shadow color
        Color sc = properties.getForegroundColour();
        if (sc == null)
            return;

        g.setPaint(sc);

        // get shadow size
        int hSpacing = properties.getDropShadowWidth();
        int vSpacing = properties.getDropShadowHeight();

        // shrink rectangle by line margins and
        // then offset by shadow amount
        Margins lineMargins = properties.getLineMargins();
        // The shadow is two bars that form an L along the right and bottom of the bounds after the
        // line margins are taken off. With a width of 60 and a height of 40, the right bar runs
        // from r.right to r.right+60.
        TwipRect r = getBounds().shrinkBy(lineMargins);

        // offset top and bottom edges only if shadow active on those sides

        // draw 2 cases: 1 for vertical, 1 for horiz

        // vertical rect (right side)
        int left = r.right;
        int right = left + hSpacing;
        int top = r.top;
        // The right bar starts lower by the shadow height only when the top is visible, and
        // reaches further down only when the bottom is visible.
        if (topVisible)
        {
            top += vSpacing;
        }
        int bottom = r.bottom;
        if (bottomVisible)
        {
            bottom += vSpacing;
        }

        Rectangle2D bar;
        if (rightVisible)
        {
            bar = toRectangle2D(new TwipRect(left, top, right, bottom));
            g.fill(bar);
        }

        // horizontal rect (bottom side)
        if (bottomVisible)
        {
            // The bottom bar keeps the right and bottom edges set for the right bar. Its right
            // edge reaches r.right plus the shadow width, and its bottom edge is lower by the
            // shadow height.
            left = r.left + hSpacing;
            top = r.bottom;

            bar = toRectangle2D(new TwipRect(left, top, right, bottom));
            g.fill(bar);
        }
    }

    /**
     * Returns the fill paint based on the fill style.
     *
     * @return the fill paint
     */
    private Paint getFillPaint()
    {
        // An unknown fill style fails the assert when assertions are on, and otherwise draws no
        // fill.
        switch (properties.getFillStyle())
        {
        case nullFill:
            return null;
        case solid:
            return properties.getBackgroundColour();
        default:
            assert false : "Unknown fill style";
            return null;
        }
    }

    /**
     * Returns the stroke used to draw the specified side.
     *
     * @param line the line style
     * @return the stroke
     */
    private Stroke getBorderStroke(LineStyle line)
    {
        return (line == LineStyle.noLine) ? null : createStroke(line, properties.getLineWidth());
    }

    /**
     * Creates a new Stroke object based on a specified line style and width.
     *
     * @param style the line style
     * @param lineWidth the line width, in Twips
     */
    public static Stroke createStroke(LineStyle style, int lineWidth)
    {
        // A cap of 0 is BasicStroke.CAP_BUTT, so the ends are flat.
        return createStrokeWithCap(style, lineWidth, 0);
    }

    /**
     * Creates a new Stroke object based on a specified line style, width and
     * end cap.
     *
     * @param style the line style
     * @param lineWidth the line width, in Twips
     * @param cap the end cap decoration
     */
    private static Stroke createStrokeWithCap(LineStyle style, int lineWidth, int cap)
    {
        float lineWidthPoints = (float) Twip.TwipsToPoints(lineWidth);
        // miter join with the default miter limit
        int join = BasicStroke.JOIN_MITER;
        int miterLimit = 10;
        float miterLimitFloat = (float) miterLimit;

        switch (style)
        {
        case noLine:
            return null;
        case singleLine:
        case doubleLine:
            return new BasicStroke(lineWidthPoints, cap, join, miterLimitFloat);
        case dashLine:
            // Dashed and dotted strokes use a fixed width of 0.05 points no matter what the line
            // width is. Only single and double strokes use the width converted from twips.
            return new BasicStroke(0.05F, cap, join, miterLimitFloat,
                                   dashPattern, 0.0F);
        case dotLine:
            return new BasicStroke(0.05F, cap, join, miterLimitFloat,
                                   dotPattern, 0.0F);
        default:
            assert false : "Unknown line style";
            return null;
        }

    }

    /**
     * Returns whether the border is a rounded rectangle; if true, the corner
     * ellipse size has a non-zero width and height and all four line styles are
     * the same and visible.
     */
    private boolean isRoundedBox()
    {
        // check for nonzero corner radius
        TwipSize boxArc = properties.getCornerEllipse();
        // A zero or negative width or height for the corner ellipse gives square corners.
        if (boxArc.getWidth() <= 0 || boxArc.getHeight() <= 0)
            return false;

        // check if all line styles same

        LineStyle topStyle = getTopLineStyle();
        boolean allSame = (topStyle == getLeftLineStyle() && topStyle == getRightLineStyle() && topStyle == getBottomLineStyle());

        return allSame && topStyle != LineStyle.noLine;
    }

    /**
     * Returns the left line style based on the values for the left border
     * visibility and the properties.
     *
     * @return the line style
     */
    private LineStyle getLeftLineStyle()
    {
        if (!leftVisible)
        {
            return LineStyle.noLine;
        }
        return properties.getLeftLineStyle();
    }

    /**
     * Returns the right line style based on the values for the right border
     * visibility and border properties.
     *
     * @return the line style
     */
    private LineStyle getRightLineStyle()
    {
        if (!rightVisible)
        {
            return LineStyle.noLine;
        }
        return properties.getRightLineStyle();
    }

    /**
     * Returns the top line style based on the values for the top border
     * visibility and border properties.
     *
     * @return the line style
     */
    private LineStyle getTopLineStyle()
    {
        if (!topVisible)
        {
            return LineStyle.noLine;
        }
        return properties.getTopLineStyle();
    }

    /**
     * Returns the bottom line style based on the values for the bottom border
     * visibility and border properties.
     *
     * @return the line style
     */
    private LineStyle getBottomLineStyle()
    {
        if (!bottomVisible)
        {
            return LineStyle.noLine;
        }
        return properties.getBottomLineStyle();
    }

    /**
     * Checks whether the border has a uniform line style on all 4 sides.
     *
     * @return is uniform style?
     */
    private boolean hasUniformStyle()
    {
        LineStyle style = getLeftLineStyle();
        return (style == getRightLineStyle() && style == getTopLineStyle()
                && style == getBottomLineStyle());
    }

    /**
     * Returns the rectangular of the bounds, before adjusting it for border,
     * line width, line gap values.
     *
     * @see #getContentRect
     */
    public TwipRect getBounds()
    {
        return bounds;
    }

    /**
     * Returns the rectangular where an object is drawn, taking into account the
     * line gap value of the sides that have a border.
     */
    public TwipRect getContentRect()
    {
        TwipRect rect = getBounds();
        if (!properties.getPadContentRect())
        {
            // nothing to do, just return bounds if not padding
            return rect;
        }

        int lineGap = properties.getLineGap();

        int l = rect.getLeft();
        int t = rect.getTop();
        int r = rect.getRight();
        int b = rect.getBottom();

        switch (properties.getDrawingType())
        {
        case outside:
            // from page origin, top-left and move outwards
            if (getLeftLineStyle() != LineStyle.noLine)
                l -= lineGap;
            if (getTopLineStyle() != LineStyle.noLine)
                t -= lineGap;
            // special case: when a drop shadow exist, we
            // always want to pad the content, regardless of border lines.
            if (getRightLineStyle() != LineStyle.noLine || properties.isDropShadow())
                r += lineGap;
            if (getBottomLineStyle() != LineStyle.noLine || properties.isDropShadow())
                b += lineGap;
            break;

        case inside:
            // from page origin, top-left and move inwards
            if (getLeftLineStyle() != LineStyle.noLine)
                l += lineGap;
            if (getTopLineStyle() != LineStyle.noLine)
                t += lineGap;
            // special case: when a drop shadow exist, we
            // always want to pad the content, regardless of border lines.
            if (getRightLineStyle() != LineStyle.noLine || properties.isDropShadow())
                r -= lineGap;
            if (getBottomLineStyle() != LineStyle.noLine || properties.isDropShadow())
                b -= lineGap;
            break;

        // The line drawing type returns the bounds with no gap.
        case line:
            // for lines, the object rect is used as is.
            return rect;
        default:
            break;
        }

        return new TwipRect(l, t, r, b);
    }

}
