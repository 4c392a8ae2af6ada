package com.dranetor.reports.formatter.formatter.drawing;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentProperties.DrawingType;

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
import java.awt.geom.RoundRectangle2D;

/**
 * Draws the border, background fill and drop shadow of an object.
 */
public class BorderRenderer
{
	/**
	 * The dash patterns are on/off lengths in user units: 2 on and 2 off for dotted, 10 on and 5
	 * off for dashed.
	 */
	private static final float[] DOTTED_DASH = {2, 2};
	private static final float[] DASHED = {10, 5};

	/**
	 * With these values the first line of a double border (innerEdge) is pushed out by twice the
	 * line width, and the second (outerEdge) sits on the bounds.
	 */
	private static final DrawingType outerEdge = DrawingType.INSIDE;
	private static final DrawingType innerEdge = DrawingType.OUTSIDE;
	private static final DrawingType defaultEdge = DrawingType.LINE;

	/** Final "constants" */
	private static final int TOP = 0, BOTTOM = 1, LEFT = 2, RIGHT = 3;

	/**
	 * This scratch matrix is reused by drawTransformed, so one instance must not draw on two
	 * threads at once.
	 */
	private double[] matrixBuffer = new double[6];

	private final AdornmentProperties style;
	private final TwipRect bounds;
	private boolean drawTop = true;
	private boolean drawBottom = true;
	private boolean drawRight = true;
	private boolean drawLeft = true;

	/**
	 * Creates a new BorderRenderer for the given AdornmentProperties and size.
	 *
	 * @param style the style of the lines
	 * @param size the size to draw, with the outside edge on the size.
	 *
	 * @throws NullPointerException if any parameters are null
	 */
	public BorderRenderer(AdornmentProperties style, TwipSize size)
	{
		this.style = style;
		this.bounds = new TwipRect(ScreenPoint.ORIGIN, size);
		if (this.style == null || this.bounds == null)
		{
			throw new NullPointerException();
		}
	}

	/**
	 * A side switched off reads as LineStyle.currentValue in every style lookup, including
	 * padding, corners and sameness tests.
	 */
	public void setDrawTop(boolean b)
	{
		this.drawTop = b;
	}

	public void setDrawBottom(boolean b)
	{
		this.drawBottom = b;
	}

	public void setDrawRight(boolean b)
	{
		this.drawRight = b;
	}
	public void setDrawLeft(boolean b)
	{
		this.drawLeft = b;
	}

	/**
	 * Draws the border for this rect. The paint and stroke are restored before
	 * returning.
	 *
	 * @param g2 the Graphics2D context
	 */
	public void drawBorder(Graphics2D g2)
			throws FormatterException
	{
		// Paint and stroke are restored in finally even when drawing throws.
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();
		try
		{
			// draw the border lines
			drawOuterBorder(g2);
		}
		finally
		{
			g2.setPaint(paint);
			g2.setStroke(stroke);
		}

	}


	/**
	 * Draws the fill and edges for this rect. The paint and stroke are restored
	 * before returning.
	 *
	 * @param g2 the Graphics2D context
	 */
	public void drawFillAndEdges(Graphics2D g2)
		throws FormatterException
	{
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();
		try
		{
			fillBackground(g2);
			fillEdges(g2);
		}
		finally
		{
			g2.setPaint(paint);
			g2.setStroke(stroke);
		}

	}

	/**
	 * Draws the border, fill and edges for this rect. The paint and stroke are
	 * restored before returning.
	 *
	 * @param g2 the Graphics2D context
	 */
	public void drawAll(Graphics2D g2)
		throws FormatterException
	{
		// The background is filled first so the border lines paint over it, and the shadow edges
		// come last.
		Paint paint = g2.getPaint();
		Stroke stroke = g2.getStroke();
		try
		{
			// fill with background color
			fillBackground(g2);

			// draw the border lines
			drawOuterBorder(g2);

			// draw edge fill
			fillEdges(g2);
		}
		finally
		{
			g2.setPaint(paint);
			g2.setStroke(stroke);
		}
	}

	/**
	 * Fills the background color of the visible rect
	 */
	private void fillBackground(Graphics2D g2)
	{
		// A null paint means no fill style, so nothing is filled.
		Paint paint = fillPaint();
		if (paint != null)
		{
			TwipRect bounds = getAdjustedBounds();

			Shape shapeToFill = null;
			if (this.hasRoundCorners())
			{
				TwipSize corners = this.style.getCornerEllipse();

				shapeToFill = new RoundRectangle2D.Double(
					DimensionUtil.toDouble(bounds.x()),
					DimensionUtil.toDouble(bounds.y()),
					DimensionUtil.toDouble(bounds.width()),
					DimensionUtil.toDouble(bounds.height()),
					DimensionUtil.toDouble(corners.getWidth()),
					DimensionUtil.toDouble(corners.getHeight()));
			}
			else // Not a round rect, but a regular rectangle.
			{
				shapeToFill = new Rectangle2D.Double(
					DimensionUtil.toDouble(bounds.x()),
					DimensionUtil.toDouble(bounds.y()),
					DimensionUtil.toDouble(bounds.width()),
					DimensionUtil.toDouble(bounds.height()));
			}

			if (shapeToFill != null)
			{
				g2.setPaint(paint);
				g2.fill(shapeToFill);
			}
		}
	}

	/**
	 * Draws the outer border of the visible rect
	 */
	private void drawOuterBorder(Graphics2D g2)
	{
		Color foreColor = style.getForegroundColour();
		if (foreColor == null)
		{
			return;
		}
		g2.setPaint(foreColor);
		style.getLineWidth();

		// hasRoundCorners guarantees all four sides share one style, so the top style strokes the
		// whole outline.
		if (this.hasRoundCorners())
		{
			Stroke stroke = strokeFor(topLineStyle());
			if (stroke != null)
			{
				TwipRect bounds = this.getBounds();
				TwipSize corners = this.style.getCornerEllipse();
				RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(
					0.0,
					0.0,
					DimensionUtil.toDouble(bounds.width()),
					DimensionUtil.toDouble(bounds.height()),
					DimensionUtil.toDouble(corners.getWidth()),
					DimensionUtil.toDouble(corners.getHeight()));
				g2.setStroke(stroke);
				g2.draw(roundRect);
			}
		}
		else if (this.allSidesSame())
		{
			Stroke stroke = strokeFor(topLineStyle());
			if (stroke != null)
			{
				boolean hasSecondLine = topLineStyle() == LineStyle.DOUBLE;
				drawTransformed(g2, outerRect(innerEdge, hasSecondLine), stroke);
				if (hasSecondLine)
				{
					drawTransformed(g2, outerRect(outerEdge, hasSecondLine), stroke);
				}
			}
		}
		else
		{
			drawSideLine(g2, topLineStyle(), TOP);
			drawSideLine(g2, leftLineStyle(), RIGHT);
			drawSideLine(g2, bottomLineStyle(), BOTTOM);
			drawSideLine(g2, rightLineStyle(), LEFT);
		}
	}


	/**
	 * The first line is drawn, then its corner cap, then the outer line for DOUBLE. Only the first
	 * line gets a cap.
	 */
	private void drawSideLine(Graphics2D g2, LineStyle lineStyle, int side)
	{
		Stroke stroke = strokeFor(lineStyle);
		if (stroke != null)
		{
			boolean hasSecondLine = lineStyle == LineStyle.DOUBLE;
			Line2D line = sideLine(innerEdge, side, hasSecondLine);
			drawTransformed(g2, line, stroke);
			drawLineCap(g2, line, side, lineStyle);

			if (hasSecondLine)
			{
				drawTransformed(g2, sideLine(outerEdge, side, hasSecondLine), stroke);
			}
		}
	}

	/**
	 * Draws a one unit long, square capped segment at the start of the line
	 * when the neighbouring side has a line, so the corner is closed.
	 */
	private void drawLineCap(Graphics2D g2, Line2D line, int side, LineStyle lineStyle)
	{
		double capX = 0.0;
		double capY = 0.0;
		// There is no cap when the side checked by isSideVisible has no line, so a lone side ends
		// flat.
		if (!isSideVisible(side))
		{
			return;
		}

		// CAP_SQUARE extends half the line width past both ends, which fills the corner square.
		Stroke stroke = createStrokeWithCap(lineStyle, style.getLineWidth(), BasicStroke.CAP_SQUARE);
		switch (side)
		{
			case TOP:
				capX = line.getX1() + 1.0;
				capY = line.getY1();
				break;
			case BOTTOM:
				capX = line.getX1() - 1.0;
				capY = line.getY1();
				break;
			case LEFT:
				capX = line.getX1();
				capY = line.getY1() - 1.0;
				break;
			case RIGHT:
				capX = line.getX1();
				capY = line.getY1() + 1.0;
				break;
			default:
				// do nothing here.
				break;
		}

		// The cap runs one unit from the line's start along its direction, matching the order set
		// in sideLine.
		drawTransformed(g2, new Line2D.Double(line.getX1(), line.getY1(), capX, capY), stroke);
	}

	/**
	 * Top checks right, bottom checks left, left checks bottom and right checks top. An unknown
	 * side gives false.
	 */
	private boolean isSideVisible(int side)
	{
		boolean result = false;
		switch (side)
		{
			case TOP:
				result = !(this.rightLineStyle().isNone());
				break;
			case BOTTOM:
				result = !(this.leftLineStyle().isNone());
				break;
			case LEFT:
				result = !(this.bottomLineStyle().isNone());
				break;
			case RIGHT:
				result = !(this.topLineStyle().isNone());
				break;
			default:
				// do nothing here.
				break;
		}

		return result;
	}

	private void debugPrint(Line2D line, AffineTransform at)
	{
		Point2D pt1 = line.getP1();
		Point2D pt2 = line.getP2();

		Point2D visiblePt = new Point2D.Double();
		at.transform(pt1, visiblePt);
		System.out.print(visiblePt.getX() + " " + visiblePt.getY() + " : ");

		at.transform(pt2, visiblePt);
		System.out.println(visiblePt.getX() + " " + visiblePt.getY());
	}

	/**
	 * Finds the line for the given side of the border.
	 *
	 * @param edge the edge to draw the line on.
	 * @param side the side of the border (TOP, BOTTOM, LEFT or RIGHT)
	 * @param hasSecondLine true if the border is drawn with a double line
	 *
	 * @return the line on the given side.
	 */
	private Line2D sideLine(DrawingType edge, int side, boolean hasSecondLine)
	{
		TwipRect bounds = this.getAdjustedBounds();
		int x1 = 0;
		int y1 = 0;
		int x2 = 0;
		int y2 = 0;
		int lineWidth = style.getLineWidth();
		// For lineWidth 20, padding is 60, a DOUBLE neighbour's inset is 60 - 20 = 40, and
		// xPadding is 40.
		int padding = 3 * lineWidth;

		/**
		 * Account for the possibility of a 2nd line. For the OUTSIDE edge the
		 * line is moved out by twice the line width.
		 */
		int xPadding = 0;
		if (hasSecondLine && edge == DrawingType.OUTSIDE)
		{
			xPadding = lineWidth * 2;
		}

		// The edge rect differs depending on the top or bottom location.
		int padding1 = sideInset(edge, side, true, lineWidth, padding);
		int padding2 = sideInset(edge, side, false, lineWidth, padding);

		// The sides run clockwise: top left to right, right top to bottom, bottom right to left
		// and left bottom to top. drawLineCap depends on this.
		switch (side)
		{
			case TOP:
				x1 = bounds.x() - padding1;
				y1 = bounds.y() - xPadding;
				x2 = bounds.right() + padding2;
				y2 = bounds.y() - xPadding;
				break;
			case BOTTOM:
				x1 = bounds.right() + padding1;
				y1 = bounds.bottom() + xPadding;
				x2 = bounds.x() - padding2;
				y2 = bounds.bottom() + xPadding;
				break;
			case LEFT:
				x1 = bounds.x() - xPadding;
				y1 = bounds.bottom() + padding1;
				x2 = bounds.x() - xPadding;
				y2 = bounds.y() - padding2;
				break;
			case RIGHT:
				x1 = bounds.right() + xPadding;
				y1 = bounds.y() - padding1;
				x2 = bounds.right() + xPadding;
				y2 = bounds.bottom() + padding2;
				break;
			default:
				// do nothing here.
				break;
		}

		return new Line2D.Double(DimensionUtil.toDouble(x1),
								DimensionUtil.toDouble(y1),
								DimensionUtil.toDouble(x2),
								DimensionUtil.toDouble(y2));
	}

	/**
	 * defaultValue true gives the inset at the line's start, and false gives it at the end.
	 */
	private int sideInset(DrawingType edge, int side, boolean defaultValue, int lineWidth, int padding)
	{
		int returnValue = 0;

		// The edge rect differs depending on the top or bottom location.
		if (edge == innerEdge)
		{
			switch (side)
			{
				case TOP:
					returnValue = defaultValue
						? lineInset(rightLineStyle(), 0, padding - lineWidth)
						: lineInset(leftLineStyle(), 0, padding - lineWidth);
					break;
				case BOTTOM:
					returnValue = defaultValue
						? lineInset(leftLineStyle(), 0, padding - lineWidth)
						: lineInset(rightLineStyle(), 0, padding - lineWidth);
					break;
				case LEFT:
					returnValue = defaultValue
						? lineInset(bottomLineStyle(), 0, padding - lineWidth)
						: lineInset(topLineStyle(), 0, padding - lineWidth);
					break;
				case RIGHT:
					returnValue = defaultValue
						? lineInset(topLineStyle(), 0, padding - lineWidth)
						: lineInset(bottomLineStyle(), 0, padding - lineWidth);
					break;
				default:
					// do nothing here.
					break;
			}
		}

		return returnValue;
	}


	/**
	 * Returns the visible square representing the outer edge of the border being
	 * drawn.
	 *
	 * @param edge the edge to draw the line on.
	 * @param hasSecondLine true if the border is drawn with a double line
	 *
	 * @return the outer edge for the given edge
	 */
	private Shape outerRect(DrawingType edge, boolean hasSecondLine)
	{
		TwipRect bounds = this.getAdjustedBounds();

		if (hasSecondLine && edge == DrawingType.OUTSIDE)
		{
			// For lineWidth 20 the offset is 40, so width and height each grow by 80.
			int lineWidth = style.getLineWidth() * 2;
			return new Rectangle2D.Double(
				DimensionUtil.toDouble(bounds.left - lineWidth),
				DimensionUtil.toDouble(bounds.top - lineWidth),
				DimensionUtil.toDouble(bounds.width() + (2 * lineWidth)),
				DimensionUtil.toDouble(bounds.height() + (2 * lineWidth)));
		}
		else
		{
			return new Rectangle2D.Double(
				DimensionUtil.toDouble(bounds.left),
				DimensionUtil.toDouble(bounds.top),
				DimensionUtil.toDouble(bounds.width()),
				DimensionUtil.toDouble(bounds.height()));
		}
	}

	/**
	 * Fill any area outside the border caused by a drop shadow.
	 */
	private void fillEdges(Graphics2D g2)
	{
		// The shadow is painted only with a drop shadow and a fore colour, and it uses the fore
		// colour.
		if (!style.isDropShadow())
		{
			return;
		}

		Color foreColor = style.getForegroundColour();
		if (foreColor == null)
		{
			return;
		}
		g2.setPaint(foreColor);

		int xShadow = style.getDropShadowWidth();
		int yShadow = style.getDropShadowHeight();

		TwipRect bounds = this.getAdjustedBounds();

		// Calculate the outer-most line
		int outLeft = bounds.right;
		int outRight = outLeft + xShadow;

		int outTop = bounds.top;
		// Top and bottom move down by the y offset only for sides that are drawn.
		if (drawTop)
		{
			outTop += yShadow;
		}

		int outBottom = bounds.bottom;
		if (drawBottom)
		{
			outBottom += yShadow;
		}

		// Bottom-left drop shadow.
		Rectangle2D bottomLeft = null;
		if (drawLeft)
		{
			bottomLeft = new Rectangle2D.Double(
				DimensionUtil.toDouble(outLeft),
				DimensionUtil.toDouble(outTop),
				DimensionUtil.toDouble(outRight - outLeft),
				DimensionUtil.toDouble(outBottom - outTop));

			g2.fill(bottomLeft);
		}

		// Bottom-right drop shadow.
		Rectangle2D bottomRight = null;
		if (drawBottom)
		{
			outLeft = bounds.left + xShadow;
			outTop = bounds.bottom;
			bottomRight = new Rectangle2D.Double(
				DimensionUtil.toDouble(outLeft),
				DimensionUtil.toDouble(outTop),
				DimensionUtil.toDouble(outRight - outLeft),
				DimensionUtil.toDouble(outBottom - outTop));
			g2.fill(bottomRight);
		}
	}

	/**
	 * @return the paint describing the fill of this shape (null is acceptable
	 * see g2.setPaint)
	 */
	private Paint fillPaint()
	{
		// Style 0 gives no fill and style 1 gives the back colour. Anything else asserts and
		// returns null, which skips the fill.
		switch (style.getFillStyle().getValue())
		{
			case 0: // none
				return null;
			case 1: // solid
				return style.getBackgroundColour();

			default:
				com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unknown fill style");
				return null;
		}
	}

	/**
	 * Creates a basic stroke (see {@link java.awt.BasicStroke} for the given
	 * "height" of the line (actually the width on a horizontal line).
	 */
	public static Stroke createStroke(LineStyle lineStyle, int height)
	{
		// Butt caps end exactly at the endpoints, and corners are closed by sideInset and
		// drawLineCap instead.
		return createStrokeWithCap(lineStyle, height, BasicStroke.CAP_BUTT);
	}

	public static Stroke createStrokeWithCap(LineStyle lineStyle, int height, int cap)
	{
		float w = (float)DimensionUtil.toDouble(height);
		switch (lineStyle.getStyleCode())
		{
			// Null tells callers to skip the line entirely.
			case 0:
			case 6:
				return null;    // no drawing at all!
			case 1:
			case 2:
				return new BasicStroke(w, cap, BasicStroke.JOIN_MITER, 10.0f);
			case 3:
				// Dashed and dotted widths are clamped to at least 0.05, while solid styles keep
				// the width as given, zero included.
				return new BasicStroke(w < 0.05f ? 0.05f : w, cap,
					BasicStroke.JOIN_MITER, 10.0f, DASHED, 0.0f);
			case 4:
				return new BasicStroke(w < 0.05f ? 0.05f : w, cap,
					BasicStroke.JOIN_MITER, 10.0f, DOTTED_DASH, 0.0f);

			default:
				com.jalrolor.reports.common.asserts.CrystalAssert.assertTrue(false, "Unknown line style");
				return null;    // keep javac happy
		}
	}

	/** A Stroke object for the given line style and size of the line */
	private Stroke strokeFor(LineStyle lineStyle)
	{
		return createStroke(lineStyle, style.getLineWidth());
	}

	/** true if this is a round rectangle */
	private boolean hasRoundCorners()
	{
		// A zero or negative corner size means square corners, whatever the line styles are.
		TwipSize corners = style.getCornerEllipse();
		if (corners.getWidth() <= 0 || corners.getHeight() <= 0)
		{
			return false;
		}

		LineStyle topLine = topLineStyle();
		return (topLine == rightLineStyle())
			&& (topLine == leftLineStyle())
			&& (topLine == bottomLineStyle())
			&& topLine != LineStyle.flagD;  // not for diagonal, miter looks weird
	}

	/** Left and right are swapped in AdornmentProperties */
	private LineStyle rightLineStyle()
	{
		if (!drawRight)
		{
			return LineStyle.currentValue;
		}
		return style.getLeftLineStyle();
	}

	/** Left and right are swapped in AdornmentProperties */
	private LineStyle leftLineStyle()
	{
		if (!drawLeft)
		{
			return LineStyle.currentValue;
		}
		return style.getRightLineStyle();
	}

	private LineStyle topLineStyle()
	{
		if (!drawTop)
		{
			return LineStyle.currentValue;
		}
		return style.getTopLineStyle();
	}

	private LineStyle bottomLineStyle()
	{
		if (!drawBottom)
		{
			return LineStyle.currentValue;
		}
		return style.getBottomLineStyle();
	}

	private boolean allSidesSame()
	{
		LineStyle lineStyle = rightLineStyle();
		// LineStyle values are compared by identity, so equal styles must be the same shared
		// constant.
		return (lineStyle == leftLineStyle())
			&& (lineStyle == topLineStyle())
			&& (lineStyle == bottomLineStyle());
	}

	public TwipRect getBounds()
	{
		return this.bounds;
	}
	/**
	 * Moves the content rect according to border style, e.g. if the borders lie
	 * completely outside of the rect passed then the rect is moved inside to
	 * provide padding.
	 *
	 * @return the new padded content rectangle.
	 */
	public TwipRect getAdjustedBounds()
	{
		TwipRect bounds = this.getBounds();
		if (!this.style.getPadContentRect())
		{
			return bounds;
		}

		// With getPadding 5 the padding is 20. Type 0 pushes each lined edge out by 20 and type 1
		// pulls it in by 20.
		int padding = 15 + style.getLineGap();

		int newLeft = bounds.x();
		int newTop = bounds.y();
		int newRight = bounds.right();
		int newBottom = bounds.bottom();

		switch (style.getDrawingType().getIndex())
		{
			case 0:
				// pad the content rect so that the border lies inside
				// of the rect passed in
				if (!(rightLineStyle().isNone()))
				{
					newLeft -= padding;
				}
				if (!(topLineStyle().isNone()))
				{
					newTop -= padding;
				}

				// A drop shadow pads the right and bottom edges even when those sides have no
				// line.
				if (!(leftLineStyle().isNone()) || style.isDropShadow())
				{
					newRight += padding;
				}
				if (!(bottomLineStyle().isNone()) || style.isDropShadow())
				{
					newBottom += padding;
				}
				break;

			case 1:
				// pad the content rect so that the border lies outside
				// of the rect passed in
				if (!(rightLineStyle().isNone()))
				{
					newLeft += padding;
				}

				if (!(topLineStyle().isNone()))
				{
					newTop += padding;
				}

				if (!(leftLineStyle().isNone()) || style.isDropShadow())
				{
					newRight -= padding;
				}

				if (!(bottomLineStyle().isNone()) || style.isDropShadow())
				{
					newBottom -= padding;
				}
				break;

			case 2:
				// Don't do anything here.
				return bounds;

			// An unknown drawing type returns a copy of the unpadded bounds.
			default:
				break;
		}

		return new TwipRect(newLeft, newTop, newRight, newBottom);
	}

	/** the distance may vary for double or single */
	private static int lineInset(LineStyle lineStyle, int single, int doubled)
	{
		// A style with no line gives no inset, checked before DOUBLE.
		if (lineStyle.isNone())
		{
			return 0;
		}
		if (lineStyle == LineStyle.DOUBLE)
		{
			return doubled;
		}
		return single;
	}

	/**
	 * Draws the line after the shape is adjusted to align the line inside the
	 * integer pixel boundaries. lines aligned on integer boundaries appear
	 * blurry because they overlap the edges of pixels.
	 */
	private void drawTransformed(Graphics2D g2, Shape shape, Stroke stroke)
	{
		final double adjustAmounts = -0.25;

		AffineTransform at = g2.getTransform();
		at.getMatrix(this.matrixBuffer);
		// Entries 4 and 5 are the device-space translation, so a shift of (100, 50) becomes
		// (99.75, 49.75).
		this.matrixBuffer[4] += adjustAmounts;
		this.matrixBuffer[5] += adjustAmounts;

		g2.setStroke(stroke);
		g2.setTransform(new AffineTransform(this.matrixBuffer));
		g2.draw(shape);
		// The original transform is put back, so the shift never carries over to later drawing.
		g2.setTransform(at);
	}
}
