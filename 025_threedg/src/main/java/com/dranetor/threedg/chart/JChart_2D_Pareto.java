/*
 * Builds the display list for a Pareto chart: each item of the current series becomes a bar whose
 * length is the absolute value, and a line connects the data points. When the Pareto percent is 1
 * or more, each series gets a threshold, its data area is split there and the line is styled
 * differently after it. calc runs the steps in a fixed order: copy settings, work out 3D offsets,
 * lay out the axes, find thresholds, place the bars, split the area, then add bars, lines or
 * markers, and labels. The steps share per-series and per-item arrays: valuePixels, pointVisible,
 * centers, the offset arrays and the threshold arrays. computeThresholds writes into arrays that
 * computeSeriesTotals allocates.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Overrides the standard 2D chart's layout and drawing hooks, and adds state for the threshold
 * split and for 2.5D depth.
 */
public class JChart_2D_Pareto extends JChart_2D_Standard
{
    /**
     * The same divisor appears as the literal 12 in drawParetoLines, where it sets the slab
     * thickness of a 2.5D line.
     */
    public static final double DEPTH_FACTOR = 12D;
    /**
     * These brightness factors match the literals that draw3DBar and drawParetoLines pass to
     * PolygonRenderer: 1 for front faces, 0.8 and 0.6 for top and side faces, and 0.4 for a top
     * edge on a vertical chart.
     */
    public static final double UNSHADED = 1D;
    public static final double SHADING_FRONT = 1D;
    public static final double SHADING_TOP = 0.80000000000000004D;
    public static final double SHADING_SIDE = 0.59999999999999998D;
    public static final double SHADING_BOTTOM = 0.40000000000000002D;
    public static final boolean DRAW_NEG_SERIES = true;
    public static final boolean DRAW_POS_SERIES = false;
    /**
     * These four settings are refreshed from the chart and style by copyParams on every layout.
     */
    boolean m_bNegativeSeriesEnabled;
    boolean m_bTwoSided;
    boolean m_bInvertedOrder;
    int m_nDepthPercent;
    /**
     * Screen offsets of each series' front and back depth planes. calc fills them only while 3D is
     * active, and only for the series that the layout walk returns.
     */
    Point frontOffsets[];
    Point backOffsets[];
    /**
     * Starts at 0.2. calc replaces it with percent / 100 only when the percent is at least 1, so a
     * smaller percent leaves the previous ratio in place.
     */
    double paretoThresholdRatio = 0.20000000000000001D;
    /**
     * Per series, the first item whose running absolute total passes the threshold. Items at or
     * after this index use the "above" styles.
     */
    int paretoGroupIndex[];
    /**
     * Per series, the cumulative value at which the threshold is drawn. The threshold segment and
     * the area split both start at this value.
     */
    double paretoThresholdValues[];
    /**
     * When true, getThresholdX shifts the threshold x by a full bar width instead of half a bar.
     */
    public boolean m_bParetoPlotFromLeft = false;
    /**
     * Public, but calc overwrites it from the chart's Pareto percent on every layout.
     */
    public boolean m_bParetoThresholdEnabled = false;
    /**
     * A one-shot flag. calc sets it, and drawParetoLines clears it after the first threshold
     * segment, so each layout draws at most one 3D threshold segment.
     */
    boolean canDrawThresholdLine;
    /**
     * When true, the threshold steps print their intermediate values to standard output.
     */
    public boolean m_bDebugPrint = false;
    /**
     * A fixed pixel shift added to every threshold x, in the area split as well as in both line
     * drawers.
     */
    int thresholdLineOffset = 250;
    /**
     * Calls super first so the inherited fields are set before the four Pareto settings are read
     * from the chart and its style.
     */
    protected void copyParams()
    {
        super.copyParams();
        m_bNegativeSeriesEnabled = chart.isNegativeSeriesEnabled();
        m_bTwoSided = styleInfo.isTwoSided();
        m_bInvertedOrder = styleInfo.isInverted();
        m_nDepthPercent = chart.getDepthPercent();
    }

    /**
     * Runs a whole layout. Each step relies on the state that the steps before it leave behind.
     */
    public void calc()
    {
        super.calc();
        // Re-arms the one-shot threshold segment so that every layout can draw it again.
        canDrawThresholdLine = true;
        double paretoPercent = chart.getParetoPercent();
        // Example: a percent of 80 gives a ratio of 0.8 and turns the threshold on. A percent of
        // 0.5 turns it off and leaves the ratio unchanged.
        if (paretoPercent < 1D)
            m_bParetoThresholdEnabled = false;
        else
        {
            paretoThresholdRatio = paretoPercent / 100D;
            m_bParetoThresholdEnabled = true;
        }
        boolean reversedHorizontal = horizontal && depthAngle > 90;
        if (isThreeDActive())
        {
            // The arrays are sized by seriesCount. Entries for series that the layout walk skips
            // stay null, and draw3DBar and drawParetoLines would dereference those entries.
            frontOffsets = new Point[seriesCount];
            backOffsets = new Point[seriesCount];
            AxisLayout seriesLayout = new AxisLayout(chart, dataSource, true);
            while (seriesLayout.hasNext())
            {
                int series = seriesLayout.next();
                Preconditions.check(series >= 0 && series < seriesCount);
                // The front offset and the back offset give the depth vector, back minus front,
                // that extrudes bar faces and line slabs.
                frontOffsets[series] = calcSeriesOffset(series, false);
                backOffsets[series] = calcSeriesOffset(series, true);
            }

        }
        // The axes must exist first, because the threshold, bar and area steps below convert
        // values to pixels through them.
        layoutAxes();
        if (m_bParetoThresholdEnabled)
            computeThresholds();
        // Bar positions set barWidth, which the threshold area split reads, so this step has to
        // come before layoutThresholdArea.
        calcBarPositions();
        if (m_bParetoThresholdEnabled)
            layoutThresholdArea();
        // Bars go on the display list before the lines and markers that drawSeriesElements adds,
        // and before the labels.
        drawBarsBySide();
        drawSeriesElements();
        if (showValueLabels)
            drawValueLabels();
    }

    /**
     * Works only on the chart's current series. It converts each item to an axis pixel of its
     * absolute value, decides visibility and, optionally, builds a label. The arrays are allocated
     * for every series, but only the current series' row gets filled.
     */
    protected void calcBarValues()
    {
        seriesIterator();
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        resetBarCounters();
        boolean customFormat = chart.hasFormat();
        int formatIndex = chart.getValueFormat();
        String formatPattern = chart.getValueFormatOptions();
        int negativeCount = 0;
        int zeroCount = 0;
        valuePixels = new int[seriesCount][itemCount];
        pointVisible = new boolean[seriesCount][itemCount];
        if (showValueLabels)
            valueTexts = new String[seriesCount][itemCount];
        int series = chart.getCurrentSeries();
        for (cursor.reset(); cursor.hasNext();)
        {
            int item = cursor.next();
            // Every item starts visible. A failed lookup, a non-positive value on a clipped axis,
            // or a value out of range then hides it.
            pointVisible[series][item] = true;
            NumericAxis axis = getValueAxis(series, (DataItem)null);
            if (axis != null)
            {
                DataValue dataValue = getDataValue(series, item, DataItem.DATA);
                double value = dataValue.value;
                // A failed value is hidden but still goes through the counting and conversion
                // below.
                if (!dataValue.ok)
                    pointVisible[series][item] = false;
                if (value < 0.0D)
                    negativeCount++;
                // Example: -5 on a clipped axis counts as negative, is hidden, becomes 0 and then
                // also counts as zero. On an unclipped axis, -5 stays visible and is drawn as 5.
                if (value <= 0.0D && axis.isClipped())
                {
                    pointVisible[series][item] = false;
                    value = 0.0D;
                }
                if (isOutOfRange(axis, value))
                {
                    pointVisible[series][item] = false;
                    value = 0.0D;
                }
                if (value == 0.0D)
                    zeroCount++;
                // Bars always use the magnitude, so negative data is drawn on the positive side of
                // the axis.
                value = Math.abs(value);
                valuePixels[series][item] = (int)axis.toPixel(value);
                if (showValueLabels)
                    if (customFormat)
                    {
                        int axisAssignment = axisAssignedToSeries(series, DataItem.DATA);
                        // Loads the formatter with the series, item and axis of this value before
                        // toString is called. The numeric arguments are passed as they stand.
                        chart.getFormatter().setState(3, series, item, axisAssignment, -3);
                        valueTexts[series][item] = chart.getFormatter().toString(value);
                    } else
                    {
                        valueTexts[series][item] = LabelFormatter.format2(chart, formatIndex, value, formatPattern);
                    }
            }
        }

        // Each event fires at most once per call, whatever the count.
        if (negativeCount > 0)
            chart.getEventDispatcher().fireEvent(chart, 3983, null);
        if (zeroCount > 0)
            chart.getEventDispatcher().fireEvent(chart, 3981, null);
    }

    /**
     * Gets a depth value for the series' depth plane from its depthIndex and depthPlanes, then
     * lets the frame turn that value into a screen offset. Front and back offsets differ only in
     * the helper that gives the depth value.
     */
    public Point calcSeriesOffset(int series, boolean front)
    {
        Point point = null;
        if (front)
        {
            double frontOffset = calcFrontOffset(depthIndex[series], depthPlanes);
            point = frame.getOffsetPoint(frontOffset);
        } else
        {
            double backOffset = calcBackOffset(depthIndex[series], depthPlanes);
            point = frame.getOffsetPoint(backOffset);
        }
        return point;
    }

    /**
     * Walks the items and adds bars in one pass. Both walkers run in reverse order when depthAngle
     * exceeds 90 or the chart is horizontal.
     */
    private void drawBarsPass(boolean drawPrimary, boolean drawSecondary)
    {
        AxisLayout seriesLayout = new AxisLayout(chart, dataSource, !(depthAngle > 90 || horizontal));
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, !(depthAngle > 90 || horizontal));
        seriesLayout.reset();
        for (seriesLayout.reset(), cursor.first(); cursor.hasNext();)
        {
            int item = cursor.next();
            Preconditions.check(item >= 0 && item < itemCount);
            if (drawPrimary)
            {
                // Resets the series walker before each bar, so every item starts from the same
                // walker state.
                seriesLayout.reset();
                int series = chart.getCurrentSeries();
                Preconditions.check(series >= 0 && series < seriesCount);
                NumericAxis axis = getValueAxis(series, null);
                if (axis != null)
                {
                    // When the chart is two-sided and the current series sits on another axis,
                    // continue skips the rest of this item, including the secondary block below.
                    if (axis.getAxisIndex() != 0 && m_bTwoSided)
                        continue;
                    drawBar(series, item, seriesLayout, cursor);
                }
            }
            // Draws every series on axis index 1, and only when the chart is two-sided.
            if (drawSecondary && m_bTwoSided)
            {
                seriesLayout.reset();
                while (seriesLayout.hasNext()) 
                {
                    int series = seriesLayout.next();
                    Preconditions.check(series >= 0 && series < seriesCount);
                    NumericAxis axis = getValueAxis(series, null);
                    if (axis != null && (axis.getAxisIndex() == 1 || !m_bTwoSided))
                        drawBar(series, item, seriesLayout, cursor);
                }
            }
        }

    }

    /**
     * Adds the 2.5D line slabs and 3D markers of the current series for one axis group. The
     * caller's group order sets which group is added first.
     */
    private void drawSeriesLines(int group)
    {
        boolean backwards = depthAngle > 90;
        // With the threshold on, the walk direction ignores depthAngle, so items are taken in
        // order unless the chart is horizontal.
        if (m_bParetoThresholdEnabled)
            backwards = false;
        boolean forward = !horizontal && !backwards;
        seriesIterator(true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, forward);
        int series = chart.getCurrentSeries();
        NumericAxis axis = getValueAxis(series, null);
        if (axis == null)
            return;
        // A series on a different axis is skipped only when bars are unstacked or two-sided.
        // Stacked one-sided charts draw it under any group.
        if (axis.getAxisIndex() != group && (unstacked || m_bTwoSided))
            return;
        if (chart.isParetoLinesEnabled())
        {
            for (cursor.reset(); cursor.hasNext();)
            {
                int item = cursor.next();
                Preconditions.check(item >= 0 && item < itemCount);
                // In a reverse walk the first-returned item is skipped, because drawParetoLines
                // links each item to its previous one and the walk's start has no previous item.
                if (!forward && item == cursor.first())
                    continue;
                drawParetoLines(series, item, cursor);
            }

        }
        // Markers are added after all line slabs of the series.
        if (depthRadius > 0)
            drawMarkers3D(series);
    }

    /**
     * Adds bars for one item, keeping only series whose bar lies on the requested side of the zero
     * pixel and whose axis group is included. The side test flips with axis direction: on a normal
     * axis, a value pixel greater than the zero pixel counts as positive.
     */
    private void drawFilteredBars(int item, boolean includeGroup0, boolean includeGroup1, boolean reverse, boolean above, ColumnCursor cursor)
    {
        boolean normal = false;
        boolean forward = !reverse;
        cursor.first();
        AxisLayout seriesLayout = new AxisLayout(chart, dataSource, forward);
        for (seriesLayout.reset(); seriesLayout.hasNext();)
        {
            int series = seriesLayout.next();
            Preconditions.check(series >= 0 && series < seriesCount);
            NumericAxis axis = getValueAxis(series, null);
            if (axis != null)
            {
                int zeroPixel = (int)axis.toPixel(0.0D);
                normal = axis.isNormal();
                if ((normal ? valuePixels[series][item] > zeroPixel : valuePixels[series][item] < zeroPixel) != above)
                    continue;
                int group = axis.getAxisIndex();
                if (!includeGroup0 && group == 0 || !includeGroup1 && group == 1)
                    continue;
                drawBar(series, item, seriesLayout, cursor);
            }
        }

    }

    /**
     * Two-sided charts add the secondary-axis bars first and the primary bars after them. In the
     * inverted branch m_bTwoSided is false, so the secondary flag has no effect there and that
     * pass adds primary bars only.
     */
    private void drawBarsBySide()
    {
        if (m_bTwoSided)
        {
            drawBarsPass(false, true);
            drawBarsPass(true, false);
        } else
        if (m_bInvertedOrder)
            drawBarsPass(true, true);
        else
            drawBarsPass(true, false);
    }

    /**
     * In 3D the line slabs and depth markers come from drawBars3D. In 2D flat line segments are
     * added when Pareto lines are enabled, and markers are always added.
     */
    private void drawSeriesElements()
    {
        if (isThreeDActive())
            drawBars3D();
        else
        {
            if (chart.isParetoLinesEnabled())
                drawLineSegments(false);
            drawMarkers();
        }
    }

    /**
     * Chooses the order in which axis groups get their line slabs: group 1 before 0 when
     * two-sided, 0 before 1 when inverted, and only group 0 otherwise.
     */
    protected void drawBars3D()
    {
        if (m_bTwoSided)
        {
            drawSeriesLines(1);
            drawSeriesLines(0);
        } else
        if (m_bInvertedOrder)
        {
            drawSeriesLines(0);
            drawSeriesLines(1);
        } else
        {
            drawSeriesLines(0);
        }
    }

    /**
     * Builds one bar rectangle from the item's value pixel to a base pixel, then adds it flat or
     * as a 3D bar. Example for a vertical bar: center 200 and barWidth 40 give left 180 and right
     * 220. A value pixel of 120 over a base of 300 gives top 120 and a height of 180.
     */
    private void drawBar(int series, int item, AxisLayout seriesLayout, ColumnCursor cursor)
    {
        int value = valuePixels[series][item];
        seriesLayout.reset();
        seriesLayout.reset();
        cursor.first();
        cursor.last();
        // Hidden items get no bar, although the walker resets above have already run.
        if (!pointVisible[series][item])
            return;
        AxisRenderer axis = (AxisRenderer)getValueAxis(series, null);
        if (axis == null)
            return;
        int zeroPixel = (int)axis.toPixel(0.0D);
        boolean normal = axis.isNormal();
        ShapeRenderer seriesStyle = getElement(series, item);
        ShapeRenderer pointStyle = getPointStyle(series, item);
        // A per-point style overrides the series style when one exists.
        if (pointStyle == null)
            pointStyle = seriesStyle;
        boolean positive = normal ? value > zeroPixel : value < zeroPixel;
        int neighbor = findNeighborIndex(series, item, axis, positive);
        boolean separateAxis = usesSeparateAxis(axis);
        int base;
        // Stacked bars, or a neighbor index of -2, start at the zero pixel on a separate axis and
        // at the axis base value otherwise. Unstacked bars with a neighbor start at that
        // neighbor's pixel for the same item.
        if (!unstacked || neighbor == -2)
        {
            if (separateAxis)
                base = zeroPixel;
            else
                base = (int)axis.getBaseValue();
        } else
        {
            base = valuePixels[neighbor][item];
        }
        int start;
        int end;
        // On a separate axis the ends swap when axis direction and sign disagree. Otherwise only
        // the axis direction decides which end is the value.
        if (separateAxis)
        {
            start = normal != positive ? value : base;
            end = normal != positive ? base : value;
        } else
        {
            start = normal ? value : base;
            end = normal ? base : value;
        }
        int left;
        int right;
        int top;
        int bottom;
        if (horizontal)
        {
            left = start;
            right = end;
            top = centers[series][item] - barWidth / 2;
            bottom = top + barWidth;
        } else
        {
            top = start;
            bottom = end;
            left = centers[series][item] - barWidth / 2;
            right = left + barWidth;
        }
        java.awt.Rectangle rectangle = new java.awt.Rectangle(left, top, right - left, bottom - top);
        // The 3D path needs a frame, because the offsets it uses came from that frame in calc.
        if (isThreeDActive() && frame != null)
            draw3DBar(series, item, rectangle, pointStyle);
        else
            new BoundedDrawObject(displayList, new PropertyId(277, series, item), rectangle, pointStyle, plotBounds);
    }

    /**
     * Extrudes a bar into side, top and front polygons along the series' depth vector, which is
     * back offset minus front offset, and adds them in that order, so the front face comes last.
     * The rectangle is moved by the back offset in place, which changes the caller's object.
     */
    private void draw3DBar(int series, int item, java.awt.Rectangle rectangle, ShapeRenderer style)
    {
        Point frontOffset = frontOffsets[series];
        Point backOffset = backOffsets[series];
        rectangle.x -= backOffset.x;
        rectangle.y -= backOffset.y;
        // A depth angle of exactly 90 has no visible side face. Above 90 the side is drawn on the
        // left edge, and otherwise on the right edge.
        if (depthAngle != 90)
        {
            int sideX = depthAngle > 90 ? rectangle.x : rectangle.x + rectangle.width;
            Polygon sidePolygon = new Polygon();
            sidePolygon.addPoint(sideX, rectangle.y);
            sidePolygon.addPoint(sideX, rectangle.y + rectangle.height);
            sidePolygon.addPoint(sideX + (backOffset.x - frontOffset.x), rectangle.y + rectangle.height + (backOffset.y - frontOffset.y));
            sidePolygon.addPoint(sideX + (backOffset.x - frontOffset.x), rectangle.y + (backOffset.y - frontOffset.y));
            sidePolygon.addPoint(sideX, rectangle.y);
            // With shading off, the side face is drawn at full brightness. The top face below
            // always uses 0.8.
            double sideShade = shading ? 0.59999999999999998D : 1.0D;
            new PolygonRenderer(displayList, new PropertyId(312, series, item), sidePolygon, style, sideShade);
        }
        // Angles of 0 and 180 have no visible top or bottom face.
        if (depthAngle != 0 && depthAngle != 180)
        {
            Polygon topPolygon = new Polygon();
            topPolygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
            topPolygon.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            topPolygon.addPoint(rectangle.x + rectangle.width + (backOffset.x - frontOffset.x), rectangle.y + rectangle.height + (backOffset.y - frontOffset.y));
            topPolygon.addPoint(rectangle.x + (backOffset.x - frontOffset.x), rectangle.y + rectangle.height + (backOffset.y - frontOffset.y));
            topPolygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
            double topShade = 0.80000000000000004D;
            new PolygonRenderer(displayList, new PropertyId(313, series, item), topPolygon, style, topShade);
        }
        PropertyId propertyid = new PropertyId(277, series, item);
        // With shading on, the front is a polygon at full brightness. Without shading it is a
        // plain bounded rectangle with no clip bounds.
        if (shading)
        {
            double frontShade = 1.0D;
            Polygon frontPolygon = new Polygon();
            frontPolygon.addPoint(rectangle.x, rectangle.y);
            frontPolygon.addPoint(rectangle.x + rectangle.width, rectangle.y);
            frontPolygon.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            frontPolygon.addPoint(rectangle.x, rectangle.y + rectangle.height);
            frontPolygon.addPoint(rectangle.x, rectangle.y);
            new PolygonRenderer(displayList, propertyid, frontPolygon, style, frontShade);
        } else
        {
            new BoundedDrawObject(displayList, propertyid, rectangle, style, null);
        }
    }

    /**
     * Adds a 2.5D line slab from one item to its neighbor in the walk direction. The slab is a
     * parallelogram of fixed thickness, extruded by the depth vector, with an edge face and, at
     * run ends, a cap. With the threshold on, it can first add a segment from the threshold point
     * to this item. Above/below styles and ids are then chosen by paretoGroupIndex.
     */
    private void drawParetoLines(int series, int item, ColumnCursor cursor)
    {
        double shade = 1.0D;
        int value = valuePixels[series][item];
        int first = cursor.first();
        int last = cursor.last();
        int previous = cursor.previousBefore(item);
        int next = cursor.nextAfter(item);
        int afterNext = cursor.nextAfter(next);
        int beforePrevious = cursor.previousBefore(previous);
        boolean backwards = depthAngle > 90;
        // The direction comes from the cursor's first and last items, not from the caller's flag.
        boolean forward = first <= last;
        Preconditions.check(first >= 0 && last >= 0 && item >= 0 && item < itemCount);
        // Without a threshold, an item with no neighbor in the walk direction draws nothing. With
        // one, the threshold segment can still be drawn for it.
        if (!m_bParetoThresholdEnabled)
            if (forward)
            {
                if (next == -1)
                    return;
            } else
            if (previous == -1)
                return;
        if (depthRadius <= 0)
            throw new ChartException("Can't draw 2.5D lines without positive DepthRadius");
        if (frame == null)
            throw new ChartException("Can't draw 2.5D lines without m_Frame");
        java.awt.Rectangle rectangle = frame.getBounds();
        if (rectangle == null)
            throw new ChartException("Can't draw 2.5D lines when m_Frame has no bounding rect");
        // Example: a frame height of 480 and a depth percent of 50 give 480 / 12 * 50 / 100 = 20
        // pixels of slab thickness on a vertical chart.
        int thickness = (int)((double)(horizontal ? rectangle.width : rectangle.height) / 12D * (double)m_nDepthPercent / 100D);
        NumericAxis axis = getValueAxis(series, null);
        if (axis == null)
            return;
        int zeroPixel = (int)axis.toPixel(0.0D);
        boolean normal = axis.isNormal();
        ShapeRenderer lineStyle = null;
        ShapeRenderer belowStyle = null;
        ShapeRenderer aboveStyle = null;
        // With the threshold on, the item uses the two threshold styles. Otherwise it uses the
        // single line style.
        if (m_bParetoThresholdEnabled)
        {
            belowStyle = getElementForIndex(new PropertyId(491, series, item));
            aboveStyle = getElementForIndex(new PropertyId(492, series, item));
        } else
        {
            lineStyle = getElementForIndex(new PropertyId(473, series, item));
        }
        ShapeRenderer pointStyle = getPointStyle(series, item);
        if (pointStyle == null)
            pointStyle = lineStyle;
        ShapeRenderer belowPointStyle = null;
        ShapeRenderer abovePointStyle = null;
        if (m_bParetoThresholdEnabled)
        {
            belowPointStyle = getPointStyle(series, item);
            abovePointStyle = getPointStyle(series, item);
            if (belowPointStyle == null)
                belowPointStyle = belowStyle;
            if (abovePointStyle == null)
                abovePointStyle = aboveStyle;
        }
        boolean positive = normal ? value > zeroPixel : value < zeroPixel;
        Point backOffset;
        int depthX;
        int depthY;
        // Without 3D, the offset and depth are zero, so the slabs and caps collapse into the
        // screen plane.
        if (isThreeDActive())
        {
            Point frontOffset = frontOffsets[series];
            backOffset = backOffsets[series];
            depthX = backOffset.x - frontOffset.x;
            depthY = backOffset.y - frontOffset.y;
        } else
        {
            backOffset = new Point();
            depthX = 0;
            depthY = 0;
        }
        Polygon polygon = new Polygon();
        getDataPoint(series, item);
        // Adds the threshold segment once per layout, for the first item reached whose cumulative
        // sum exceeds the series threshold. The ratio must be below 1.
        if (m_bParetoThresholdEnabled && paretoThresholdRatio < 1D && canDrawThresholdLine && cumulativeSums[series][item] > paretoThresholdValues[series])
        {
            NumericAxis thresholdAxis = getValueAxis(series, null);
            if (thresholdAxis != null)
            {
                Point thresholdPoint = new Point();
                // The segment starts at the threshold value's pixel height, at the x where
                // interpolation of the cumulative sums reaches the threshold.
                thresholdPoint.y = (int)thresholdAxis.toPixel(paretoThresholdValues[series]);
                thresholdPoint.x = (int)getThresholdX(thresholdPoint.y, series, item) + barWidth / 2 + thresholdLineOffset;
                canDrawThresholdLine = false;
                int startX = thresholdPoint.x - backOffset.x;
                int startY = thresholdPoint.y - backOffset.y;
                polygon.addPoint(startX, startY);
                Point endPoint = null;
                // Both branches end the segment at this item's own data point.
                if (forward)
                    endPoint = getDataPoint(series, item);
                else
                    endPoint = getDataPoint(series, item);
                int endX = endPoint.x - backOffset.x;
                int endY = endPoint.y - backOffset.y;
                polygon.addPoint(endX, endY);
                double lineAngle = Math.toDegrees(Math.atan2(endY - startY, endX - startX));
                boolean edgeOnTop = false;
                // Decides from the segment's slope against the view depthAngle whether the top face or
                // the bottom face of the slab shows; the shown face gets the depth polygon.
                if (depthAngle <= 90)
                    edgeOnTop = horizontal ? lineAngle < (double)(depthAngle - 180) : lineAngle > (double)depthAngle;
                else
                    edgeOnTop = lineAngle + 180D < (double)depthAngle;
                int endTopX = 0;
                int endTopY = 0;
                int startTopX = 0;
                int startTopY = 0;
                // Horizontal charts thicken the slab toward smaller x. Vertical charts thicken it
                // toward smaller y, which is up on screen.
                if (horizontal)
                {
                    endTopX = endX - thickness;
                    endTopY = endY;
                    startTopX = startX - thickness;
                    startTopY = startY;
                } else
                {
                    endTopX = endX;
                    endTopY = endY - thickness;
                    startTopX = startX;
                    startTopY = startY - thickness;
                }
                polygon.addPoint(endTopX, endTopY);
                polygon.addPoint(startTopX, startTopY);
                polygon.addPoint(startX, startY);
                Polygon edgePolygon;
                if (edgeOnTop)
                {
                    edgePolygon = new Polygon();
                    edgePolygon.addPoint(endTopX, endTopY);
                    edgePolygon.addPoint(startTopX, startTopY);
                    edgePolygon.addPoint(startTopX + depthX, startTopY + depthY);
                    edgePolygon.addPoint(endTopX + depthX, endTopY + depthY);
                    edgePolygon.addPoint(endTopX, endTopY);
                } else
                {
                    edgePolygon = new Polygon();
                    edgePolygon.addPoint(startX, startY);
                    edgePolygon.addPoint(endX, endY);
                    edgePolygon.addPoint(endX + depthX, endY + depthY);
                    edgePolygon.addPoint(startX + depthX, startY + depthY);
                    edgePolygon.addPoint(startX, startY);
                }
                // Edge faces are darker than the slab face: 0.6 when horizontal, and on vertical
                // charts 0.4 for a top edge and 0.8 for a bottom edge.
                if (shading)
                    if (horizontal)
                        shade = 0.59999999999999998D;
                    else
                    if (edgeOnTop)
                        shade = 0.40000000000000002D;
                    else
                        shade = 0.80000000000000004D;
                // Items at or after the group index take the "above" style and id, and earlier
                // items take the "below" ones.
                if (item >= paretoGroupIndex[series])
                    new PolygonRenderer(displayList, new PropertyId(496, series, item), edgePolygon, abovePointStyle, shade);
                else
                    new PolygonRenderer(displayList, new PropertyId(495, series, item), edgePolygon, belowPointStyle, shade);
                if (shading)
                    shade = 1.0D;
                if (item >= paretoGroupIndex[series])
                    new PolygonRenderer(displayList, new PropertyId(492, series, item), polygon, abovePointStyle, shade);
                else
                    new PolygonRenderer(displayList, new PropertyId(491, series, item), polygon, belowPointStyle, shade);
                // The cap goes at the segment start when the view is backwards or horizontal, and
                // at the end otherwise.
                boolean capAtStart = backwards || horizontal;
                boolean drawCap;
                if (forward)
                {
                    if (capAtStart)
                        drawCap = item == first || previous != -1 && !pointVisible[series][previous];
                    else
                        drawCap = next == last || afterNext != -1 && !pointVisible[series][afterNext];
                } else
                if (capAtStart)
                    drawCap = item == last || next != -1 && !pointVisible[series][next];
                else
                    drawCap = previous == first || beforePrevious != -1 && !pointVisible[series][beforePrevious];
                if (drawCap)
                {
                    Polygon capPolygon = new Polygon();
                    if (capAtStart)
                    {
                        capPolygon.addPoint(startX, startY);
                        capPolygon.addPoint(startTopX, startTopY);
                        capPolygon.addPoint(startTopX + depthX, startTopY + depthY);
                        capPolygon.addPoint(startX + depthX, startY + depthY);
                        capPolygon.addPoint(startX, startY);
                    } else
                    {
                        capPolygon.addPoint(endX, endY);
                        capPolygon.addPoint(endTopX, endTopY);
                        capPolygon.addPoint(endTopX + depthX, endTopY + depthY);
                        capPolygon.addPoint(endX + depthX, endY + depthY);
                        capPolygon.addPoint(endX, endY);
                    }
                    if (shading)
                        shade = horizontal ? 0.80000000000000004D : 0.59999999999999998D;
                    if (item >= paretoGroupIndex[series])
                        new PolygonRenderer(displayList, new PropertyId(498, series, item), capPolygon, abovePointStyle, shade);
                    else
                        new PolygonRenderer(displayList, new PropertyId(497, series, item), capPolygon, belowPointStyle, shade);
                }
            }
        }
        // The normal segment needs a neighbor in the walk direction. Without one, only the
        // threshold segment, if any, has been added.
        if (forward)
        {
            if (next == -1)
                return;
        } else
        if (previous == -1)
            return;
        Point startPoint = getDataPoint(series, item);
        int startX = startPoint.x - backOffset.x;
        int startY = startPoint.y - backOffset.y;
        polygon.addPoint(startX, startY);
        Point endPoint = null;
        if (forward)
            endPoint = getDataPoint(series, next);
        else
            endPoint = getDataPoint(series, previous);
        int endX = endPoint.x - backOffset.x;
        int endY = endPoint.y - backOffset.y;
        polygon.addPoint(endX, endY);
        // atan2 uses screen y, which grows downward. Example: with depthAngle 45 on a vertical
        // chart, a step of dx 10 and dy 20 gives about 63 degrees. That exceeds 45, so the top
        // edge face is drawn.
        double lineAngle = Math.toDegrees(Math.atan2(endY - startY, endX - startX));
        boolean edgeOnTop = false;
        if (depthAngle <= 90)
            edgeOnTop = horizontal ? lineAngle < (double)(depthAngle - 180) : lineAngle > (double)depthAngle;
        else
            edgeOnTop = lineAngle + 180D < (double)depthAngle;
        int endTopX = 0;
        int endTopY = 0;
        int startTopX = 0;
        int startTopY = 0;
        if (horizontal)
        {
            endTopX = endX - thickness;
            endTopY = endY;
            startTopX = startX - thickness;
            startTopY = startY;
        } else
        {
            endTopX = endX;
            endTopY = endY - thickness;
            startTopX = startX;
            startTopY = startY - thickness;
        }
        polygon.addPoint(endTopX, endTopY);
        polygon.addPoint(startTopX, startTopY);
        polygon.addPoint(startX, startY);
        Polygon edgePolygon;
        if (edgeOnTop)
        {
            edgePolygon = new Polygon();
            edgePolygon.addPoint(endTopX, endTopY);
            edgePolygon.addPoint(startTopX, startTopY);
            edgePolygon.addPoint(startTopX + depthX, startTopY + depthY);
            edgePolygon.addPoint(endTopX + depthX, endTopY + depthY);
            edgePolygon.addPoint(endTopX, endTopY);
        } else
        {
            edgePolygon = new Polygon();
            edgePolygon.addPoint(startX, startY);
            edgePolygon.addPoint(endX, endY);
            edgePolygon.addPoint(endX + depthX, endY + depthY);
            edgePolygon.addPoint(startX + depthX, startY + depthY);
            edgePolygon.addPoint(startX, startY);
        }
        if (shading)
            if (horizontal)
                shade = 0.59999999999999998D;
            else
            if (edgeOnTop)
                shade = 0.40000000000000002D;
            else
                shade = 0.80000000000000004D;
        if (m_bParetoThresholdEnabled)
        {
            if (item >= paretoGroupIndex[series])
                new PolygonRenderer(displayList, new PropertyId(496, series, item), edgePolygon, abovePointStyle, shade);
            else
                new PolygonRenderer(displayList, new PropertyId(495, series, item), edgePolygon, belowPointStyle, shade);
        } else
        {
            new PolygonRenderer(displayList, new PropertyId(475, series, item), edgePolygon, pointStyle, shade);
        }
        if (shading)
            shade = 1.0D;
        if (m_bParetoThresholdEnabled)
        {
            if (item >= paretoGroupIndex[series])
                new PolygonRenderer(displayList, new PropertyId(492, series, item), polygon, abovePointStyle, shade);
            else
                new PolygonRenderer(displayList, new PropertyId(491, series, item), polygon, belowPointStyle, shade);
        } else
        {
            new PolygonRenderer(displayList, new PropertyId(473, series, item), polygon, pointStyle, shade);
        }
        // Caps close the open slab end where a run of visible points begins or ends. Example,
        // walking forward with capAtStart: the first item, or an item whose previous point is
        // hidden, gets a start cap.
        boolean capAtStart = backwards || horizontal;
        boolean drawCap;
        if (forward)
        {
            // Without capAtStart, the end cap depends on the next item being last or on the item
            // after next being hidden.
            if (capAtStart)
                drawCap = item == first || previous != -1 && !pointVisible[series][previous];
            else
                drawCap = next == last || afterNext != -1 && !pointVisible[series][afterNext];
        } else
        if (capAtStart)
            drawCap = item == last || next != -1 && !pointVisible[series][next];
        else
            drawCap = previous == first || beforePrevious != -1 && !pointVisible[series][beforePrevious];
        if (drawCap)
        {
            Polygon capPolygon = new Polygon();
            if (capAtStart)
            {
                capPolygon.addPoint(startX, startY);
                capPolygon.addPoint(startTopX, startTopY);
                capPolygon.addPoint(startTopX + depthX, startTopY + depthY);
                capPolygon.addPoint(startX + depthX, startY + depthY);
                capPolygon.addPoint(startX, startY);
            } else
            {
                capPolygon.addPoint(endX, endY);
                capPolygon.addPoint(endTopX, endTopY);
                capPolygon.addPoint(endTopX + depthX, endTopY + depthY);
                capPolygon.addPoint(endX + depthX, endY + depthY);
                capPolygon.addPoint(endX, endY);
            }
            if (shading)
                shade = horizontal ? 0.80000000000000004D : 0.59999999999999998D;
            if (m_bParetoThresholdEnabled)
            {
                if (item >= paretoGroupIndex[series])
                    new PolygonRenderer(displayList, new PropertyId(498, series, item), capPolygon, abovePointStyle, shade);
                else
                    new PolygonRenderer(displayList, new PropertyId(497, series, item), capPolygon, belowPointStyle, shade);
            } else
            {
                new PolygonRenderer(displayList, new PropertyId(476, series, item), capPolygon, pointStyle, shade);
            }
        }
    }

    /**
     * Label anchor: the value pixel on the value axis, and the bar's center plus half a bar width
     * on the category axis.
     */
    protected Point getLabelPoint(int series, int item)
    {
        int center = centers[series][item] + barWidth / 2;
        if (horizontal)
            return new Point(valuePixels[series][item], center);
        else
            return new Point(center, valuePixels[series][item]);
    }

    /**
     * Maps a value at a fractional category position to a screen point. The series index is made
     * relative to the first series in layout order.
     */
    protected Point getPointAtValue(int series, double position, double value)
        throws ChartException
    {
        int firstSeries = new AxisLayout(chart, dataSource, true).first();
        AxisRenderer categoryAxis = (AxisRenderer)this.categoryAxis;
        AxisRenderer seriesAxis = (AxisRenderer)getValueAxis(series, null);
        int x = (int)categoryAxis.getCoordinateBetween(series - firstSeries, position) + barWidth / 2;
        int y = (int)seriesAxis.toPixel(value);
        // In 3D, the point moves by the series' back offset, the same shift that bars and slabs
        // use.
        if (isThreeDActive())
        {
            Point point = backOffsets[series];
            x -= point.x;
            y -= point.y;
        }
        // Horizontal charts swap the roles, so the category coordinate becomes y.
        if (horizontal)
            return new Point(y, x);
        else
            return new Point(x, y);
    }

    public boolean isBottomStackedArea(int series)
    {
        return isVisibleStackedArea(series, false);
    }

    public boolean isTopStackedArea(int series)
    {
        return isVisibleStackedArea(series, true);
    }

    /**
     * Walks the series from the start for the bottom test and from the end for the top test,
     * stopping on reaching the given series. It is false when any series passed before that point
     * has type 3 and shares this series' axis. Example: a bottom test for series 2 looks only at
     * series 0 and 1.
     */
    public boolean isVisibleStackedArea(int series, boolean top)
    {
        int axisAssignment = getAxisAssignment(series);
        boolean forward = !top;
        boolean visible = true;
        for (AxisLayout seriesLayout = new AxisLayout(chart, dataSource, forward); visible && seriesLayout.hasNext();)
        {
            int other = seriesLayout.next();
            if (forward ? other >= series : other <= series)
                break;
            if (seriesTypes[other] == 3 && getAxisAssignment(other) == axisAssignment)
                visible = false;
        }

        return visible;
    }

    /**
     * Labels are left as they are; the labels array is ignored.
     */
    protected String formatLabel(String labels[], String s)
    {
        return s;
    }

    /**
     * 3D drawing needs both a positive depth radius and a 3D style. All 3D branches in the chart
     * check this.
     */
    protected boolean isThreeDActive()
    {
        return depthRadius > 0 && styleInfo.isThreeD();
    }

    /**
     * A bar gets its own zero-based axis when negative series are enabled, or when the axis
     * minimum is negative, bars are unstacked and the axis is not clipped.
     */
    protected boolean usesSeparateAxis(NumericAxis axis)
    {
        boolean separate = m_bNegativeSeriesEnabled;
        if (!separate)
            separate = axis.isMinNegative() && unstacked && !axis.isClipped();
        return separate;
    }

    /**
     * Reads the cached per-item screen position. A new Point is returned each time, so callers may
     * change it freely.
     */
    protected Point getDataPoint(int series, int item)
    {
        return new Point(xPositions[series][item], yPositions[series][item]);
    }

    /**
     * Builds a value-axis range from running totals, so the axis covers a cumulative sum rather
     * than single values. Only range type 1 is supported; any other throws.
     */
    protected DataRange computeDataRange(int axis, int rangeType, boolean axisVisible, DataRange limits)
    {
        DataRange range = new DataRange(axisVisible);
        DataFormat dataFormat = dataSource.getDataFormat();
        int formatItemCount = dataFormat.getItemCount();
        int assignments[] = new int[seriesCount];
        for (int series = 0; series < seriesCount; series++)
            assignments[series] = getAxisAssignment(series);

        setNonDataLimits(range);
        if (rangeType == 1)
        {
            for (int series = 0; series < seriesCount; series++)
            {
                // An axis outside indices 0 to 4 takes every series. A regular axis takes only the
                // series assigned to it.
                if (axis != 0 && axis != 1 && axis != 2 && axis != 3 && axis != 4 || assignments[series] == axis)
                {
                    double total = 0.0D;
                    for (int item = 0; item < itemCount; item++)
                    {
                        for (int formatItem = 0; formatItem < formatItemCount; formatItem++)
                        {
                            DataItem dataItem = dataFormat.getItem(formatItem);
                            if (dataItem.isSkipped())
                                continue;
                            if (!AxisType.areCompatible(dataItem.getKind(), axis))
                                continue;
                            DataValue dataValue = getDataValue(series, item, dataItem);
                            double value = dataValue.value;
                            // The signed total grows with every compatible value, even failed or
                            // excluded ones. Only the range inclusion is gated. Example: values 5,
                            // 3, 2 include totals 5, 8 and 10.
                            total += value;
                            if (dataValue.ok && (!(value <= 0.0D) || !isExcludedValue(axis, value)) && (limits == null || !(value < limits.getAdjMin()) && !(value > limits.getAdjMax())))
                                range.include(total);
                        }

                    }

                }
            }

            return range;
        }
        throw new ChartException(1, 5, rangeType);
    }

    /**
     * Builds the primary value axis from the cumulative range. When zooming gives a range, only
     * the primaryLayer field is replaced with a zoomed renderer; addLayer has already received the
     * first one.
     */
    protected void createPrimaryLayer(boolean horizontalAxis, boolean reversed, int lowIndex, int highIndex)
    {
        boolean axisVisible = chart.isPrimaryAxisVisible() && !chart.isPrimaryAxisHidden();
        DataRange range = computeDataRange(0, valueAxisIndex, axisVisible, null);
        primaryLayer = new AxisRenderer(chart, dataSource, AxisType.Y1_AXIS, range, horizontalAxis, reversed, lowIndex, highIndex);
        addLayer(primaryLayer, AxisType.Y1_AXIS);
        if (isZoomingArmed())
        {
            DataRange zoomRange = computeZoomRange(primaryLayer);
            if (zoomRange != null)
                primaryLayer = new AxisRenderer(chart, dataSource, AxisType.Y1_AXIS, zoomRange, horizontalAxis, reversed, lowIndex, highIndex);
        }
    }

    /**
     * Sets barWidth from the category grid and stores a center pixel for each visible series and
     * column. Stacked bars use the series' position as the grid slot. Unstacked bars share slot 0,
     * or slot 1 for secondary-axis series in inverted style.
     */
    protected void calcBarPositions()
    {
        AxisLayout seriesLayout = new AxisLayout(chart, dataSource, true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        centers = new int[seriesCount][itemCount];
        // Reversed charts take the width as the gap between grid offsets 0 and 1. Otherwise it is
        // offset 0 minus span 0.
        if (chart.isReversed())
            barWidth = (int)(categoryAxis.getGridOffset(0, 1) - categoryAxis.getGridOffset(0, 0));
        else
            barWidth = (int)(categoryAxis.getGridOffset(0, 0) - categoryAxis.getGridSpan(0, 0));
        for (int position = 0; position < visibleSeries; position++)
        {
            int series = seriesLayout.valueAt(position);
            Preconditions.check(series >= 0 && series < seriesCount);
            int axisAssignment = getAxisAssignment(series);
            int slot = 0;
            if (styleInfo.isInverted() && secondaryAxis && axisAssignment == 1)
                slot = 1;
            for (int column = 0; column < columnCount; column++)
            {
                int item = cursor.valueAt(column);
                Preconditions.check(item >= 0 && item < itemCount);
                if (!unstacked)
                    centers[series][item] = (int)categoryAxis.getGridSpan(position, column);
                else
                    centers[series][item] = (int)categoryAxis.getGridSpan(slot, column);
            }

        }

    }

    public boolean wantLegend()
    {
        return false;
    }

    /**
     * layoutThresholdArea casts frame to ChartFrame, so this type has to stay the frame created
     * here.
     */
    public void createFrame()
    {
        frame = new ChartFrame(chart);
    }

    /**
     * Same as the primary layer, but for axis 1. With 3D depth, a depth angle over 90 and a
     * vertical axis, the reversed flag is inverted.
     */
    protected void createSecondaryLayer(boolean horizontalAxis, boolean reversed, int lowIndex, int highIndex)
    {
        boolean axisVisible = chart.isSecondaryAxisVisible() && !chart.isSecondaryAxisHidden();
        DataRange range = computeDataRange(1, valueAxisIndex, axisVisible, null);
        if (depthRadius > 0 && depthAngle > 90 && !horizontalAxis)
            reversed = !reversed;
        secondaryLayer = new AxisRenderer(chart, dataSource, AxisType.Y2_AXIS, range, horizontalAxis, reversed, lowIndex, highIndex);
        addLayer(secondaryLayer, AxisType.Y2_AXIS);
        if (isZoomingArmed())
        {
            DataRange zoomRange = computeZoomRange(secondaryLayer);
            if (zoomRange != null)
                secondaryLayer = new AxisRenderer(chart, dataSource, AxisType.Y2_AXIS, zoomRange, horizontalAxis, reversed, lowIndex, highIndex);
        }
    }

    /**
     * Adds flat markers for the current series' visible items. The marker shape cycles with the
     * series index modulo markerCycle.
     */
    protected void drawMarkers()
    {
        seriesIterator();
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        if (!hasMarkers)
            return;
        int series = chart.getCurrentSeries();
        Preconditions.check(series >= 0 && series < seriesCount);
        new PropertyId(chart.getKeys().getKind(), series);
        int shapeIndex = series % markerCycle;
        MarkerShape markerShape = chart.getMarkerShape(new PropertyId(chart.getKeys().getKind(), shapeIndex));
        for (cursor.reset(); cursor.hasNext();)
        {
            int item = cursor.next();
            Preconditions.check(item >= 0 && item < itemCount);
            if (pointVisible[series][item])
            {
                Point point = getDataPoint(series, item);
                int height;
                int width = height = getMarkerSize(series, item);
                // Keeps markers round on screen. Example: size 10 with an x scale of 2 and a y
                // scale of 1 gives width 10 * 1 / 2 = 5 and height 10.
                if (keepAspectRatio)
                {
                    double widthScale = chart.getCoordinateMapper().scaleXLength(width);
                    double heightScale = chart.getCoordinateMapper().scaleYLength(height);
                    if (widthScale > heightScale)
                        width = (int)((double)width * heightScale / widthScale);
                    else
                        height = (int)((double)height * widthScale / heightScale);
                }
                ShapeRenderer style = getElementForIndex(new PropertyId(474, series, item));
                new MarkerRenderer(displayList, new PropertyId(474, series, item), markerShape, point, width, height, style, null, true);
            }
        }

    }

    /**
     * Adds flat line segments for the current series, linking each item to the next one the cursor
     * returns. With the threshold on, the style depends on whether the item's cumulative sum
     * passes the threshold. An arrow from the threshold point is added once. When closed is set, a
     * final segment joins the last item back to item 0.
     */
    protected void drawLineSegments(boolean closed)
    {
        seriesIterator();
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        // nextItem starts at 0, so on the first pass the linked point is item 0.
        int nextItem = 0;
        int item = 0;
        ShapeRenderer lineStyle = null;
        ShapeRenderer thresholdStyle = null;
        boolean hasItems = false;
        boolean thresholdPending = true;
        int series = chart.getCurrentSeries();
        Preconditions.check(series >= 0 && series < seriesCount);
        PropertyId lineKey = new PropertyId(chart.getLabelKeys().getKind(), series);
        cursor.reset();
        if (cursor.hasNext())
            hasItems = true;
        do
        {
            if (!cursor.hasNext())
                break;
            item = cursor.current();
            Preconditions.check(item >= 0 && item < itemCount);
            Point point = getDataPoint(series, item);
            Point linkedPoint = getDataPoint(series, nextItem);
            if (pointVisible[series][item] && pointVisible[series][nextItem])
            {
                if (m_bParetoThresholdEnabled)
                {
                    if (cumulativeSums[series][item] > paretoThresholdValues[series])
                        thresholdStyle = getElementForIndex(new PropertyId(492, series, item));
                    else
                        thresholdStyle = getElementForIndex(new PropertyId(491, series, item));
                } else
                {
                    lineStyle = getElementForIndex(new PropertyId(473, series, item));
                }
                // Changes the style object returned for this item so that it fills with its own
                // line color.
                if (m_bParetoThresholdEnabled)
                    thresholdStyle.setFillColor(thresholdStyle.getLineColor());
                else
                    lineStyle.setFillColor(lineStyle.getLineColor());
                if (m_bParetoThresholdEnabled && paretoThresholdRatio < 1D && thresholdPending && cumulativeSums[series][item] > paretoThresholdValues[series])
                {
                    NumericAxis axis = getValueAxis(series, null);
                    if (axis != null)
                    {
                        // This Point is a fresh copy, so changing it moves only the threshold
                        // arrow's start, not the cached data position.
                        point.y = (int)axis.toPixel(paretoThresholdValues[series]);
                        point.x = (int)getThresholdX(point.y, series, item) + barWidth / 2 + thresholdLineOffset;
                        thresholdPending = false;
                        int lineWidth = chart.getLineWidth(lineKey);
                        new ArrowLine(displayList, new PropertyId(492, series, item), point.x, point.y, linkedPoint.x, linkedPoint.y, thresholdStyle, null, lineWidth);
                    }
                }
                if (cursor.hasNext())
                {
                    nextItem = cursor.next();
                    Preconditions.check(nextItem >= 0 && nextItem < itemCount);
                    Point from = getDataPoint(series, item);
                    Point to = getDataPoint(series, nextItem);
                    int lineWidth = chart.getLineWidth(lineKey);
                    boolean drawSingleLine = true;
                    // When lineMode is nonzero, a marked item with a connector width gets a dashed
                    // line instead of a solid one.
                    if (lineMode != 0)
                    {
                        boolean marked = dataSet.flags.isMarked(series, item);
                        int connectorWidth = chart.getConnectorWidth();
                        if (marked && connectorWidth != 0)
                        {
                            // A marked point with a connector width draws a dashed line with that
                            // many dashes; the threshold style is used when the threshold is on.
                            drawMultiSegmentLine(connectorWidth, from, to, series, item, m_bParetoThresholdEnabled ? thresholdStyle : lineStyle, lineWidth);
                            drawSingleLine = false;
                        }
                    }
                    if (drawSingleLine)
                        if (m_bParetoThresholdEnabled)
                        {
                            if (cumulativeSums[series][item] > paretoThresholdValues[series])
                                new ArrowLine(displayList, new PropertyId(492, series, item), from.x, from.y, to.x, to.y, thresholdStyle, null, lineWidth);
                            else
                                new ArrowLine(displayList, new PropertyId(491, series, item), from.x, from.y, to.x, to.y, thresholdStyle, null, lineWidth);
                        } else
                        {
                            new ArrowLine(displayList, new PropertyId(473, series, item), from.x, from.y, to.x, to.y, lineStyle, null, lineWidth);
                        }
                }
            } else
            {
                // When either end is hidden, no segment is added and the cursor just moves on.
                nextItem = cursor.next();
            }
        } while (true);
        // The closing segment needs items, and item 0 and the last item must both be visible.
        if (closed && pointVisible[series][0] && pointVisible[series][item] && hasItems)
        {
            Point lastPoint = getDataPoint(series, item);
            Point firstPoint = getDataPoint(series, 0);
            ShapeRenderer closingStyle = getElementForIndex(new PropertyId(473, series, item));
            closingStyle.setFillColor(closingStyle.getLineColor());
            int lineWidth = chart.getLineWidth(lineKey);
            new ArrowLine(displayList, new PropertyId(473, series, item), lastPoint.x, lastPoint.y, firstPoint.x, firstPoint.y, closingStyle, null, lineWidth);
        }
    }

    /**
     * Splits the line into 2n + 1 equal parts and draws the odd ones. Example: n = 2 gives 5
     * parts, and the dashes run from pointAt 1 to 2 and from pointAt 3 to 4.
     */
    private void drawMultiSegmentLine(int segments, Point from, Point to, int series, int item, ShapeRenderer style, int lineWidth)
    {
        LineSegments lineSegments = new LineSegments(from, to);
        int parts = segments * 2 + 1;
        for (int part = 1; part < parts; part += 2)
        {
            Point start = lineSegments.pointAt(part, parts);
            Point end = lineSegments.pointAt(part + 1, parts);
            new ArrowLine(displayList, new PropertyId(258, series, item), start.x, start.y, end.x, end.y, style, null, lineWidth);
        }

    }

    /**
     * Adds extruded markers for one series. A shape factory breaks each marker into polygons,
     * which are added as separate markers with the part number as their item id.
     */
    protected void drawMarkers3D(int series)
    {
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        Point markerPoint = new Point();
        if (!hasMarkers)
            return;
        if (depthRadius <= 0)
            throw new ChartException("Can't draw 2.5D markers without positive DepthRadius");
        if (frame == null)
            throw new ChartException("Can't draw 2.5D markers without m_Frame");
        Preconditions.check(series >= 0 && series < seriesCount);
        int shapeIndex = series % markerCycle;
        MarkerShape markerShape = chart.getMarkerShape(new PropertyId(chart.getKeys().getKind(), shapeIndex));
        // Shape type 2 is replaced by the fallback shape before extrusion.
        if (markerShape.shapeType == 2)
            markerShape = MarkerShapes.FALLBACK;
        Point frontOffset;
        int depthX;
        int depthY;
        if (depthRadius > 0 && depthPlanes > 0)
        {
            double front = calcFrontOffset(depthIndex[series], depthPlanes);
            frontOffset = frame.getOffsetPoint(front);
            double back = calcBackOffset(depthIndex[series], depthPlanes);
            Point backOffset = frame.getOffsetPoint(back);
            int offsetX = frontOffset.x - backOffset.x;
            int offsetY = frontOffset.y - backOffset.y;
            // The extrusion is three times the front-minus-back offset of the series' depth plane.
            depthX = 3 * offsetX;
            depthY = 3 * offsetY;
        } else
        {
            frontOffset = new Point();
            depthX = 0;
            depthY = 0;
        }
        for (cursor.reset(); cursor.hasNext();)
        {
            int item = cursor.next();
            Preconditions.check(item >= 0 && item < itemCount);
            if (pointVisible[series][item])
            {
                Point dataPoint = getDataPoint(series, item);
                markerPoint.x = dataPoint.x - frontOffset.x;
                markerPoint.y = dataPoint.y - frontOffset.y;
                int height;
                int width = height = getMarkerSize(series, item);
                if (keepAspectRatio)
                {
                    double widthScale = chart.getCoordinateMapper().scaleXLength(width);
                    double heightScale = chart.getCoordinateMapper().scaleYLength(height);
                    if (widthScale > heightScale)
                        width = (int)((double)width * heightScale / widthScale);
                    else
                        height = (int)((double)height * widthScale / heightScale);
                }
                ShapeRenderer style = getElementForIndex(new PropertyId(474, series, item));
                Vector shapes = MarkerShapeFactory.buildShapes(markerShape, depthX, depthY, depthAngle);
                if (shapes != null)
                {
                    for (int part = 0; part < shapes.size(); part++)
                    {
                        PropertyId propertyid = new PropertyId(474, series, item);
                        // setItem replaces the item number in the id with the part number.
                        propertyid.setItem(part);
                        Polygon polygon = (Polygon)shapes.elementAt(part);
                        MarkerShape partShape = new MarkerShape(polygon);
                        new MarkerRenderer(displayList, propertyid, partShape, markerPoint, width, height, style, null, true);
                    }

                }
            }
        }

    }

    /**
     * For each series, sums the absolute values and finds the smallest magnitude, then gives both
     * to the axis. Example: values 4, -6 and 2 give a total of 12 and a minimum of 2. A series
     * with no items keeps 0 and Double.MAX_VALUE. This method also allocates the threshold arrays
     * that computeThresholds fills.
     */
    protected void computeSeriesTotals(NumericAxis axis, AxisType axisType)
    {
        AxisLayout seriesLayout = new AxisLayout(chart, dataSource, true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        cumulativeTotals = new double[seriesCount];
        minAbsValues = new double[seriesCount];
        paretoGroupIndex = new int[seriesCount];
        paretoThresholdValues = new double[seriesCount];
        for (seriesLayout.reset(); seriesLayout.hasNext();)
        {
            int series = seriesLayout.next();
            Preconditions.check(series >= 0 && series < seriesCount);
            cumulativeTotals[series] = 0.0D;
            double total = 0.0D;
            double minimum = 1.7976931348623157E+308D;
            minAbsValues[series] = 1.7976931348623157E+308D;
            for (cursor.reset(); cursor.hasNext();)
            {
                int item = cursor.next();
                Preconditions.check(item >= 0 && item < itemCount);
                double value = getDataValue(series, item, DataItem.DATA).value;
                total += Math.abs(value);
                cumulativeTotals[series] = total;
                if (Math.abs(value) < minimum)
                {
                    minimum = Math.abs(value);
                    minAbsValues[series] = minimum;
                }
            }

            axis.setValue(series, cumulativeTotals[series]);
            axis.setOffset(series, minAbsValues[series]);
        }

    }

    /**
     * For each series, sets the threshold at the given ratio between its first and last cumulative
     * sums, then records the first item whose running absolute total passes it. Example: sums 50,
     * 80 and 100 with ratio 0.8 give a threshold of 90, which is passed at item 2. A series that
     * never passes keeps the values the arrays already hold.
     */
    protected void computeThresholds()
    {
        AxisLayout seriesLayout = new AxisLayout(chart, dataSource, true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        double ratio = paretoThresholdRatio;
        for (seriesLayout.reset(); seriesLayout.hasNext();)
        {
            int series = seriesLayout.next();
            double threshold = cumulativeSums[series][0] + (cumulativeSums[series][itemCount - 1] - cumulativeSums[series][0]) * ratio;
            double total = 0.0D;
            for (cursor.reset(); cursor.hasNext();)
            {
                int item = cursor.next();
                total += Math.abs(getDataValue(series, item, DataItem.DATA).value);
                if (total > threshold)
                {
                    paretoGroupIndex[series] = item;
                    paretoThresholdValues[series] = threshold;
                    if (m_bDebugPrint)
                        System.out.println((new StringBuffer()).append(" value ").append(threshold).append(" for series ").append(series).append("  ").append(xPositions[series][item - 1]).toString());
                    break;
                }
            }

        }

    }

    /**
     * Splits the chart's data area at the threshold x. The right part becomes the primary region
     * and the left part becomes the secondary region. The frame is then left with only the
     * category and primary axis layers. Example: an area at x 50 with width 600 split at x 350
     * gives a right width of 300 and a left width of 300.
     */
    protected void layoutThresholdArea()
    {
        java.awt.Rectangle rectangle = chart.getBounds(chart.getDataAreaElement());
        java.awt.Rectangle leftArea = new java.awt.Rectangle(rectangle);
        java.awt.Rectangle rightArea = new java.awt.Rectangle(rectangle);
        int columnWidth = rectangle.width / columnCount;
        int series = chart.getCurrentSeries();
        int group = paretoGroupIndex[series];
        if (m_bDebugPrint)
            System.out.println((new StringBuffer()).append(" value ").append(yPositions[series][0]).append(" for series ").append(series).append("  ").append(paretoThresholdValues[series]).append(" ").append(yPositions[series][1]).append(" group ").append(group).toString());
        NumericAxis axis = getValueAxis(series, null);
        if (axis == null)
            return;
        // The pixel here comes from the series total times the ratio, not from the value stored by
        // computeThresholds.
        double thresholdValue = cumulativeTotals[series];
        thresholdValue *= paretoThresholdRatio;
        int thresholdPixel = (int)axis.toPixel(thresholdValue);
        if (paretoThresholdRatio < 1D)
        {
            rightArea.x = (int)getThresholdX(thresholdPixel, series, group) + barWidth / 2 + thresholdLineOffset;
            rightArea.y = rectangle.y;
            rightArea.height = rectangle.height;
            // The left width runs from the plot area's left edge to the split.
            int leftWidth = rightArea.x - rectangle.x;
            rightArea.width = rectangle.width - leftWidth;
            chart.setRegionBounds(chart.getPrimaryRegion(), rightArea);
            leftArea.x = rectangle.x;
            leftArea.y = rectangle.y;
            leftArea.height = rectangle.height;
            leftArea.width = rectangle.width - rightArea.width;
            chart.setRegionBounds(chart.getSecondaryRegion(), leftArea);
            ((ChartFrame)frame).clearLayers();
            ((ChartFrame)frame).addLayer(categoryAxis, AxisType.X_AXIS);
            ((ChartFrame)frame).addLayer(primaryLayer, AxisType.Y1_AXIS);
        }
    }

    // Interpolates between the group and its neighbour to find where the cumulative values reach the threshold.
    private double getThresholdX(int pixelY, int series, int group)
    {
        java.awt.Rectangle rectangle = chart.getBounds(chart.getDataAreaElement());
        int columnWidth = rectangle.width / columnCount;
        int offset = barWidth / 2;
        int neighbor = 0;
        // Group 0 has no earlier item, so it interpolates toward item 1.
        if (group > 0)
            neighbor = group - 1;
        else
            neighbor = group + 1;
        double neighborIndex = neighbor;
        double groupIndex = group;
        double sum = cumulativeSums[series][group];
        // A straight line through the two cumulative sums gives the fractional index where the
        // threshold is reached. Example: sums 60 at index 1 and 100 at index 2 with threshold 90
        // give slope 40, intercept 20 and position (90 - 20) / 40 = 1.75.
        double slope = (sum - cumulativeSums[series][neighbor]) / (groupIndex - neighborIndex);
        double groupPosition = (paretoThresholdValues[series] - (sum - groupIndex * slope)) / slope;
        // Scales the fractional index by the average column width from the data area's left edge,
        // then adds half a bar, or a full bar when plotting from the left.
        double x = rectangle.x + columnWidth * groupPosition;
        if (m_bDebugPrint)
            System.out.println((new StringBuffer()).append(" Group No  ").append(groupPosition).toString());
        if (m_bDebugPrint)
            System.out.println((new StringBuffer()).append("xVD = ").append(x).toString());
        if (m_bParetoPlotFromLeft)
            offset = barWidth;
        return x + offset;
    }
}
