package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.regression.NumericUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The AxisRenderer class renders an axis of a chart: its outline, its tick
 * marks and the areas of its labels.
 */
public class AxisRenderer extends NumericAxis
{

	private final static int TICK_LENGTH_SHORT = 3;
	private final static int TICK_LENGTH_LONG = 4;
	protected final static int ALIGN_START = 1;
	protected final static int ALIGN_END = 2;
	protected final static int MAX_LABEL_SPAN = 1300;
	protected final static int LABEL_PADDING = 50;
	/**
	 * Length of a plain tick mark drawn beside the plot bounds
	 */
	private final static int LEADER_LENGTH = 250;
	/**
	 * Scaling factor of the offset (3D) tick marks
	 */
	private final static double LEADER_SCALE = 1.15;
	/**
	 * Gap between a stacked label and its peers
	 */
	public final static int MARGIN = 50 * 6;
	/**
	 * Shift of the main tick line of a staggered ordinal axis
	 */
	private final static int STAGGER_PERCENT = 100;
	private final static int FULL_PERCENT = 100;
	/**
	 * Offsets added to the item of a tick mark id, one for each kind of tick
	 * mark line
	 */
	static final int MIN_INDEX = 0;
	static final int CODE_OFFSET_700 = 700;
	static final int CODE_OFFSET_800 = 800;
	static final int CODE_OFFSET_900 = 900;
	static final int BASE_INDEX = 0;
	static final int CODE_OFFSET_10000 = 10000;
	/**
	 * Coordinate limits used to keep labels within a usable range
	 */
	static final int COORD_LIMIT = 16000;
	static final int COORD_INNER_LIMIT = 15900;
	static final int NEG_COORD_LIMIT = -1*COORD_LIMIT;
	static final int NEG_COORD_INNER_LIMIT = -1*COORD_INNER_LIMIT;
    static final int NEG_COORD_LIMIT_2 = NEG_COORD_LIMIT;
	static final int NEG_COORD_INNER_LIMIT_2 = NEG_COORD_INNER_LIMIT;
	static final int COORD_LIMIT_2 = COORD_LIMIT;
	static final int COORD_INNER_LIMIT_2 = COORD_INNER_LIMIT;

	/**
	 * Orientation, true if the axis is running up-to-down, false if left-
	 * right.
	 */
	protected boolean vertical;
	/**
	 * Whether the axis lines and tick marks are drawn by this renderer.
	 */
	protected boolean linesVisible;
	/**
	 * True if labels are staggered for a double label row.
	 */
	protected boolean staggered;
	/**
	 * Width/height of this axis
	 */
	protected int length;
	/**
	 * Start coordinate of this axis
	 */
	protected int origin;
	/**
	 * Offset point for the axis' depth coordinates
	 */
	protected Point offset;
	/**
	 * Bounding rectangle for the axes in the plot window
	 */
	protected Rectangle bounds;

	/**
	 * @param chart Reference to main plot
	 * @param renderer Renderer used to render the axis
	 * @param axis Type of axis
	 * @param index Zero based index of calling group/series
	 * @param vertical true to layout vertically
	 * @param visible Whether the axis is visible or not
	 */
	public AxisRenderer(ChartCanvas chart, ChartRenderer renderer,
		AxisType axis, int index, boolean vertical,
		boolean visible)
	{
		super(chart, renderer, axis, index, visible);

		configure(vertical, true);
	}

	/**
	 * @param chart Reference to the main plot
	 * @param renderer Renderer used to render the axis
	 * @param axis Type of axis
	 * @param index Zero based index of calling group/series
	 * @param vertical true to layout vertically
	 * @param visible Whether the axis is actually visible
	 * @param start Start of the axis
	 * @param end End of the axis
	 */
	public AxisRenderer(ChartCanvas chart, ChartRenderer renderer,
		AxisType axis, int index, boolean vertical,
		boolean visible, int start, int end)
	{
		super(chart, renderer, axis, index, visible, start, end);

		configure(vertical, true);
	}

	/**
	 * @param chart Reference to the main plot
	 * @param renderer Renderer used to render the axis
	 * @param axis Type of axis
	 * @param dataRange Data range for this axis
	 * @param vertical true to layout vertically
	 * @param visible true if the axis is visible
	 * @param start Start of the axis
	 * @param end End of the axis
	 * @param enabled Whether the axis lines and tick marks are drawn
	 */
	public AxisRenderer(ChartCanvas chart, ChartRenderer renderer,
                        AxisType axis, DataRange dataRange, boolean vertical,
                        boolean visible, int start, int end, boolean enabled)
	{
		super(chart, renderer, axis, dataRange, visible, start, end);

		configure(vertical, enabled);
	}

	/**
	 * Same as the other one, with the enabled parameter set to true.
	 */
	public AxisRenderer(ChartCanvas chart, ChartRenderer renderer,
        AxisType axis, DataRange axisRange, boolean vertical, boolean visible, int start, int end)
	{
	    this(chart, renderer, axis, axisRange, vertical, visible, start, end, true);
	}

	/**
	 * Position a label, given the positions of its peers
	 * 
	 * @param side Selector for axes on opposite sides
	 * @param sizes Dimensions of the peers' labels
	 * @param place Current proposed place of the label
	 */
	protected void placeLabel(int side, Vector sizes, Rectangle place)
	{
		if (vertical)
		{
			// Some chart kinds always stack the labels of vertical axes on the right, whatever the
			// requested side.
			if (chartKind.stacksLabelsRight())
			{
				stackRight(sizes, place);
			}
			else
			{
				switch (side)
				{
					case 0:
						stackLeft(sizes, place);
						break;
					case 1:
					case 2:
						stackRight(sizes, place);
						break;
					default:
						break;
				}
			}
		}
		else
		{
			switch (side)
			{
				case 0:
					stackAbove(sizes, place);
					break;
				case 1:
				case 2:
					stackBelow(sizes, place);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Stack a label above its peers
	 * 
	 * @param sizes Dimensions of peer labels
	 * @param place Proposed location of the label
	 */
	protected void stackAbove(Vector sizes, Rectangle place)
	{
		int clearUp = COORD_LIMIT;
		for (int index = 0; index < sizes.size(); index++)
		{
			Rectangle used = (Rectangle)sizes.elementAt(index);
			clearUp = Math.min(clearUp, used.y);
		}
		// The label goes above the topmost peer with MARGIN between them. With no peers clearUp
		// stays at COORD_LIMIT, so the label is placed just below that limit.
		place.y = clearUp - place.height - MARGIN;
		// A label beyond the negative limit is snapped to the inner limit, so the result stays
		// within the usable range.
		if (place.y < NEG_COORD_LIMIT)
		{
			// The label is out of bounds, limit the y coordinate
			place.y = NEG_COORD_INNER_LIMIT;
		}
	}

	/**
	 * Stack a label below its peers
	 * 
	 * @param sizes List of sizes of peer labels
	 * @param place Proposed labels rendering location
	 */
	protected void stackBelow(Vector sizes, Rectangle place)
	{
		int clearBot = -COORD_LIMIT;
		for (int index = 0; index < sizes.size(); index++)
		{
			Rectangle used = (Rectangle)sizes.elementAt(index);
			int bottom = used.y + used.height;
			clearBot = Math.max(clearBot, bottom);
		}
		// Place the label below the others
		place.y = clearBot + MARGIN;
		// Check if the label is out of bounds
		if (place.y + place.height > COORD_LIMIT)
		{
			// The label is moved so that its bottom edge lies on the inner limit.
			place.y = COORD_INNER_LIMIT - place.height;
		}
	}

	/**
	 * Stack a label on the left of peers
	 * 
	 * @param sizes List of peer labels
	 * @param place Proposed location of the rectangle to render
	 */
	protected void stackLeft(Vector sizes, Rectangle place)
	{
		int clearLeft = COORD_LIMIT;
		for (int index = 0; index < sizes.size(); index++)
		{
			Rectangle used = (Rectangle)sizes.elementAt(index);
			clearLeft = Math.min(clearLeft, used.x);
		}
		// Place the label left of its peers
		place.x = clearLeft - place.width - (MARGIN * 3);
		if (place.x < NEG_COORD_LIMIT)
		{
			// The label is out of bounds, limit the x coordinate
			place.x = NEG_COORD_INNER_LIMIT;
		}
	}

	/**
	 * Stack a label on the right of its peers
	 * 
	 * @param sizes List of dimensions of peer labels
	 * @param place Proposed location for the label's rectangle
	 */
	protected void stackRight(Vector sizes, Rectangle place)
	{
		int clearRight = -COORD_LIMIT;
		for (int index = 0; index < sizes.size(); index++)
		{
			Rectangle used = (Rectangle)sizes.elementAt(index);
			int right = used.x + used.width;
			clearRight = Math.max(clearRight, right);
		}
		// Place the label right of its peers
		place.x = clearRight + MARGIN;
		if (place.x + place.width > COORD_LIMIT)
		{
			// The label is out of bounds, limit the x coordinate
			place.x = COORD_INNER_LIMIT - place.width;
		}
	}

	/**
	 * Layout of a single label item; nothing to do for this axis.
	 */
	protected void layoutItem(PropertyId prime, int index, Rectangle area, Dimension psSize)
	{
	}

	/**
	 * Draw this axis
	 */
	public void draw()
	{
		double dst = 0;
		// The length and origin must be refreshed from the bounds before anything converts
		// positions to coordinates.
		updateExtent();

		super.draw();

		// Draw the numeric axis line
		if (isNumeric() && chart.isVisible(axis.getZeroLineId()))
		{
			// The zero line is drawn only when zero lies inside the axis range and the axis is not
			// clipped.
			if (spansZero() && !isClipped())
			{
				drawNumericAxis();
			}
		}

		PropertyId axisBound = getAxisBounds();
		boolean hasValue = chart.hasValue(axisBound);

		if (hasValue && chartKind.drawsOrdinalTicks() && !chartKind.suppressesOrdinalTicks()
			&& !chartKind.hidesOrdinalTicks())
		{
			dst = chart.getValueOf(axisBound);
			// A clipped axis does not draw a tick for a negative value
			if (isClipped() && dst < 0.0)
			{
				hasValue = false;
			}
			if (hasValue && isNumeric())
			{
				layoutOrdinalTick(axisBound);
			}
		}
	}

	/**
	 * Create the outline lines of the axis, on the sides selected by the
	 * overlap mode.
	 */
	public void layoutLabels()
	{
		if (!linesVisible)
		{
			return;
		}

		if (! chart.isVisible(axis.getAxisLineId()))
		{
			return;
		}

		final int mode = getMaxOverlap();
		// The bounds are copied, so drawing never changes this.bounds.
		Rectangle bounds = new Rectangle(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		FillStyle style = new FillStyle(chart, axis.getAxisLineId());
		final int side = chart.getLineStyle(axis.getAxisLineId());
		if (vertical)
		{
			// Overlap mode 0 draws the lower side only, 1 draws the upper side only and 2 draws
			// both. Other values draw nothing.
			if (mode == 0
				|| mode == 2)
			{
				// Line on the lower side
				new ArrowLine(chart.getRenderList(), axis.getAxisLineId(),
					bounds.x - offset.x, origin - offset.y,
					bounds.x - offset.x, origin + length - offset.y,
					style, null, side);
			}
			if (mode == 1
				|| mode == 2)
			{
				// Line on the upper side
				new ArrowLine(chart.getRenderList(), axis.getAxisLineId(),
					bounds.x + bounds.width, origin,
					bounds.x + bounds.width, origin + length,
					style, null, side);
			}
		}
		else
		{
			if (mode == 0
				|| mode == 2)
			{
				// Line on the lower side
				new ArrowLine(chart.getRenderList(), axis.getAxisLineId(),
					origin - offset.x, bounds.y - offset.y,
					origin + length - offset.x, bounds.y - offset.y,
					style, null, side);
			}
			if (mode == 1
				|| mode == 2)
			{
				// Line on the upper side
				new ArrowLine(chart.getRenderList(), axis.getAxisLineId(),
					origin, bounds.y + bounds.height,
					origin + length, bounds.y + bounds.height,
					style, null, side);
			}
		}
	}

	/**
	 * Draw a line for the numerical axis
	 * 
	 * @param id Axis identifier
	 * @param ratio The value to layout in normalized units (0.0 to 1.0)
	 * @param shape The shape renderer to use
	 */
	protected void drawNumericLine(PropertyId id, double ratio,
		ShapeRenderer shape)
	{
		drawTicksAt(chart.getPosition(axis.getMajorGridId()), ratio, id, shape,
			chart.getLineStyle(axis.getMajorGridId()));
	}

	/**
	 * Draw a tick if the value lies within the axis
	 * 
	 * @param id Axis identifier
	 * @param ratio The value to layout in normalized units (0.0 to 1.0)
	 * @param shape The shape renderer to use
	 */
	protected void drawNumericTick(PropertyId id, double ratio,
		ShapeRenderer shape)
	{
		// Ticks outside the normalized range 0..1 are not drawn.
		if (NumericUtil.isBetween(ratio, 0.0, 1.0))
			drawTicksAt(chart.getPosition(axis.getMinorGridId()), ratio, id, shape,
				chart.getLineStyle(axis.getMinorGridId()));
	}

	/**
	 * Draw the line of a numeric axis at the zero value
	 */
	protected void drawNumericAxis()
	{
		if (isNumeric())
		{
			drawTicksAt(0, valueToScreen(0.0), axis.getZeroLineId(),
				new FillStyle(chart, axis.getZeroLineId()),
				chart.getLineStyle(axis.getZeroLineId()));
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * Draw the tick of a linked series/point/item value on a numeric axis
	 * 
	 * @param axis Id whose tick will be drawn
	 */
	public void layoutOrdinalTick(PropertyId axis)
	{
		if (!isNumeric())
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}

		PropertyId key = null;

		// Only the kinds 2003, 2004 and 2005 set a key. Any other kind leaves key null, and the
		// next statement then fails.
		switch (axis.getKind())
		{
			case 2003:
				key = chart.getSeriesKey();
				break;
			case 2004:
				key = chart.getPointKey();
				break;
			case 2005:
				key = chart.getItemKey();
				break;
			default:
                break;
		}

		// Create a shape ID for the tick mark
		PropertyId shapeId = new PropertyId(
			253, key.getKind(), axis.getKind());

		PropertyId axisLinked = chart.getLinked(axis);
		if (chart.isVisible(axisLinked) && !chartKind.hidesLinkedTicks())
		{

			double value =
				chart.getValueOf(axis);


			FillStyle style =
				new FillStyle(chart, axisLinked);
			style.setFillColor(
				chart.getFillColor(chart.getLinked(axis)));
			// Linked ticks always use tick style 0 and take the color of the linked property.
			drawTicksAt(0, valueToScreen(value),
				shapeId, style, chart.getLineStyle(axisLinked));
		}
	}

	/**
	 * @return Whether the axis lines and tick marks are drawn
	 */
	protected boolean needsRender()
	{
		return linesVisible;
	}

	/**
	 * @return true if this axis is vertical
	 */
	protected boolean isHorizontal()
	{
		return vertical;
	}

	/**
	 * @return The sides on which the axis lines and ticks are drawn: 0 for
	 * 		the lower side, 1 for the upper side and 2 for both.
	 */
	protected int getMaxOverlap()
	{
		return chart.getSide(axis.getAxisId());
	}

	/**
	 * @param index Zero-based index of the pass
	 * @return Always true
	 */
	protected boolean isPassEnabled(int index)
	{
		return true;
	}

	/**
	 * @return Position where data should be if it starts from the base.
	 */
	public double getBaseValue()
	{
		if (isNumeric())
		{
			return origin + (getMinPosition() * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * @return Position for a label on the ordinal axis
	 */
	public double getLabelOffset(int group)
	{
		if (!isNumeric())
		{
			return origin + (getOrdinalIndex(group) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * @return Pixel coordinate on the axis, given an ordinal value
	 */
	public double getCoordinateForValue(double ordinal)
	{
		if (!isNumeric())
		{
			return origin + (getOrdinalIndex(ordinal) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * Transform an ordinal index (point along the axis) into a coordinate
	 * offset
	 */
	public double getGridOffset(int index, int passCount)
	{
		if (!isNumeric())
		{
			return origin + (getOrdinalLabelPosition(index, passCount) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * Layout all labels of the axis.
	 * 
	 * @param side Side of the axis
	 * @param passCount Number of labels
	 * @param rects Vector to host the calculated label rectangles
	 * @param bounds Positions of the label centers
	 * @param types Vector to host the alignments of the labels
	 * @param place Area of the axis title, set by this method
	 * @param metrics Label formatter
	 * @param fullSize Measured size of the label text
	 */
	protected void layoutAll(int side, int passCount, Vector rects,
		Vector bounds, Vector types, Rectangle place,
		boolean forceLayout, int rows, int columns,
		int gap, LabelFormatter metrics, Dimension fullSize)
	{
		Dimension layoutSize = null;

		boolean stagger = staggered && passCount > 1;
		boolean pos = offset.x >= 0;
		Rectangle bounds_ = getBounds(side, chart.getCoordinateMapper());
		Rectangle labelArea;
		labelArea = bounds_;
		layoutSize = measureLabels(side, stagger, bounds_, place);
		getLabelSide(axis, side);

		computeLabelBounds(side, passCount, bounds, labelArea, layoutSize.height, stagger, rects);
		Rectangle sample = chart.getCoordinateMapper().toModelRect(
				(Rectangle)rects.elementAt(0));
		// The check for a vertical axis compares heights and the one for a horizontal axis
		// compares widths, against the first label rectangle, which is converted to units. rects
		// must hold at least one element.
		boolean rotated = overflows(vertical, fullSize, sample);
			
		// Layout the label areas
		fillAlignments(side, passCount, metrics, types, rects, rotated);
		// Place the title area
		positionLabelArea(side, labelArea, layoutSize, pos, place);
	}


	private boolean overflows(boolean horizontal, Dimension measureSize,
			Rectangle target)
	{
		if (measureSize == null | target == null)
		{
			return false;
		}

		if (horizontal)
		{
			return measureSize.height > target.height;
		}
		else
		{
			return measureSize.width > target.width;
		}
	}


	/**
	 * Calculate the coordinates to place the labels
	 * 
	 * @param side Side of the axis
	 * @param numLabels number of labels to place
	 * @param labelStartValues where the labels should be centered
	 * @param labelArea area where the labels are to be placed
	 * @param thickness the thickness reserved for the axis title
	 * @param stagger true if the labels should be staggered
	 * @param labelRects bounds rectangles for the labels (out)
	 */
	protected void computeLabelBounds (int side, int numLabels, Vector labelStartValues,
			Rectangle labelArea, int thickness, boolean stagger, Vector labelRects)
	{
		boolean on = offset.x >= 0;
		boolean off = offset.x < 0;
		int[] labelCenters = new int[numLabels];
		// Shift the label centers by the depth offset

		for (int i=0;i < numLabels; i++)
		{
			// Each entry of labelStartValues must be a Double holding a normalized position; any
			// other type fails the cast.
			double d = ((Double)labelStartValues.elementAt(i)).doubleValue();
			labelCenters[i] = (int) toCoordinate(d);
			if (vertical)
			{
				if (side == 0 && on ||
					side == 1 && off)
				{
					labelCenters[i] -= offset.y;
				}
			}
			else
			{
				if (on || off)
				{
					if (side == 0)
                        labelCenters[i] -= offset.x;
				}
			}
		}
		int thickness_;
		// With one label there is no spacing to measure, so the slot takes the whole label area
		// along the axis.
		if (numLabels > 1)
		{
			int gapp = chart.getRiserGap();
			// Label slot width is the distance between the first two label centers minus the
			// chart's gap percent; with centers 1000 apart and a gap of 20 the slot is 1000*80/100
			// = 800. Staggered labels get twice that, since they alternate between two rows.
			thickness_ = (Math.abs(labelCenters[1] - labelCenters[0]))*(100 - gapp)/100;
			if (stagger) thickness_ *= 2;
		} else
		{
			if (vertical)
			{
				thickness_ = labelArea.height;
			} else
			{
				thickness_ = labelArea.width;
			}
		}
		boolean odd = false;
		// The output vector is cleared first, so its indices match the label indices of this call
		// only.
		labelRects.removeAllElements();
		for (int i = 0; i < numLabels; i++)
		{
			Rectangle rect = new Rectangle(0, 0, 0, 0);
			if (vertical)
			{
				rect.y = labelCenters[i] - thickness_ / 2;
				rect.height = thickness_;
				rect.width = labelArea.width - thickness;
				if (stagger)
				{
					rect.width /=2 ;
					rect.x = labelArea.x;
					// Staggered labels alternate between the two halves of the label area; on side
					// 0 the even labels take the outer half and the odd ones the inner half, and
					// on side 1 it is the other way round.
					if (!odd && side == 0 || odd && side == 1) rect.x += rect.width;
				} else
				{
					rect.x = labelArea.x;
				}
				// On side 0 the title thickness is reserved before the labels, so the label
				// rectangles are shifted past it.
				if (side == 0) rect.x += thickness;
			} else
			{
				rect.x = labelCenters[i] - thickness_ / 2;
				rect.width = thickness_;
				rect.height = labelArea.height - thickness;
				if (stagger)
				{
					rect.height /= 2;
					rect.y = labelArea.y;
					if (!odd && side == 0 || odd && side == 1) rect.y += rect.height;
				} else
				{
					rect.y = labelArea.y;
				}

				if (side == 0) rect.y += thickness;
			}
			labelRects.addElement(rect);
			odd = !odd;
		}
	}

	private void fillAlignments (int side, int passCount, LabelFormatter metrics,
			Vector result, Vector calculated, boolean rotated)
	{

		int align = metrics.getHorizontalAlign();
		Integer myArr = new Integer(3);

		// The formatter alignment is reset to 1 and is changed again only for the first case on
		// vertical axes. The original alignment then selects the code stored for every label.
		metrics.setHorizontalAlign(1);
		if (side == 0)
		{
			if (vertical)
			{
				switch (align)
				{
					case 0:
						myArr = new Integer(5);
						metrics.setHorizontalAlign(2);
						break;
					case 1:
						myArr = new Integer(5);
						break;
					case 2:
						myArr = new Integer(5);
						break;
					case 3:
						if (rotated) myArr = new Integer(4); else
							myArr = new Integer(5);
						break;
					case 4:
						myArr = new Integer(5);
						break;
					case 5:
						if (rotated) myArr = new Integer(6); else
							myArr = new Integer(5);
						break;
					default:
						break;
				}
			} else
			{
				switch (align)
				{
					case 0:
						myArr = new Integer(3);
						break;
					case 1:
						myArr = new Integer(3);
						break;
					case 2:
						myArr = new Integer(3);
						break;
					case 3:
						if (rotated) myArr = new Integer(4); else
							myArr = new Integer(3);
						break;
					case 4:
						myArr = new Integer(3);
						break;
					case 5:
						if (rotated) myArr = new Integer(2); else
							myArr = new Integer(3);
						break;
					default:
						break;
				}
			}
		} else
		{
			if (vertical)
			{
				switch (align)
				{
					case 0:
						myArr = new Integer(1);
						metrics.setHorizontalAlign(0);
						break;
					case 1:
						myArr = new Integer(1);
						break;
					case 2:
						myArr = new Integer(1);
						break;
					case 3:
						if (rotated) myArr = new Integer(8); else
							myArr = new Integer(1);
						break;
					case 4:
						myArr = new Integer(1);
						break;
					case 5:
						if (rotated) myArr = new Integer(2); else
							myArr = new Integer(1);
						break;
					default:
						break;
				}
			} else
			{
				switch (align)
				{
					case 0:
						myArr = new Integer(7);
						break;
					case 1:
						myArr = new Integer(7);
						break;
					case 2:
						myArr = new Integer(7);
						break;
					case 3:
						if (rotated) myArr = new Integer(8); else
							myArr = new Integer(7);
						break;
					case 4:
						myArr = new Integer(7);
						break;
					case 5:
						if (rotated) myArr = new Integer(6); else
							myArr = new Integer(7);
						break;
					default:
						break;
				}
			}
		}

		// Codes are inserted at the front indices, so any elements already in the result are
		// shifted after them.
		for (int i = 0; i < passCount; i++)
		{
			result.insertElementAt(myArr, i);
		}
	}

	private Dimension measureLabels(int side, boolean stagger, Rectangle labelArea, Rectangle limit)
	{
		Dimension layoutSize = new Dimension(0, 0);
		String title = chart.getText(axis.getTitleId());
		// An empty title takes no space, and the measured size stays 0 by 0.
		if (title.length() != 0)
		{
			LabelFormatter metrics = createFormatter(side);
			int theight = getLabelRowHeight();
			int unitHeight = chart.getCoordinateMapper().toModelHeight(theight);
			Graphics g = chart.getGraphics();
			// Text is wrapped to the axis extent, and its height is limited to COORD_LIMIT.
			Dimension clipSize =
				new Dimension(labelExtent(side), COORD_LIMIT);
			Dimension layoutSizeUnits = metrics.measureText(g, title,
				unitHeight, chart.getCoordinateMapper().toModelDimension(clipSize), (Dimension) null);
			layoutSize = chart.getCoordinateMapper().toDeviceDimension(layoutSizeUnits);
		}

		return layoutSize;
	}

	private int labelExtent(int side)
	{
		int extent;
		if (isNumeric())
		{
			extent = (int)Math.abs(getLastTickPosition() - getFirstTickPosition());
		} else
		{
			extent = Math.abs(length);
		}
		return extent;
	}

	private void positionLabelArea (int side, Rectangle labelAreas, Dimension layoutSize, boolean pos, Rectangle target)
	{
		if (target == null) return;

		if (vertical)
		{
			int startAxis;
			int axisWidth;


			if (isNumeric())
			{
				startAxis =  (int)Math.min(
					getFirstTickPosition(), getLastTickPosition());
				axisWidth =  (int)Math.abs(
					getLastTickPosition() - getFirstTickPosition());
			}
			else
			{
				startAxis = Math.min(origin, origin + length);
				axisWidth = Math.abs(length);
			}

			// The title area runs along the axis extent and is widened by the same padding at both
			// ends.
			int padding = padding(startAxis, startAxis + axisWidth);
			// Get padded starting position and length
			target.y = startAxis - padding;
			target.height = axisWidth + padding * 2;
			if (side == 0 && pos)
			{
				target.y -= offset.y;
			}
			target.width = layoutSize.height;
			if (side == 0)
				target.x = labelAreas.x;
			else
				target.x = labelAreas.x + labelAreas.width - layoutSize.height;
		}
		else
		{
			int startAxis;
			int axisWidth;
			if (isNumeric())
			{
				startAxis = (int)Math.min(getFirstTickPosition(),
					getLastTickPosition());
				axisWidth = (int)Math.abs(getLastTickPosition()
					- getFirstTickPosition());
			}
			else
			{
				startAxis = Math.min(origin, origin + length);
				axisWidth = Math.abs(length);
			}

			int padding = padding(startAxis, startAxis + axisWidth);

			// Get padded starting position and length
			target.x = startAxis - padding;
			target.width = axisWidth + padding * 2;
			if (side == 0) target.x -= offset.x;	
			target.height = layoutSize.height;
			if (side == 0)
			{
				target.y = labelAreas.y;
			} else
			{
				target.y = labelAreas.y + labelAreas.height - layoutSize.height;
			}
		}

	}

	/**
	 * @return The padding that keeps both positions within the inner
	 * 		coordinate limits
	 */
	private int padding(int label0Position, int label1Position)
	{

		int endAxis = COORD_INNER_LIMIT;
		int startAxis = NEG_COORD_INNER_LIMIT;

		// Each padding is the distance from one end to its inner limit, or 0 once the end is
		// already beyond that limit. The smaller value is returned so that padding both ends keeps
		// each of them inside the limits.
		int padding0 = label0Position < NEG_COORD_INNER_LIMIT ? 0 : Math.abs(NEG_COORD_INNER_LIMIT - label0Position);
		int padding1 = label1Position > COORD_INNER_LIMIT ? 0 : Math.abs(COORD_INNER_LIMIT - label1Position);
		return Math.min(padding0 , padding1);
	}

	/**
	 * @return Calculated axis labels.
	 */
	protected Vector getLabelTexts()
	{
		if (isNumeric())
			return getLabelStrings();

		int passCount = getLabelCount();
		Vector labels = new Vector(passCount);

		if (isOrdinalReversed())
		{
			for (AxisLayout passes = new AxisLayout(chart, dataSet, true);
					passes.hasNext(); )
			{
				int index = passes.next();
				// Each index returned by the cursor must be a valid item index.
				Preconditions.check(index >= 0 && index < dataSet.getItemCount());
				labels.addElement(chart.getRowLabel(index));
			}
		}
		else  if (!isCentered())
		{
			for (ColumnCursor columns = new ColumnCursor(chart, dataSet, true); columns.hasNext(); )
			{
				int column = columns.next();
				Preconditions.check(column >= 0 && column < dataSet.getDataRows());
				labels.addElement(chart.getColumnLabel(column));
			}
		}
		else
		{
			// Centered labels come from the label layout row of the current index.
			labels = labelLayout.getLabels(currentIndex);
		}
		return labels;
	}

	/**
	 * @return Ids of the ordinal labels. If numeric axis labels are used,
	 * 		then null is returned.
	 */
	protected Vector getLabelPositions()
	{
		// null marks a numeric axis. Centered ordinal labels get an empty vector.
		Vector ids = null;
		if (isNumeric())
		{
			return ids;
		}


		int passCount = getLabelCount();
		ids = new Vector(passCount);

		if (isOrdinalReversed())
		{
			for (AxisLayout passes = new AxisLayout(chart, dataSet, true);
					passes.hasNext(); )
			{
				int index = passes.next();
				Preconditions.check(index >= 0 && index < dataSet.getItemCount());
				ids.addElement(new PropertyId(-3, index));
			}
		}
		else  if (!isCentered())
		{
			for (ColumnCursor columns = new ColumnCursor(chart, dataSet, true);
					columns.hasNext(); )
			{
				int column = columns.next();
				Preconditions.check(column >= 0 && column < dataSet.getDataRows());
				ids.addElement(new PropertyId(-3, -3, column));
			}
		}
		return ids;
	}

	/**
	 * Transform an ordinal index couple (point along the axis) into a
	 * coordinate offset
	 */
	public double getCoordinateBetween(double first, double last)
	{
		if (!isNumeric())
		{
			return origin + (getOrdinalSpan(first, last) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * Calculate position of a grid-line between two ordinal indices.
	 *  
	 * @param first Index of start column/series/item
	 * @param last Index of end column/series/item
	 */
	public double getGridSpan(int first, int last)
	{
		if (!isNumeric())
		{
			return origin + (getOrdinalSpan((double) first, (double) last) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * @param axis Axis to check
	 * @return true if the line of the axis is enabled
	 */
	protected boolean isFirstVisible(AxisType axis)
	{
		return chart.isVisible(axis.getMajorGridId());
	}

	/**
	 * @param axis Axis to check
	 * @return true if the ticks of the axis are enabled
	 */
	protected boolean hasDataLabels(AxisType axis)
	{
		return chart.isVisible(axis.getMinorGridId());
	}

	/**
	 * @return Bounding rectangle, used as reference for label layout
	 */
	public Rectangle getBounds(int side, CoordinateMapper mapper)
	{
		Rectangle base = computeBounds(side, mapper);
		Rectangle bounds = new Rectangle(base.x, base.y,
			base.width, base.height);
		if (isCentered())
		{
			bounds = applyStagger(bounds);
		}

		return bounds;
	}

	/**
	 * Reduce the bounds to the slot of the current label row or column when
	 * several of them share the label area.
	 * 
	 * @param bounds Calculated bounds, adjusted in place
	 * @return The adjusted bounds
	 */
	private Rectangle applyStagger(Rectangle bounds)
	{
		double units = 0.0;
		
		if (labelLayout != null)
		{
			int passes = labelLayout.getCount();
			if (passes > 1)
			{
	            if(hasTail) units = 0.5;	// Extra space in between the slots
				// The slot count plus the fractional gaps between slots; with 3 passes and a tail
				// the bounds are split into 3 + 2*0.5 = 4 units, so each slot gets a quarter of
				// the bounds.
				double scaler = passes + ((passes - 1) * units);
				
				if (vertical)
				{
					double extent =  bounds.width / scaler;
					// Calculate space in between rectangles, in pixels
					int gap = (int)(extent * units);
					bounds.width = (int)extent;
					// Slots are filled from the far end, so the pass with currentIndex 0 takes the
					// last slot and the last pass takes the first one.
					bounds.x += (bounds.width + gap) * (passes - 1 - currentIndex);
				}
				else
				{
					double extent = bounds.height / scaler;
					// Calculate space in between rectangles, in pixels
					int gap = (int)(extent * units);
					bounds.height = (int)extent;
					bounds.y += (bounds.height + gap) * (passes - 1 - currentIndex);
				}
			}
		}
		return bounds;
	}

	/**
	 * @return Rectangle based on the axis bounds
	 */
	private Rectangle computeBounds(int side, CoordinateMapper mapper)
	{
		Rectangle bounds2 = new Rectangle(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
		Rectangle bounds = bounds2;
		
		Dimension fullSize = mapper.getExtent();
		final boolean on = offset.x >= 0;
		final boolean off = offset.x < 0;
		if (side == 0)
		{
			if (vertical)
			{
				if (on)
				{
					bounds.x -= offset.x;
					bounds.width += offset.x;
					bounds.y -= offset.y;
				}
				// The side-0 label area reaches from the left edge of the mapped canvas, at
				// -width/2, to the adjusted bounds x, and extends 100 beyond the axis at each end.
				bounds = new Rectangle(-fullSize.width / 2,
					bounds.y - 100, bounds.x + fullSize.width / 2,
					bounds.height + 200);
				bounds.x += MARGIN;
				bounds.width -= MARGIN * 2;
			}
			else
			{
				// This is always true because the two flags are complementary, so the offset is
				// always applied on a horizontal axis.
				if (on || off)
				{
					bounds.x -= offset.x;
					bounds.width += offset.x;
					bounds.y -= offset.y;
				}
				bounds = new Rectangle(
					bounds.x - 100,
						-fullSize.height / 2,
					bounds.width + 200,
					fullSize.height / 2 + bounds.y);
				bounds.y += MARGIN;
				bounds.height -= MARGIN * 2;
			}
		}
		else
		{
			if (vertical)
			{
				if (off) 
				{
					bounds.width -= offset.x;
					bounds.y -= offset.y;
				}

				bounds = new Rectangle(
					bounds.x + bounds.width, bounds.y - 100,
					fullSize.width / 2 - bounds.x - bounds.width,
					bounds.height + 200);
				bounds.x += MARGIN * 2;
				bounds.width -= MARGIN * 2;
			}
			else
			{
				bounds = new Rectangle(
					bounds.x - 100, bounds.y + bounds.height,
					bounds.width + 200,
					fullSize.height / 2 - (bounds.y + bounds.height));
				bounds.y += MARGIN;
				bounds.height -= MARGIN * 2;
			}
		}
		return bounds;
	}

	/**
	 * @return Label side from the chart setting, or a side derived from the
	 * 		requested side and the orientation when the chart does not orient
	 * 		the labels automatically.
	 */
	protected int getLabelSide(AxisType axisType, int side)
	{
		int labSide = chart.getSide(axisType.getTitleId());
		// When automatic orientation is off, vertical axes keep title side 1 or 2 and everything
		// else gets 0.
		if (!chart.isAutoOrient())
		{
			if (side == 0 && vertical)
			{
				if (chart.getSide(axisType.getTitleId()) == 2)
				{
					labSide = 2;
				}
				else
				{
					labSide = 1;
				}
			}
			else if (side == 1 && vertical)
			{
				if (chart.getSide(axisType.getTitleId()) == 1)
				{
					labSide = 1;
				}
				else
				{
					labSide = 2;
				}
			}
			else
			{
				labSide = 0;
			}
		}
		return labSide;
	}

	/**
	 * Transform a value into a pixel coordinate on the axis
	 */
	public double toPixel(double value)
	{
		if (isNumeric())
		{
			return origin + (valueToScreen(value) * length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * @return Axis value at the given pixel coordinate
	 */
	public double getTickLength(int reference)
	{
		if (isNumeric())
		{
                // The value at a pixel is found by dividing by length, so a zero length gives an
                // infinite or NaN ratio.
                return positionToValue(((double) reference - origin) / length);
		}
		else
		{
			throw new ChartException("Numerical method called by ordinal axis");
		}
	}

	/**
	 * @return Nearest ordinal at the given pixel coordinate
	 */
	public int getTickCountFor(int reference)
	{
		if (!isNumeric())
		{
			return getNearestOrdinal(((double) reference - origin) / length);
		}
		else
		{
			throw new ChartException("Ordinal Axis method call on numerical axis");
		}
	}

	/**
	 * @param reference Pixel coordinate
	 * @return Ordinal position at the given pixel coordinate
	 */
	public int getMinorCount(int reference)
	{
		if (!isNumeric())
		{
			return getOrdinalPosition(((double) reference - origin) / length);
		}
		else
		{
			throw new ChartException("Ordinal Axis method call on numerical axis");
		}
	}

	/**
	 * Extract an extent and origin from the bounding rectangle.
	 */
	private void updateExtent()
	{
		if (vertical)
		{
			length = bounds.height;
			origin = bounds.y;
		}
		else
		{
			length = bounds.width;
			origin = bounds.x;
		}
	}

	/**
	 * Configure the axis
	 * 
	 * @param vertical Orientation for the axis
	 * @param visible Whether the axis lines and tick marks are drawn
	 */
	private void configure(boolean vertical, boolean visible)
	{
		boolean first = axis.getAxisId().getKind() == chart.getPrimaryProperty().getKind();
		boolean second = axis.getAxisId().getKind() == chart.getSecondaryProperty().getKind();

		this.vertical = vertical;
		length = 0;
		origin = 0;

		offset = chart.getOffset();
		staggered = chart.isStaggered(axis.getLabelId());
		this.linesVisible = visible;

		// The bounds come from the chart and are then changed in place by the inset.
		bounds = chart.getPlotBounds(false);
		// Inset the bounds of the primary and secondary axes
		if ((first || second) && chart.hasLabelInset())
		{
			int column;
			if (this.vertical)
			{
				// Primary and secondary axes are inset along their length when the chart has a
				// label inset. A vertical axis is inset by a scaled 8 and a horizontal one by 12
				// converted to pixels.
				column = chart.getCoordinateMapper().toModelHeight(8);
				bounds.y += column;
				bounds.height -= column;
			}
			else
			{
				column = chart.getCoordinateMapper().toModelWidth(12);
				bounds.x += column;
				bounds.width -= column;
			}
		}
	}

	/**
	 * @return Bounds of the axis
	 */
	 Rectangle	getAxisRectangle(){
		return bounds;
	 }

	/**
	 * @return Always false
	 */
	protected boolean isFlipped()
	{
		return false;
	}

	/**
	 * @param ordinal Normalized position to transform
	 * @return Pixel coordinate of the position
	 */
	protected double toCoordinate(double ordinal)
	{
		return origin + (ordinal * length);
	}

	/**
	 * @return true if the chart has passes
	 */
	private boolean hasMultiplePasses()
	{
		return chart.getPassCount() > 0;
	}

	/**
	 * Create the tick mark lines at a position of the axis
	 * 
	 * @param side Tick mark style
	 * @param ordinal Normalized position of the tick
	 * @param id Id of the tick mark
	 * @param renderer Renderer of the lines
	 * @param pass Offset index passed to the lines
	 */
	protected void drawTicksAt(int side, double ordinal, PropertyId id,
		ShapeRenderer renderer, int pass)
	{
		int location =
			(int)toCoordinate(ordinal);
		int offset1 = 0;
		Rectangle bounds =
			new Rectangle(this.bounds.x, this.bounds.y,
				this.bounds.width, this.bounds.height);
		final int overlapMode = getMaxOverlap();
		boolean showBottom =
			overlapMode == 0
				|| overlapMode == 2;
		boolean showTop =
			overlapMode == 1
				|| overlapMode == 2;
		// Start and end of the tick line across the axis
		int piece1, piece2;
		piece1 = vertical ? bounds.x : bounds.y;
		piece2 = piece1 + (vertical ? bounds.width : bounds.height);
		// Only tick ids of kind 253 drawn in a pass above 1 are shifted by STAGGER_PERCENT, which
		// moves the main tick line off the line of the first pass.
		if ((pass > 1) &&
			id.getKind() == 253)
			{
				offset1 = STAGGER_PERCENT;
			}

			final boolean on;
			final boolean off;
            // When the chart has no passes, a zero depth offset sets both flags false, which gives
            // flat tick marks. With passes, a zero offset counts as a positive one.
            if (chart.getPassCount() == 0)
            {
            	if(offset.x == 0) {
	 		    	on = false;
					off = false;
	 		   } else {
					on = offset.x > 0;
					off = offset.x < 0;
	 		   }
            }
			else
			{
	       		on = offset.x >= 0;
				off = offset.x < 0;
			}

		// Positions and flags are computed first, but nothing is drawn when this renderer does not
		// draw axis lines and ticks.
		if (!linesVisible) return;

		if (vertical)
		{
			// Extend the clip bounds beyond the axis
			bounds.y -= 2000;
			bounds.height += 4000;
			switch (side)
			{
				case 0:
					{
						PropertyId lineId = new PropertyId(id);
						// The item offsets (0, 700, 800, 900, 10000 and 10000 plus 700 or 800)
						// give every line drawn for one tick its own id. Each of them must stay
						// distinct.
						lineId.setItem(MIN_INDEX + id.getItem());
						new ArrowLine(chart.getRenderList(), lineId,
							piece1, location + offset1,
							piece2, location + offset1, renderer,
							bounds, pass);
						if (on)
						{
							Rectangle secBounds =
								new Rectangle(piece1 - offset.x,
									bounds.y, offset.x,
									bounds.height);
							// Offset 3D tick mark at the start
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece1, location,
								piece1 - offset.x,
								location - offset.y,
								renderer,
								secBounds, pass);
						}
						else if (off)
						{
							Rectangle secBounds =
								new Rectangle(piece2,
									bounds.y, -offset.x,
									bounds.height);
							// Offset 3D tick mark at the end
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2, location,
								piece2 - offset.x,
								location - offset.y,
								renderer,
								secBounds, pass);
						}
					}
				break;
				case 1:
					{
						PropertyId lineId = new PropertyId(id);
						lineId.setItem(MIN_INDEX + id.getItem());
						new ArrowLine(chart.getRenderList(), lineId,
							piece1, location,
							piece2, location, renderer,
							bounds, pass);

						if (showBottom)
						{
							if (on)
							{
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
								// The offset tick runs 1.15 times the depth offset, so it reaches
								// slightly past the back plane.
								new ArrowLine(chart.getRenderList(), tickId,
									piece1, location,
									(int)(-LEADER_SCALE * offset.x + piece1),
									(int)(-LEADER_SCALE * offset.y + location),
									renderer, null, pass);
							}
							else
							{
								// Plain tick mark
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + id.getItem());
								new ArrowLine(chart.getRenderList(), tickId,
									piece1, location,
									piece1 - LEADER_LENGTH, location,
									renderer, null, pass);
							}
						}
						else if (on)
						{
							Rectangle secBounds =
								new Rectangle(piece1 - offset.x,
									bounds.y, offset.x,
									bounds.height);
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece1, location,
								piece1 - offset.x,
								location - offset.y,
								renderer,
								secBounds, pass);
						}

						if (showTop)
						{
							if (off)
							{
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
								new ArrowLine(chart.getRenderList(), tickId,
									piece2, location,
									(int)(-LEADER_SCALE * offset.x + piece2),
									(int)(-LEADER_SCALE * offset.y + location),
									renderer, null, pass);
							}
							else
							{
								// Plain tick mark
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + id.getItem());
								new ArrowLine(chart.getRenderList(), tickId,
									piece2, location,
									piece2 + LEADER_LENGTH, location,
									renderer, null, pass);
							}
						}
						else if (off)
						{
							Rectangle secBounds =
								new Rectangle(piece2, bounds.y,
									-offset.x, bounds.height);
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2, location,
								piece2 - offset.x,
								location - offset.y,
								renderer,
								secBounds, pass);
						}
					}
				break;
				case 2:
					if (showBottom)
					{
						if (on)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							// This segment starts at the offset divided by 1.15 and ends at the
							// full offset, so it covers only the part of the depth just before the
							// back plane.
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-(double)offset.x / LEADER_SCALE + piece1),
								(int)(-(double)offset.y / LEADER_SCALE + location),
								-offset.x + piece1, -offset.y + location,
								renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece1, location,
								piece1 + LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						if (off)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2 - offset.x, location - offset.y,
								(int)(-(double)offset.x / LEADER_SCALE + piece2),
								(int)(-(double)offset.y / LEADER_SCALE + location),
								renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2, location,
								piece2 - LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}
				break;
				case 3:
					if (showBottom)
					{
						if (on)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-LEADER_SCALE * offset.x + piece1),
								(int)(-LEADER_SCALE * offset.y + location),
								-offset.x + piece1, -offset.y + location,
								renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece1, location,
								piece1 - LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						if (off)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2 - offset.x, location - offset.y,
								(int)(-LEADER_SCALE * offset.x + piece2),
								(int)(-LEADER_SCALE * offset.y + location), renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2, location,
								piece2 + LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}
				break;
				case 4:
					if (showBottom)
					{
						if (on)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-LEADER_SCALE * offset.x + piece1),
								(int)(-LEADER_SCALE * offset.y + location),
								(int)(-(double)offset.x / LEADER_SCALE + piece1),
								(int)(-(double)offset.y / LEADER_SCALE + location),
								renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							// Style 4 draws plain ticks that cross the bounds edge, LEADER_LENGTH
							// on each side of it.
							new ArrowLine(chart.getRenderList(), tickId,
								piece1 + LEADER_LENGTH, location,
								piece1 - LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						if (off)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-(double)offset.x / LEADER_SCALE + piece2),
								(int)(-(double)offset.y / LEADER_SCALE + location),
								(int)(-LEADER_SCALE * offset.x + piece2),
								(int)(-LEADER_SCALE * offset.y + location),
								renderer, null, pass);
						}
						else
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								piece2 - LEADER_LENGTH, location,
								piece2 + LEADER_LENGTH, location,
								renderer, null, pass);
						}
					}
				break;
				default:
					break;
			}
		}
		else
		{
			// Extend the clip bounds beyond the axis
			bounds.x -= 2000;
			bounds.width += 4000;
			switch (side)
			{
				case 0:
					{
						PropertyId lineId = new PropertyId(id);
						lineId.setItem(MIN_INDEX + id.getItem());
						new ArrowLine(chart.getRenderList(), lineId,
							location - offset1, piece1,
							location - offset1, piece2, renderer,
							bounds, pass);
						if (on || off)
						{
							// Offset 3D tick mark at the start
							Rectangle bounds0 =
								new Rectangle(bounds.x - offset.x, piece1 - offset.y,
									bounds.width + offset.x, offset.y);
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece1,
								location - offset.x, piece1 - offset.y,
								renderer, bounds0, pass);
						}
					}
				break;
				case 1:
					{
						PropertyId lineId = new PropertyId(id);
						lineId.setItem(MIN_INDEX + id.getItem());
						new ArrowLine(chart.getRenderList(), lineId,
							location, piece1,
							location, piece2, renderer,
							bounds, pass);

						if (showBottom)
						{
							if (!on && !off)
							{
								// Plain tick mark
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + id.getItem());
								new ArrowLine(chart.getRenderList(), tickId,
									location, piece1,
									location, piece1 - LEADER_LENGTH,
									renderer, null, pass);
							}
							else
							{
								PropertyId tickId = new PropertyId(id);
								tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
								new ArrowLine(chart.getRenderList(), tickId,
									location, piece1,
									(int)(-LEADER_SCALE * offset.x + location),
									(int)(-LEADER_SCALE * offset.y + piece1),
									renderer, null, pass);
							}
						}
						else if (on || off)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_900 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece1,
								location - offset.x, piece1 - offset.y,
								renderer, null, pass);
						}

						if (showTop)
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece2,
								location, piece2 + LEADER_LENGTH,
								renderer, null, pass);
						}
					}
				break;
				case 2:
					if (showBottom)
					{
						if (!on && !off)
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece1,
								location, piece1 + LEADER_LENGTH,
								renderer, null, pass);
						}
						else
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-(double)offset.x / LEADER_SCALE + location),
								(int)(-(double)offset.y / LEADER_SCALE + piece1),
								-offset.x + location, -offset.y + piece1,
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						PropertyId tickId = new PropertyId(id);
						tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
						new ArrowLine(chart.getRenderList(), tickId,
							location, piece2,
							location, piece2 - LEADER_LENGTH,
							renderer, null, pass);
					}
				break;
				case 3:
					if (showBottom)
					{
						if (!on && !off)
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece1,
								location, piece1 - LEADER_LENGTH,
								renderer, null, pass);
						}
						else
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								-offset.x + location, -offset.y + piece1,
								(int)(-LEADER_SCALE * offset.x + location),
								(int)(-LEADER_SCALE * offset.y + piece1),
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						PropertyId tickId = new PropertyId(id);
						tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
						new ArrowLine(chart.getRenderList(), tickId,
							location, piece2,
							location, piece2 + LEADER_LENGTH,
							renderer, null, pass);
					}
				break;
				case 4:
					if (showBottom)
					{
						if (!on && !off)
						{
							// Plain tick mark
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								location, piece1 + LEADER_LENGTH,
								location, piece1 - LEADER_LENGTH,
								renderer, null, pass);
						}
						else
						{
							PropertyId tickId = new PropertyId(id);
							tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_700 + id.getItem());
							new ArrowLine(chart.getRenderList(), tickId,
								(int)(-(double)offset.x / LEADER_SCALE + location),
								(int)(-(double)offset.y / LEADER_SCALE + piece1),
								(int)(-LEADER_SCALE * offset.x + location),
								(int)(-LEADER_SCALE * offset.y + piece1),
								renderer, null, pass);
						}
					}

					if (showTop)
					{
						PropertyId tickId = new PropertyId(id);
						tickId.setItem(CODE_OFFSET_10000 + CODE_OFFSET_800 + id.getItem());
						new ArrowLine(chart.getRenderList(), tickId,
							location, piece2 - LEADER_LENGTH,
							location, piece2 + LEADER_LENGTH,
							renderer, null, pass);
					}
				break;
				default:
					break;
			}
		}
	}

	/**
	 * Move every second label rectangle beside its predecessor for staggered
	 * labels
	 */
	protected void addLabels(int side, int count, Vector renderers)
	{
		// Nothing happens unless the labels are staggered and there are at least two of them.
		if ((staggered && count > 1) == false) return;
		boolean odd = false;	// Flip flopping label
		Rectangle last = (Rectangle)renderers.elementAt(0);
		for (int i = 0, to = renderers.size(); i < to; i++)
		{
			Rectangle labelRect = (Rectangle)renderers.elementAt(i);
			if (odd)
			{
				if (vertical)
				{
					if (side == 0)
					{
						// Odd labels are moved beside the rectangle at index 0, not beside their
						// own predecessor, because last is never updated.
						labelRect.x = last.x - last.width;
					}
					else
					{
						labelRect.x = last.x + last.width;
					}
				}
				else
				{
					if (side == 0)
					{
						labelRect.y = last.y - last.height;
					}
					else
					{
						labelRect.y = last.y + last.height;
					}
				}
			}
			odd = !odd;
		}
	}

	/**
	 * Find the index of a tick, based on its id
	 */
	protected int getTickIndex(PropertyId id, int count)
	{
		return chart.getSide(id);
	}

	/**
	 * Find the number of a tick, based on its id
	 */
	protected int getTickCount(PropertyId id, int round)
	{
		return chart.getSide(id);
	}


	/**
	 * The pixel of the series' riser in the group slot at position group (a fraction between
	 * groups places a point between them) on a category axis.
	 */
	public double toGroupPixel(int series, double group)
	{
		// the group's slot is the one its label takes
		if (isLabelOrderReversed())
			group = getLabelCount() - 1 - group;
		return origin + getOrdinalSpan(series, group) * length;
	}

	/**
	 * The width of a riser on a category axis, in pixels.
	 */
	public int getRiserPixels()
	{
		return (int) Math.round(getRiserFraction() * length);
	}
}
