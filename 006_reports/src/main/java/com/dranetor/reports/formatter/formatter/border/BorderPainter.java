package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportDefinition;
import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.LineStyle;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentProperties.LineAlignment;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

/**
 * This class draws the background, edges, and line borders for graphics in the report output.
 **/
public class BorderPainter
{

    /**
     * Dash arrays list on and off lengths in the stroke's user space: 2 on, 2 off for dots.
     */
    private static final float[] DOT_PATTERN =
        { 2, 2 };

    /**
     * 10 on, 5 off for dashes.
     */
    private static final float[] DASH_PATTERN =
        { 10, 5 };

    /**
     * The first pass of every line uses INNER_LINE_STYLE, which is OUTSIDE. For a double line,
     * sideLine and cellRect push that pass out by twice the line width, and lineOffset extends
     * only that pass. The second pass, OUTER_LINE_STYLE (INSIDE), sits on the bounds.
     */
    private static final LineAlignment OUTER_LINE_STYLE = LineAlignment.INSIDE;
    private static final LineAlignment INNER_LINE_STYLE = LineAlignment.OUTSIDE;
    private static final LineAlignment SHADOW_LINE_STYLE = LineAlignment.LINE;

    /**
     * These are the side indices used in every switch, clockwise from the top. A value outside 0-3
     * matches no case and leaves zero coordinates.
     */
    private static final int SIDE_TOP = 0;
    private static final int SIDE_RIGHT = 1;
    private static final int SIDE_BOTTOM = 2;
    private static final int SIDE_LEFT = 3;

    // A buffer for creating new affine transforms
    private double matrixBuffer[] = new double[6];

    // The border/background definition
    private final AdornmentProperties definition;

    // The unadjusted bounds of the content area
    private final TwipRect baseBounds;
    /**
     * Each flag gates one style accessor: drawLeft gates bottomStyle() and drawBottom gates
     * leftStyle(). Turning a flag off therefore also changes padding, round corners, corner
     * extensions and the shadow strips.
     */
    private boolean drawTop = true;
    private boolean drawBottom = true;
    private boolean drawLeft = true;
    private boolean drawRight = true;

    /**
     * Constructor.
     */
    public BorderPainter(AdornmentProperties definition, TwipSize contentSize)
    {
        this.definition = definition;
        this.baseBounds = new TwipRect(TwipPoint.ZERO_POSITION, contentSize);

        // A null definition is rejected here, so later methods read it without checking.
        if(this.definition == null || this.baseBounds == null)
        {
            throw new NullPointerException();
        }
    }

    /**
     * Sets the drawTop setting. If this is false there will be no top line.
     */
    public void setDrawTop(boolean drawTop)
    {
        this.drawTop = drawTop;
    }

    /**
     * Sets the drawBottom setting. If this is false there will be no bottom line.
     */
    public void setDrawBottom(boolean drawBottom)
    {
        this.drawBottom = drawBottom;
    }

    /**
     * Sets the drawLeft setting. If this is false there will be no left line.
     */
    public void setDrawLeft(boolean drawLeft)
    {
        this.drawLeft = drawLeft;
    }

    /**
     * Sets the drawRight setting. If this is false there will be no right line.
     */
    public void setDrawRight(boolean drawRight)
    {
        this.drawRight = drawRight;
    }

    /**
     * Draws all borders to the graphics. The current transform is used to
     * decide which pixels get filled.
     **/
    public void drawBorder(Graphics2D graphics) throws FormatException
    {
        // Drawing changes the graphics' paint and stroke. Both are restored even if drawing
        // throws, and the transform is restored by drawWithOffset itself.
        Paint savedPaint = graphics.getPaint();
        Stroke savedStroke = graphics.getStroke();
        try
        {
            drawBorderLines(graphics);
        }
        finally
        {
            graphics.setPaint(savedPaint);
            graphics.setStroke(savedStroke);
        }
    }

    /**
     * Fills in the background and edges, but does not draw any borders.
     **/
    public void fillAndDrawEdges(Graphics2D graphics) throws FormatException
    {
        Paint savedPaint = graphics.getPaint();
        Stroke savedStroke = graphics.getStroke();
        try
        {
            fillBackground(graphics);
            fillEdges(graphics);
        }
        finally
        {
            graphics.setPaint(savedPaint);
            graphics.setStroke(savedStroke);
        }
    }

    /**
     * Fills the background, draws all borders and fills the edges. The current
     * transform is used to decide which pixels get filled.
     **/
    public void drawAll(Graphics2D graphics) throws FormatException
    {
        Paint savedPaint = graphics.getPaint();
        Stroke savedStroke = graphics.getStroke();
        try
        {
            // The order is fixed: the background first, then the lines over it, then the shadow
            // strips last.
            fillBackground(graphics);
            drawBorderLines(graphics);
            fillEdges(graphics);
        }
        finally
        {
            graphics.setPaint(savedPaint);
            graphics.setStroke(savedStroke);
        }
    }

    /**
     * Fill the background area (as defined by the adjusted bounds rectangle), if any.
     */
    private void fillBackground(Graphics2D graphics)
    {
        // Create the paint needed to fill the area, if any
        Paint paint = this.fillPaint();
        // If there's no paint, there's nothing to do
        if(paint != null)
        {
            // Get the bounds that will be filled
            TwipRect fillBounds = this.getAdjustedBounds();
            RectangularShape shape = null;

            if(this.hasRoundCorners())
            {
                // Create a rounded rectangle to fill
                TwipSize corner = this.definition.getCornerEllipse();
                shape = new RoundRectangle2D.Double(ReportDefinition.toDouble(fillBounds.getLeft()),
                                                    ReportDefinition.toDouble(fillBounds.getTop()),
                                                    ReportDefinition.toDouble(fillBounds.getWidth()),
                                                    ReportDefinition.toDouble(fillBounds.getHeight()),
                                                    ReportDefinition.toDouble(corner.getWidth()),
                                                    ReportDefinition.toDouble(corner.getHeight()));
            }
            else
            {
                // Create a rectangle to fill
                shape = new Rectangle2D.Double(ReportDefinition.toDouble(fillBounds.getLeft()),
                                               ReportDefinition.toDouble(fillBounds.getTop()),
                                               ReportDefinition.toDouble(fillBounds.getWidth()),
                                               ReportDefinition.toDouble(fillBounds.getHeight()));

            }
            if(shape != null)
            {
                // Fill the resulting rectangle
                graphics.setPaint(paint);
                graphics.fill(shape);
            }
        }
    }

    /**
     * Draw the lines around the area. Round corners and matching sides are drawn
     * as one shape; otherwise each side is drawn on its own.
     */
    private void drawBorderLines(Graphics2D graphics)
    {
        // Set the foreground color
        Color lineColor = this.definition.getForegroundColour();
        // With no foreground colour, no lines are drawn at all, including round corners.
        if(lineColor == null)
        {
            // If the line color is null, there's nothing to do
            return;
        }
        else
        {
            graphics.setPaint(lineColor);
        }

        // Get the line thickness from the definition
        int lineWidth = this.definition.getLineWidth();

        // The round rectangle is drawn at origin 0, 0 with the base width and height, not the
        // adjusted bounds. It uses the top style's stroke and is drawn without the quarter-unit
        // shift.
        if(this.hasRoundCorners())
        {
            // Create a Stroke object representing the line dash behavior
            Stroke shapeStroke = this.strokeFor(this.topStyle());
            if(shapeStroke != null)
            {
                // Get the bounds for the line rect
                TwipRect bounds = this.getBaseBounds();

                // Draw a round rectangle per the specs in the definition
                TwipSize corner = this.definition.getCornerEllipse();
                Shape shape = new RoundRectangle2D.Double(0, 0, ReportDefinition.toDouble(bounds.getWidth()),
                                                          ReportDefinition.toDouble(bounds.getHeight()),
                                                          ReportDefinition.toDouble(corner.getWidth()),
                                                          ReportDefinition.toDouble(corner.getHeight()));

                graphics.setStroke(shapeStroke);
                graphics.draw(shape);
            }
        }
        else if(this.allSidesSame())
        {
            // Create a Stroke object representing the line dash behavior
            Stroke shapeStroke = this.strokeFor(this.topStyle());
            if(shapeStroke != null)
            {
                // Draw a rectangle per the specs in the definition
                boolean doubleLine = this.topStyle() == LineStyle.doubleLine;
                Shape shape = this.cellRect(INNER_LINE_STYLE, doubleLine);
                this.drawWithOffset(graphics, shape, shapeStroke);

                // Draw the second side of double lines
                if(doubleLine)
                {
                    shape = this.cellRect(OUTER_LINE_STYLE, doubleLine);
                    this.drawWithOffset(graphics, shape, shapeStroke);
                }
            }
        }
        else
        {
            // Each call pairs a style accessor with a side constant. Geometry, corner checks and
            // extensions all key off the constant, so changing a pairing moves where that style is
            // drawn.
            this.drawSideLine(graphics, this.topStyle(), SIDE_TOP);
            this.drawSideLine(graphics, this.rightStyle(), SIDE_LEFT);
            this.drawSideLine(graphics, this.leftStyle(), SIDE_RIGHT);
            this.drawSideLine(graphics, this.bottomStyle(), SIDE_BOTTOM);
        }

        return;
    }

    /**
     * The line drawing for each side is mostly the same. This is a factoring-out of
     * the majority of the duplicate code for each side.
     */
    private void drawSideLine(Graphics2D graphics, LineStyle lineType, int side)
    {
        // Get the stroke needed to draw the line
        Stroke shapeStroke = this.strokeFor(lineType);
        if(shapeStroke != null)
        {
            // Draw a line per the specs in the definition
            boolean doubleLine = lineType == LineStyle.doubleLine;
            Line2D shape = this.sideLine(INNER_LINE_STYLE, side, doubleLine);
            this.drawWithOffset(graphics, shape, shapeStroke);
            this.drawLineEnds(graphics, shape, side, lineType);

            // Draw the second side of double lines
            if(doubleLine)
            {
                drawWithOffset(graphics, this.sideLine(OUTER_LINE_STYLE, side, doubleLine), shapeStroke);
            }
        }
    }

    /**
     * Draws a one-unit square-capped segment at the start of the given side's line,
     * if the side meeting it at that corner has a line.
     */
    private void drawLineEnds(Graphics2D graphics, Line2D lineShape, int side, LineStyle lineType)
    {
        double endX = 0.0;
        double endY = 0.0;

        // Return if there's no line at this corner
        if(! this.hasSideLine(side))
        {
            return;
        }

        // The corner segment uses the same dash pattern as the line but square caps, unlike the
        // BUTT caps strokeFor gives the line itself.
        Stroke lineStroke = BorderPainter.createStroke(lineType, this.definition.getLineWidth(), BasicStroke.CAP_SQUARE);

        // The extra segment runs one unit from the line's start along its direction. With
        // CAP_SQUARE each end also reaches out by half the stroke width, which fills the corner
        // where two separately drawn sides meet.
        switch (side)
        {
            case SIDE_TOP:
                endX = lineShape.getX1() + 1;
                endY = lineShape.getY1();
                break;
            case SIDE_RIGHT:
                endX = lineShape.getX1() - 1;
                endY = lineShape.getY1();
                break;
            case SIDE_BOTTOM:
                endX = lineShape.getX1();
                endY = lineShape.getY1() - 1;
                break;
            case SIDE_LEFT:
                endX = lineShape.getX1();
                endY = lineShape.getY1() + 1;
                break;
        }

        this.drawWithOffset(graphics, new Line2D.Double(lineShape.getX1(), lineShape.getY1(), endX, endY), lineStroke);
    }

    /**
     * For a given side, return "true" if the side meeting the start of that side's
     * line has a line.
     * @param side The side you want to check.
     * @return Returns Boolean "true" if there's a line at the start corner, "false" otherwise.
     */
    private boolean hasSideLine(int side)
    {
        boolean hasLine = false;

        // The style checked here is the one whose line meets the start corner of the given side.
        // For SIDE_TOP that is bottomStyle(), which returns the definition's left line style.
        switch (side)
        {
            case SIDE_TOP:
                hasLine = ! this.bottomStyle().isNone();
                break;
            case SIDE_RIGHT:
                hasLine = ! this.rightStyle().isNone();
                break;
            case SIDE_BOTTOM:
                hasLine = ! this.leftStyle().isNone();
                break;
            case SIDE_LEFT:
                hasLine = ! this.topStyle().isNone();
                break;
        }

        return hasLine;
    }

    /**
     * Support routine for displaying line values for debugging purposes.
     *
     * @param shape
     *            The line to print
     * @param xform
     *            The transform to apply before printing
     */

    @SuppressWarnings("unused")
    private void printLine(Line2D shape, AffineTransform xform)
    {
        // Get the actual line points that will be drawn from the shape
        Point2D startPoint = shape.getP1();
        Point2D endPoint = shape.getP2();

        // Transform the line points to points on the graphics that
        // will be directly drawn
        Point2D xformPoint = new Point2D.Double();
        xform.transform(startPoint, xformPoint);
        System.out.print(xformPoint.getX() + " " + xformPoint.getY() + " : ");
        xform.transform(endPoint, xformPoint);
        System.out.println(xformPoint.getX() + " " + xformPoint.getY());
    }

    /**
     * Generates the line corresponding to the side indicated.
     *
     * @param side
     *            The side to generate a shape for
     * @return Returns the line corresponding to the given side
     */
    private Line2D sideLine(LineAlignment lineStyle, int side, boolean isDouble)
    {
        TwipRect bounds = this.getAdjustedBounds();
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;

        int offset = 0;
        int lineWidth = this.definition.getLineWidth();
        // With lineWidth 20, lineDelta is 60, so lineOffset extends by 60 - 20 = 40. A double
        // first pass also sits 2 * 20 = 40 out, so the extension reaches exactly to the offset
        // line of a double neighbour.
        int lineDelta = lineWidth * 3;

        if(isDouble && lineStyle == LineAlignment.OUTSIDE)
        {
            // Move the line outward by twice the line width
            offset = lineWidth * 2;
        }

        // Extend the start and end of the line past adjoining double lines
        int transposeDelta = this.lineOffset(lineStyle, side, true, lineWidth, lineDelta);

        int endDelta = this.lineOffset(lineStyle, side, false, lineWidth, lineDelta);

        // The start and end points run clockwise. Top goes left to right, SIDE_RIGHT right to left
        // along the bottom, SIDE_BOTTOM bottom to top along the left, and SIDE_LEFT top to bottom
        // along the right. drawLineEnds and hasSideLine rely on this start corner.
        switch (side)
        {
            case SIDE_TOP:
                startX = bounds.getLeft() - transposeDelta;
                startY = bounds.getTop() - offset;
                endX = bounds.getRight() + endDelta;
                endY = bounds.getTop() - offset;
                break;
            case SIDE_RIGHT:
                startX = bounds.getRight() + transposeDelta;
                startY = bounds.getBottom() + offset;
                endX = bounds.getLeft() - endDelta;
                endY = bounds.getBottom() + offset;
                break;
            case SIDE_BOTTOM:
                startX = bounds.getLeft() - offset;
                startY = bounds.getBottom() + transposeDelta;
                endX = bounds.getLeft() - offset;
                endY = bounds.getTop() - endDelta;
                break;
            case SIDE_LEFT:
                startX = bounds.getRight() + offset;
                startY = bounds.getTop() - transposeDelta;
                endX = bounds.getRight() + offset;
                endY = bounds.getBottom() + endDelta;
                break;
        }

        return new Line2D.Double(ReportDefinition.toDouble(startX), ReportDefinition.toDouble(startY),
                                 ReportDefinition.toDouble(endX), ReportDefinition.toDouble(endY));
    }

    /**
     * Calculates how far a line on the given side reaches past a corner. Only
     * the inner alignment is extended, and only where the side meeting that corner
     * has a double line.
     * @param lineStyle The alignment style you're interested in.
     * @param side The side you're interested in.
     * @param isDouble "true" for the start of the line, "false" for its end.
     * @return the offset for the indicated parameters.
     */
    private int lineOffset(LineAlignment lineStyle, int side, boolean isDouble, int singleOffset, int doubleOffset)
    {
        int offset = 0;
        // Only the first pass, compared against INNER_LINE_STYLE, is ever extended. Any other
        // alignment returns 0, so the second line of a double border stops at the corners.
        if(lineStyle == INNER_LINE_STYLE)
        {
            switch (side)
            {
                case SIDE_TOP:
                    if(isDouble)
                    {
                        offset = BorderPainter.styleOffset(this.bottomStyle(), 0, doubleOffset - singleOffset);
                    }
                    else
                    {
                        offset = BorderPainter.styleOffset(this.rightStyle(), 0, doubleOffset - singleOffset);
                    }
                    break;
                case SIDE_RIGHT:
                    if(isDouble)
                    {
                        offset = BorderPainter.styleOffset(this.rightStyle(), 0, doubleOffset - singleOffset);
                    }
                    else
                    {
                        offset = BorderPainter.styleOffset(this.bottomStyle(), 0, doubleOffset - singleOffset);
                    }
                    break;
                case SIDE_BOTTOM:
                    if(isDouble)
                    {
                        offset = BorderPainter.styleOffset(this.leftStyle(), 0, doubleOffset - singleOffset);
                    }
                    else
                    {
                        offset = BorderPainter.styleOffset(this.topStyle(), 0, doubleOffset - singleOffset);
                    }
                    break;
                case SIDE_LEFT:
                    if(isDouble)
                    {
                        offset = BorderPainter.styleOffset(this.topStyle(), 0, doubleOffset - singleOffset);
                    }
                    else
                    {
                        offset = BorderPainter.styleOffset(this.leftStyle(), 0, doubleOffset - singleOffset);
                    }
                    break;
            }

        }

        return offset;
    }

    /**
     * Generates a rectangle corresponding to the bounds for the current border.
     */
    private Shape cellRect(LineAlignment lineStyle, boolean isDouble)
    {
        int offset = 0;
        TwipRect bounds = this.getAdjustedBounds();
        if(isDouble && lineStyle == LineAlignment.OUTSIDE)
        {
            // Grow the rectangle by twice the line width on each side
            offset = this.definition.getLineWidth() * 2;
            // With lineWidth 20 and bounds (0, 0, 1000 x 500), the second double rectangle is
            // (-40, -40, 1080 x 580). It grows by 2 * 20 on every side.
            return new Rectangle2D.Double(ReportDefinition.toDouble(bounds.left - offset), ReportDefinition
                                                                                                           .toDouble(bounds.top
                                                                                                                                - offset),
                                          ReportDefinition.toDouble(bounds.getWidth() + 2 * offset), ReportDefinition
                          .toDouble(bounds.getHeight() + 2 * offset));
        }
        else
        {
            return new Rectangle2D.Double(ReportDefinition.toDouble(bounds.left), ReportDefinition.toDouble(bounds.top),
                                          ReportDefinition.toDouble(bounds.getWidth()), ReportDefinition
                          .toDouble(bounds.getHeight()));
        }
    }

    /**
     * Fills the drop shadow along the right and bottom edges, if the definition
     * has a drop shadow.
     */
    private void fillEdges(Graphics2D graphics)
    {
        if(! this.definition.isDropShadow())
        {
            // No drop shadow, nothing to fill
            return;
        }

        // Set the foreground color
        Color lineColor = this.definition.getForegroundColour();
        if(lineColor == null)
        {
            // If the line color is null, there's nothing to do
            return;
        }
        else
        {
            graphics.setPaint(lineColor);
        }

        // Get the shadow displacement wanted for the shadow sides and bottom
        int displacementX = this.definition.getDropShadowWidth();
        int displacementY = this.definition.getDropShadowHeight();

        int outerLeft;
        int outerRight;
        int innerTop;
        int innerBottom;

        // Example with bounds (0, 0, 1000, 500), displacementX 50, displacementY 30, and top and
        // bottom drawn. The right strip is x 1000-1050, y 30-530. The bottom strip is x 50-1050, y
        // 500-530.
        TwipRect bounds = this.getAdjustedBounds();
        outerLeft = bounds.right;
        outerRight = outerLeft + displacementX;
        innerTop = bounds.top;
        // The right strip starts lower only when the top line is drawn. When drawBottom is false
        // it ends at bounds.bottom, and no bottom strip is filled.
        if(this.drawTop)
        {
            innerTop += displacementY;
        }
        innerBottom = bounds.bottom;
        if(this.drawBottom)
        {
            innerBottom += displacementY;
        }

        Shape shape = null;

        // Fill the vertical shadow strip beside the right edge
        if(this.drawRight)
        {
            shape = new Rectangle2D.Double(ReportDefinition.toDouble(outerLeft), ReportDefinition.toDouble(innerTop),
                                           ReportDefinition.toDouble(outerRight - outerLeft), ReportDefinition
                          .toDouble(innerBottom - innerTop));
            graphics.fill(shape);
        }

        // Fill the horizontal shadow strip below the bottom edge
        if(this.drawBottom)
        {
            outerLeft = bounds.left + displacementX;
            // Here innerBottom is bottom + displacementY, because drawBottom is true in this
            // branch. The strip height is therefore exactly displacementY.
            innerTop = bounds.bottom;
            shape = new Rectangle2D.Double(ReportDefinition.toDouble(outerLeft), ReportDefinition.toDouble(innerTop),
                                           ReportDefinition.toDouble(outerRight - outerLeft), ReportDefinition
                          .toDouble(innerBottom - innerTop));
            graphics.fill(shape);
        }
        return;
    }

    /**
     * Factory routine for paint objects for drawing filled areas.
     *
     * @return Returns the paint object, or null if nothing is painted
     */
    private Paint fillPaint()
    {
        Paint rv = null;
        // Code 0 paints nothing and 1 paints the back colour. A null back colour also means
        // nothing is filled. Other codes go to Assertions.check and leave rv null.
        switch (this.definition.getFillStyle().getCode())
        {
            case 0:
                // Transparent - nothing is painted
                break;
            case 1:
                // Solid fill with the background colour
                rv = this.definition.getBackgroundColour();
                break;
            default:
                CrystalAssert.check(false, "Unknown fill style");
        }
        return rv;
    }

    /**
     * For a given line definition, return a stroke object.
     */
    private Stroke strokeFor(LineStyle lineStyle)
    {
        return BorderPainter.createStroke(lineStyle, this.definition.getLineWidth());
    }

    /**
     * Convert the line style to the Stroke object to draw the line with, using
     * BUTT caps.
     *
     * @param lineStyle The line style to return a stroke for.
     * @param width The width of the line in report coordinates.
     * @return the line stroke, or null if the style draws no line.
     */
    public static Stroke createStroke(LineStyle lineStyle, int width)
    {
        return BorderPainter.createStroke(lineStyle, width, BasicStroke.CAP_BUTT);
    }

    /**
     * Convert the line style to the Stroke object to draw the line with. Dashed
     * and dotted strokes are never thinner than MIN_WIDTH.
     *
     * @param lineStyle The line style to return a stroke for.
     * @param width The width of the line in report coordinates.
     * @param capStyle The cap used for the each end of the line segments.
     * @return the line stroke, or null if the style draws no line.
     */
    public static Stroke createStroke(LineStyle lineStyle, int width, int capStyle)
    {
        // Only dashed and dotted strokes are clamped. A solid stroke may have width 0, which
        // BasicStroke draws as the thinnest line the device can show.
        final float MIN_WIDTH = 0.05f;
        final float STROKE_OVERHANG_LIMIT = 10;
        // Used as the dash phase, so every pattern starts with an "on" segment at the line's
        // start.
        int mockDecimal = 0;
        float strokeWidth = (float)ReportDefinition.toDouble(width);

        Stroke rv = null;
        // Codes 1 and 2 give a solid stroke, 3 dashes, and 4 dots. Codes 0 and 6 give null, which
        // callers treat as no line. Other codes go to Assertions.check and leave rv null.
        switch (lineStyle.getCode())
        {
            case 1:
            case 2:
                // Solid stroke
                rv = new BasicStroke(strokeWidth, capStyle, BasicStroke.JOIN_MITER, STROKE_OVERHANG_LIMIT);
                break;

            case 3:
                // Clamp to the minimum width
                if(strokeWidth < MIN_WIDTH)
                {
                    strokeWidth = MIN_WIDTH;
                }
                // Create a stroke with the given dash pattern
                rv = new BasicStroke(strokeWidth, capStyle, BasicStroke.JOIN_MITER, STROKE_OVERHANG_LIMIT,
                                     BorderPainter.DASH_PATTERN, mockDecimal);
                break;

            case 4:
                // Clamp to the minimum width
                if(strokeWidth < MIN_WIDTH)
                {
                    strokeWidth = MIN_WIDTH;
                }
                // Create a stroke with the dotted pattern
                rv = new BasicStroke(strokeWidth, capStyle, BasicStroke.JOIN_MITER, STROKE_OVERHANG_LIMIT,
                                     BorderPainter.DOT_PATTERN, mockDecimal);
                break;

            case 0:
            case 6:
                // No line; return "null" below
                break;

            default:
                CrystalAssert.check(false, "Unknown line style");
        }

        return rv;
    }

    /**
     * Determines whether the border is drawn with round corners. This needs a
     * corner ellipse and the same line style on all four sides.
     *
     * @return Returns "true" if and only if the border is drawn with round corners.
     */
    private boolean hasRoundCorners()
    {
        boolean rv = false;
        LineStyle lineStyle;
        TwipSize corner;

        corner = this.definition.getCornerEllipse();
        // A zero or negative width or height of the corner ellipse means square corners, whatever
        // the line styles.
        if(corner.getWidth() <= 0 || corner.getHeight() <= 0)
        {
            // We don't have round corners at all
            return false;
        }

        lineStyle = this.topStyle();
        // Turning any side off makes its accessor return NONE. Unless all four are off, the styles
        // then differ and the corners are square.
        if(lineStyle == this.bottomStyle() && lineStyle == this.rightStyle() && lineStyle == this.leftStyle())
        {
            // All four sides match; round corners are used unless the style is DOUBLE
            if(lineStyle != LineStyle.doubleLine)
            {
                rv = true;
            }
        }

        return rv;
    }

    /**
     * Answer the left line style. If the left line has been turned off, NONE is
     * returned; otherwise the left line style of the definition is returned.
     *
     * @return The style of the left border line.
     */
    private LineStyle bottomStyle()
    {
        // NONE is returned while drawLeft is false; otherwise the definition's left line style.
        LineStyle lineStyle = LineStyle.noLine;
        // Check the draw variable for this line; if the view has set this to FALSE,
        // the line won't be drawn.
        if(! this.drawLeft)
        {
            return lineStyle;
        }
        lineStyle = this.definition.getLeftLineStyle();

        return lineStyle;
    }

    /**
     * Answer the right line style. If the right line has been turned off, NONE is
     * returned; otherwise the right line style of the definition is returned.
     *
     * @return The style of the right border line.
     */
    private LineStyle rightStyle()
    {
        LineStyle lineStyle = LineStyle.noLine;
        // Check the draw variable for this line; if the view has set this to FALSE,
        // the line won't be drawn.
        if(! this.drawRight)
        {
            return lineStyle;
        }
        lineStyle = this.definition.getRightLineStyle();

        return lineStyle;
    }

    /**
     * Answer the top line style. If the top line has been turned off, NONE is
     * returned; otherwise the top line style of the definition is returned.
     *
     * @return The style of the top border line.
     */
    private LineStyle topStyle()
    {
        LineStyle lineStyle = LineStyle.noLine;
        // Check the draw variable for this line; if the view has set this to FALSE,
        // the line won't be drawn.
        if(! this.drawTop)
        {
            return lineStyle;
        }
        lineStyle = this.definition.getTopLineStyle();

        return lineStyle;
    }

    /**
     * Answer the bottom line style. If the bottom line has been turned off, NONE is
     * returned; otherwise the bottom line style of the definition is returned.
     *
     * @return The style of the bottom border line.
     */
    private LineStyle leftStyle()
    {
        // NONE is returned while drawBottom is false; otherwise the definition's bottom line
        // style.
        LineStyle lineStyle = LineStyle.noLine;
        // Check the draw variable for this line; if the view has set this to FALSE,
        // the line won't be drawn.
        if(! this.drawBottom)
        {
            return lineStyle;
        }
        lineStyle = this.definition.getBottomLineStyle();

        return lineStyle;
    }

    /**
     * Test the line styles of all four sides to see if all sides have the same style.
     * A side that has been turned off counts as NONE.
     *
     * @return Returns "true" if all the line styles are the same.
     */
    private boolean allSidesSame()
    {
        boolean rv = false;

        // Sides turned off through the setters count as NONE, so four turned-off sides also
        // compare as the same.
        LineStyle lineStyle = this.bottomStyle();

        if(lineStyle == this.rightStyle() && lineStyle == this.topStyle() && lineStyle == this.leftStyle())
        {
            rv = true;
        }

        return rv;
    }

    /**
     * Returns the base bounds as a rectangle.
     *
     * @return A rectangle representing the base bounds
     */
    public TwipRect getBaseBounds()
    {
        return this.baseBounds;
    }

    /**
     * Returns the bounds to fill, as a rectangle.
     *
     * @return A TwipRect object representing the bounds to fill
     */
    public TwipRect getAdjustedBounds()
    {
        // Get the standard bounds for the area
        final TwipRect stdBounds = this.getBaseBounds();

        if(! this.definition.getPadContentRect())
        {
            return stdBounds;
        }

        // We modify the bounds by the padding offset
        int pad = 15 + this.definition.getLineGap();

        // Get the bounds to modify
        int left = stdBounds.getLeft();
        int top = stdBounds.getTop();
        int right = stdBounds.getRight();
        int bottom = stdBounds.getBottom();

        // Code 0 grows the bounds, 1 shrinks them, and 2 returns the base bounds unchanged. Any
        // other code builds new TwipRect with the base values.
        switch (this.definition.getDrawingType().getCode())
        {
            case 0:
                // Grow the bounds on each side that has a line; the right and
                // bottom also grow for a drop shadow.
                if(! this.bottomStyle().isNone())
                {
                    left -= pad;
                }

                if(! this.topStyle().isNone())
                {
                    top -= pad;
                }

                // A drop shadow moves the right and bottom edges even when those sides have no
                // line.
                if(! this.rightStyle().isNone() || this.definition.isDropShadow())
                {
                    right += pad;
                }

                if(! this.leftStyle().isNone() || this.definition.isDropShadow())
                {
                    bottom += pad;
                }

                break;

            case 1:
                // Shrink the bounds on each side that has a line; the right and
                // bottom also shrink for a drop shadow.
                if(! this.bottomStyle().isNone())
                {
                    left += pad;
                }

                if(! this.topStyle().isNone())
                {
                    top += pad;
                }

                if(! this.rightStyle().isNone() || this.definition.isDropShadow())
                {
                    right -= pad;
                }

                if(! this.leftStyle().isNone() || this.definition.isDropShadow())
                {
                    bottom -= pad;
                }

                break;

            case 2:
                return stdBounds;

            default:
                break;
        }

        TwipRect rv = new TwipRect(left, top, right, bottom);
        return rv;
    }

    /**
     * Zero for NONE; the "other" value for DOUBLE; the "none" value otherwise.
     *
     * @return The appropriate offset for the line type.
     */
    private static int styleOffset(LineStyle lineStyle, int none, int other)
    {
        // A NONE neighbour gives 0 and DOUBLE gives other. Every other style gives the none
        // argument, which all callers pass as 0.
        if(lineStyle.isNone())
        {
            return 0;
        }
        else
        {
            return (lineStyle == LineStyle.doubleLine) ? other : none;
        }
    }

    /**
     * Draws the shape with the given stroke, with the device translation shifted
     * by -0.25 in both directions.
     */
    private void drawWithOffset(Graphics2D g, Shape s, Stroke stroke)
    {
        // The shift is applied in device space: getMatrix fills matrixBuffer as m00, m10, m01,
        // m11, m02, m12, so entries 4 and 5 are the translation. Moving them by -0.25 shifts the
        // drawing a quarter device unit up and left, whatever the scale is.
        double SHIFT_OFFSET = -0.25;

        AffineTransform xform = g.getTransform();
        xform.getMatrix(this.matrixBuffer);
        this.matrixBuffer[4] += SHIFT_OFFSET;
        this.matrixBuffer[5] += SHIFT_OFFSET;
        g.setStroke(stroke);
        g.setTransform(new AffineTransform(this.matrixBuffer));
        g.draw(s);
        // Only the transform is put back here. The stroke set above stays on the graphics until
        // the public entry points restore it in their finally blocks.
        g.setTransform(xform);
        return;
    }
}
