/*
 * Lays out and draws a chart whose series are bars, lines or areas, optionally with a depth
 * effect, by adding shape objects to a display list. calc drives everything: it runs the parent's
 * calc, computes per-series depth offsets, then positions groups, which fills the value-pixel and
 * visibility arrays through populateDataArrays. It then draws areas, bars, lines and markers in an
 * order chosen from the depth angle, the orientation and whether the two value axes are split.
 * Those arrays, the depth offset arrays and the reference-line fields are state shared between
 * steps. Anything that reads valuePixels, pointVisible or groupPixels must run after positioning,
 * and depth drawing needs frontOffsets and backOffsets filled first.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.shapes.ShapeStyle;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Adds bar, line and area drawing to the standard 2D chart; the fields at the end of the class
 * carry state from copyParams and calc into the drawing methods.
 */
public class JChart_2D_BLA extends JChart_2D_Standard
{

    /**
     * Starts with no bar tracker, overlays off, no reference line and a reference pixel of 0;
     * copyParams and calc replace these on each layout.
     */
    public JChart_2D_BLA()
    {
        barTracker = null;
        overlaysEnabled = false;
        referenceLineOn = false;
        referencePixel = 0;
    }

    /**
     * Each call rebuilds the whole layout. The overlay flag and the reference pixel are reset
     * first because the drawing steps below read or overwrite them as side effects.
     */
    public void calc()
    {
        overlaysEnabled = chart.isOverlayEnabled();
        referencePixel = 0;
        super.calc();
        // Depth offsets are computed before any drawing because drawAreaFill, drawBar3D,
        // drawLine3D and getLinePoint read frontOffsets and backOffsets.
        prepareSeriesOffsets();
        // Start-aligned bars mixed with lines or areas use positionComboGroups, which also sets
        // groupsShifted so that getPointLocation moves line and area points to the middle of the
        // bar slot; both paths fill the data arrays.
        if(chartType.isBarStartAligned() && isComboWithBar())
            positionComboGroups();
        else
            positionGroups();
        // With split axes and depth, each axis is drawn completely, areas, bars and then lines,
        // before the other, so one axis's whole stack sits on one side of the depth. Otherwise all
        // areas, then all bars, then lines and markers are drawn.
        if(splitDualY && hasDepth())
        {
            drawDepthSeries();
        } else
        {
            drawHighlights();
            drawAllSeries();
            drawLabels();
            // The frame depth is rescaled only after all series have been drawn, so the drawing
            // above used the unscaled depth.
            if(splitDualY)
                adjustFrameDepth();
        }
        // The non-short-circuit | evaluates both flags, so either one leads to addValueText. That
        // method itself returns unless showValueLabels is set, which means tips alone only cause
        // texts to be formatted.
        if(showValueLabels | showValueTips)
            addValueText();
        if(unstacked)
            finishUnstackedLayout();
    }

    /**
     * Draws one value axis's areas, bars and lines, rescales the frame depth, then draws the other
     * axis. Trace: horizontal with depth angle 135 makes y1First true, so axis 0 (Y1) is drawn
     * first and axis 1 second; every other case draws axis 1 first.
     */
    private void drawDepthSeries()
    {
        boolean y1First = horizontal && depthAngle > 90;
        drawAreaSeries(y1First, !y1First);
        drawBarSeries(y1First, !y1First);
        if(y1First)
            drawBarsForValue(0);
        else
            drawBarsForValue(1);
        adjustFrameDepth();
        drawAreaSeries(!y1First, y1First);
        drawBarSeries(!y1First, y1First);
        if(!y1First)
            drawBarsForValue(0);
        else
            drawBarsForValue(1);
    }

    /**
     * Without depth the offset arrays are left as they were. Otherwise they are indexed by series
     * number and sized seriesCount, and only the series that allSeries visits get an entry.
     */
    private void prepareSeriesOffsets()
    {
        if(hasDepth())
        {
            backOffsets = new Point[seriesCount];
            frontOffsets = new Point[seriesCount];
            for(AxisLayout series = allSeries(); series.hasNext();)
            {
                int i = series.next();
                Preconditions.check(i >= 0 && i < seriesCount);
                backOffsets[i] = calcSeriesOffset(i, false);
                frontOffsets[i] = calcSeriesOffset(i, true);
            }

        }
    }

    /**
     * Applies a depth scale only when the chart has one and it is active; for example, a percent
     * of 75 passes 0.75 to the frame.
     */
    private void adjustFrameDepth()
    {
        if(chart.isDepthScaled() && chart.isDepthScaleActive())
        {
            double d = (double)chart.getDepthScalePercent() / 100D;
            frame.adjustDepth(horizontal, d);
        }
    }

    /**
     * Turns every visible series and group into a value pixel, a visibility flag and an optional
     * text, then thins points by sampling. The chart's prepare calls come before any axis
     * conversion so that toPixel works on prepared axes.
     */
    protected void populateDataArrays()
    {
        AxisLayout series = allSeries();
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        double d = 0.0D;
        int interval = getSamplingInterval();
        chart.prepareLayout();
        chart.prepareAxes();
        chart.prepareValues();
        // Both arrays are reallocated on each call and sized by series and group number, so
        // indexes from the cursors address them directly; cells for series or groups the cursors
        // skip stay 0 and false.
        valuePixels = new int[seriesCount][groupCount];
        pointVisible = new boolean[seriesCount][groupCount];
        if(showValueLabels | showValueTips)
            valueTexts = new String[seriesCount][groupCount];
        // Each visited point starts visible and is hidden by the checks below. A series with no
        // value axis keeps its points visible with pixel 0.
        for(series.reset(); series.hasNext();)
        {
            int j = series.next();
            for(groups.reset(); groups.hasNext();)
            {
                int k = groups.next();
                pointVisible[j][k] = true;
                NumericAxis axis = getValueAxis(j, (DataItem)null);
                if(axis != null)
                {
                    DataValue dataValue = getDataValue(j, k, DataItem.DATA);
                    // A stacked or percent chart draws the point at its stack's running total.
                    double value = unstacked ? dataValue.value : getStackedValue(j, k);
                    // A value that is not ok is hidden, but its pixel is still computed from
                    // whatever value the data item carries.
                    if(!dataValue.ok)
                        pointVisible[j][k] = false;
                    // A log axis cannot place zero or negative values, so such a point is hidden
                    // and parked at the pixel for 0.
                    if(value <= 0.0D && axis.isLogScale())
                    {
                        pointVisible[j][k] = false;
                        value = 0.0D;
                    }
                    if(isOutOfRange(axis, value))
                    {
                        pointVisible[j][k] = false;
                        value = 0.0D;
                    }
                    // The fractional pixel is truncated toward zero by the int cast.
                    valuePixels[j][k] = (int)axis.toPixel(value);
                    if(showValueLabels | showValueTips)
                        valueTexts[j][k] = formatValueText(value, j, k);
                }
            }

        }

        // Pruning runs last because it compares pixels across series within each group, so every
        // pixel must already be set.
        pruneDataPoints(interval);
    }

    // Within each block of series, keeps only the points with the lowest and highest value
    private void pruneDataPoints(int interval)
    {
        AxisLayout series = allSeries();
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        // Nothing is pruned unless sampling is on and the interval is above 4.
        if(!chart.isSamplingEnabled() || interval <= 4)
            return;
        for(groups.reset(); groups.hasNext();)
        {
            int group = groups.next();
            // Worked example: 20 ordered series with an interval of 5 give blockCount 3, so only
            // blocks 1 and 2 (positions 5 to 9 and 10 to 14) are thinned, and positions 0 to 4 and
            // 15 to 19 keep all their points.
            int blockCount = orderedSeriesCount / interval - 1;
            for(int block = 1; block < blockCount; block++)
            {
                int start = block * interval;
                int end = start + interval;
                Preconditions.check(end <= orderedSeriesCount);
                int minSeries = -1;
                int maxSeries = -1;
                // The sentinels are Integer.MAX_VALUE and one above Integer.MIN_VALUE, so the
                // first visible pixel of a block replaces both.
                int minPixel = 0x7fffffff;
                int maxPixel = 0x80000001;
                for(int pos = start; pos < end; pos++)
                {
                    int s = series.valueAt(pos);
                    Preconditions.check(s >= 0 && s < seriesCount);
                    if(pointVisible[s][group])
                    {
                        int pixel = valuePixels[s][group];
                        // The comparisons are strict, so on equal pixels the series met first in
                        // the block keeps the minimum or maximum.
                        if(pixel < minPixel)
                        {
                            minPixel = pixel;
                            minSeries = s;
                        }
                        if(pixel > maxPixel)
                        {
                            maxPixel = pixel;
                            maxSeries = s;
                        }
                    }
                }

                // If no point in the block is visible, there is nothing to keep or hide.
                if(minSeries == -1)
                    continue;
                for(int pos = start; pos < end; pos++)
                {
                    int s = series.valueAt(pos);
                    Preconditions.check(s >= 0 && s < seriesCount);
                    // At most two points survive per block and group, and only one when the same
                    // series holds both the lowest and the highest pixel.
                    if(s != minSeries && s != maxSeries)
                        pointVisible[s][group] = false;
                }

            }

        }

    }

    /**
     * Maps the series' depth plane (depthIndex) among depthPlanes to a distance through the depth,
     * then asks the frame for the screen offset of that distance; front and back give the two
     * faces of the series' slab.
     */
    public Point calcSeriesOffset(int i, boolean front)
    {
        Point point;
        if(front)
        {
            double frontOffset = calcFrontOffset(depthIndex[i], depthPlanes);
            point = frame.getOffsetPoint(frontOffset);
        } else
        {
            double backOffset = calcBackOffset(depthIndex[i], depthPlanes);
            point = frame.getOffsetPoint(backOffset);
        }
        return point;
    }

    /**
     * Copies chart settings into fields once per layout, after the parent's copy. Split axes come
     * from the chart type being bipolar and dual axes from it being dual.
     */
    protected void copyParams()
    {
        super.copyParams();
        zeroBaseline = chart.isZeroBaseline();
        splitDualY = chartType.isBipolar();
        dualY = chartType.isDual();
        // Segmented bars are used only when there is no depth radius, because drawFloatingBar
        // routes depth bars to drawBar3D, which draws unsegmented faces.
        segmentedBars = depthRadius <= 0 ? chart.isSegmentedBars() : false;
        lineDepthPercent = chart.getLineDepthPercent();
        // A tracker that records bar rectangles is created only when the chart's tracking mode is
        // nonzero; otherwise the field keeps its current value.
        if(chart.getBarTrackingMode() != 0)
            barTracker = new BarRegionTracker(chart, displayList);
    }

    /**
     * Areas need at least two points to form a segment. Without depth, flat polygons are built.
     * With split axes, the Y2 areas are drawn before the Y1 areas; otherwise one pass is made with
     * the Y1 flag, which when stacked draws only areas on axis index 0.
     */
    private void drawHighlights()
    {
        if(pointCount < 2)
            return;
        if(!hasDepth())
            buildAreaPolygons();
        else
        if(splitDualY)
        {
            drawAreaSeries(false, true);
            drawAreaSeries(true, false);
        } else
        {
            drawAreaSeries(true, false);
        }
    }

    /**
     * For each area series (type 3) and each pair of neighbouring groups, adds a closed flat
     * quadrilateral from the two points down to a base line, then curve-fit overlays for area
     * series.
     */
    private void buildAreaPolygons()
    {
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        int group = 0;
        // Series are walked with the flag set to unstacked, so side-by-side and stacked charts add
        // their areas in opposite series orders.
        boolean reverse = unstacked;
        int zeroPixel = 0;
        int basePixel = 0;
        double referenceValue = 0.0D;
        for(AxisLayout series = seriesInOrder(reverse); series.hasNext();)
        {
            int s = series.next();
            Preconditions.check(s >= 0 && s < seriesCount);
            if(seriesTypes[s] == 3)
            {
                NumericAxis axis = getValueAxis(s, (DataItem)null);
                if(axis != null)
                {
                    // The base is either the reference pixel (reference line, unstacked), the zero
                    // pixel when usesZeroBaseline holds, or the axis base value cast to int, in
                    // that order; the choice is made per segment below.
                    basePixel = (int)axis.getBaseValue();
                    zeroPixel = (int)axis.toPixel(0.0D);
                    PropertyId propertyid = axis.getPropertyId();
                    referenceLineOn = chart.hasReferenceLine(propertyid);
                    if(referenceLineOn && unstacked)
                    {
                        referenceValue = chart.getReferenceValue(propertyid);
                        // A log axis cannot show a reference at or below zero, so the reference
                        // line is dropped for this series.
                        if(axis.isLogScale())
                            if(referenceValue <= 0.0D)
                                referenceLineOn = false;
                    }
                    if(referenceLineOn && unstacked)
                    {
                        boolean belowZero = referenceValue < 0.0D;
                        // The reference is clamped to the axis scale, so a reference of 150 on a
                        // scale of 100 lands at the pixel for 100; the value is kept in the shared
                        // referencePixel field.
                        if(referenceValue <= axis.getScale())
                            referencePixel = (int)axis.toPixel(referenceValue);
                        else
                            referencePixel = (int)axis.toPixel(axis.getScale());
                        DataValue dataValue = getDataValue(s, group, DataItem.DATA);
                        boolean negative = dataValue.value < 0.0D;
                    }
                    for(groups.reset(); groups.hasNext();)
                    {
                        group = groups.next();
                        Preconditions.check(group >= 0 && group < groupCount);
                        // The last group has no following point, so it adds no polygon of its own.
                        if(groups.hasNext())
                        {
                            // After next(), the cursor's current group is used as the far end of
                            // the segment.
                            int nextGroup = groups.current();
                            Preconditions.check(nextGroup >= 0 && nextGroup < groupCount);
                            ShapeRenderer renderer = getElement(s, group);
                            Polygon polygon = new Polygon();
                            Point point = getPointLocation(s, group);
                            int x = point.x;
                            int y = point.y;
                            // The points go first point, second point, the base below the second,
                            // the base below the first, then the first point again, giving a
                            // closed outline.
                            polygon.addPoint(x, y);
                            Point nextPoint = getPointLocation(s, nextGroup);
                            polygon.addPoint(nextPoint.x, nextPoint.y);
                            // In a horizontal chart values run along x, so the base is an x
                            // coordinate kept at each point's y; in a vertical chart it is a y
                            // coordinate kept at each point's x.
                            if(horizontal)
                            {
                                int nextY = nextPoint.y;
                                int base = referenceLineOn && unstacked ? referencePixel : usesZeroBaseline(axis) ? zeroPixel : basePixel;
                                polygon.addPoint(base, nextY);
                                polygon.addPoint(base, y);
                            } else
                            {
                                int nextX = nextPoint.x;
                                int base = referenceLineOn && unstacked ? referencePixel : usesZeroBaseline(axis) ? zeroPixel : basePixel;
                                polygon.addPoint(nextX, base);
                                polygon.addPoint(x, base);
                            }
                            polygon.addPoint(x, y);
                            // The element's renderer is switched to outlined before use, so the
                            // change stays on that renderer for later users.
                            renderer.setOutlined(true);
                            new PolygonRenderer(displayList, new PropertyId(256, s, group), polygon, renderer, plotBounds);
                        }
                    }

                }
            }
        }

        // Overlays for area series are added after every area polygon, unless overlays are
        // suppressed or turned off.
        if(!overlaysSuppressed && overlaysEnabled)
            drawOverlays(3);
    }

    /**
     * Draws the areas of one value axis with depth, choosing series and group order from the depth
     * angle, orientation and axis inversion. Exactly one of the two flags may be set, and Y2 uses
     * valueAxis2.
     */
    private void drawAreaSeries(boolean drawY1, boolean drawY2)
    {
        boolean steep = depthAngle > 90;
        boolean flipped = horizontal || steep;
        if(drawY1 && drawY2)
            throw new ChartException("bDrawY1 and bDrawY2 cannot both be true for Area charts.");
        boolean inverted;
        if(drawY1)
            inverted = yAxis.isInverted();
        else
            inverted = valueAxis2.isInverted();
        // Unstacked areas always pass true to seriesInOrder. Stacked ones pass true unless the
        // axis is inverted, or, for horizontal charts, unless inversion differs from the steep
        // angle; e.g. a vertical, uninverted, stacked chart passes true.
        boolean reverse = unstacked || !(horizontal ? inverted != steep : inverted);
        // Groups run backward when the chart is horizontal or the depth angle exceeds 90, so the
        // segments further back are added first.
        boolean forward = flipped ? false : true;
        AxisLayout series = seriesInOrder(reverse);
        ColumnCursor groups = new ColumnCursor(chart, dataSource, forward);
        // Unstacked, each series finishes all its segments before the next starts; stacked, each
        // group draws all its series before moving on, so the stacks build up group by group.
        if(unstacked)
        {
            for(; series.hasNext();)
            {
                int i = series.next();
                Preconditions.check(i >= 0 && i < seriesCount);
                if(seriesTypes[i] != 3)
                    continue;
                NumericAxis axis = getValueAxis(i, (DataItem)null);
                if(axis == null)
                    continue;
                int axisIndex = axis.getAxisIndex();
                // With split axes, only areas on the requested axis (index 0 for Y1, 1 for Y2) are
                // drawn; without a split, no series is skipped here.
                if(drawY1 ? axisIndex != 0 && splitDualY : drawY2 && axisIndex != 1 && splitDualY)
                    continue;
                for(groups.reset(); groups.hasNext();)
                {
                    int j = groups.next();
                    Preconditions.check(j >= 0 && j < groupCount);
                    // Walking backward, drawAreaFill joins each group to its neighbour in that
                    // direction, so the cursor's first group has no segment and is skipped.
                    if(!forward && j == groups.first())
                        continue;
                    drawAreaFill(i, j, groups);
                    if(!overlaysSuppressed && overlaysEnabled)
                        drawSeriesOverlay(i, 3);
                }

            }

            return;
        }
        for(groups.reset(); groups.hasNext();)
        {
            int k = groups.next();
            Preconditions.check(k >= 0 && k < groupCount);
            if(!forward && k == groups.first())
                continue;
            for(series.reset(); series.hasNext();)
            {
                int s = series.next();
                Preconditions.check(s >= 0 && s < seriesCount);
                if(seriesTypes[s] != 3)
                    continue;
                NumericAxis axis = getValueAxis(s, (DataItem)null);
                if(axis == null)
                    continue;
                int axisIndex = axis.getAxisIndex();
                // Stacked areas always filter by axis: the Y1 pass keeps only axis 0, and the Y2
                // pass keeps only axis 1.
                if(drawY1 ? axisIndex != 0 : drawY2 && axisIndex != 1)
                    continue;
                drawAreaFill(s, k, groups);
                if(!overlaysSuppressed && overlaysEnabled)
                    drawSeriesOverlay(s, 3);
            }

        }

    }

    /**
     * Unstacked bars are drawn group by group and axis by axis; stacked bars on two unsplit axes
     * interleave both axes per group; all other stacked bars use the single-axis sign passes.
     */
    private void drawBarSeries(boolean drawY1, boolean drawY2)
    {
        if(unstacked)
            drawSeriesLayerByAxis(drawY1, drawY2);
        else
        if(dualY && !splitDualY)
            drawDualAxisSeries(drawY1, drawY2);
        else
            drawSimpleSeries(drawY1, drawY2);
    }

    /**
     * Draws side-by-side bars with depth. Horizontal charts, or vertical ones with a depth angle
     * above 90, run both series and groups backward so the rear risers are added first.
     */
    private void drawSeriesLayerByAxis(boolean drawY1, boolean drawY2)
    {
        boolean steep = depthAngle > 90;
        boolean groupsFlipped;
        boolean seriesFlipped;
        if(horizontal)
        {
            groupsFlipped = true;
            seriesFlipped = true;
        } else
        {
            groupsFlipped = steep;
            seriesFlipped = steep;
        }
        boolean reverse = seriesFlipped ? false : true;
        boolean forward = groupsFlipped ? false : true;
        AxisLayout series = seriesInOrder(reverse);
        ColumnCursor groups = new ColumnCursor(chart, dataSource, forward);
        series.first();
        series.last();
        groups.first();
        for(; groups.hasNext();)
        {
            int j = groups.next();
            Preconditions.check(j >= 0 && j < groupCount);
            // The Y1 pass draws bar-type series on axis 0, or on any axis when the axes are not
            // split.
            if(drawY1)
                for(series.reset(); series.hasNext();)
                {
                    int s = series.next();
                    Preconditions.check(s >= 0 && s < seriesCount);
                    if(seriesTypes[s] != 1)
                        continue;
                    NumericAxis axis = getValueAxis(s, (DataItem)null);
                    if(axis == null || axis.getAxisIndex() != 0 && splitDualY)
                        continue;
                    drawFloatingBar(s, j, series, groups);
                }

            // The second pass runs only for split axes with Y2 requested. It does not test the
            // series type, but drawFloatingBar draws only bar-type points.
            if(!drawY2 || !splitDualY)
                continue;
            for(series.reset(); series.hasNext();)
            {
                int s = series.next();
                Preconditions.check(s >= 0 && s < seriesCount);
                NumericAxis axis = getValueAxis(s, (DataItem)null);
                if(axis != null && (axis.getAxisIndex() == 1 || !splitDualY))
                    drawFloatingBar(s, j, series, groups);
            }

        }

    }

    /**
     * Draws stacked bars of one axis group by group in two passes, one for each side of zero.
     * Trace: a vertical, uninverted axis draws the bars above zero in forward series order, then
     * those below zero in reverse order.
     */
    private void drawSimpleSeries(boolean drawY1, boolean drawY2)
    {
        boolean steep = depthAngle > 90;
        boolean flipped = horizontal || steep;
        boolean forward = flipped ? false : true;
        boolean inverted;
        if(drawY1)
            inverted = yAxis.isInverted();
        else
            inverted = valueAxis2.isInverted();
        // For horizontal charts a depth angle above 90 flips the effective inversion, which swaps
        // which side of zero is drawn first.
        inverted = horizontal ? inverted != steep : inverted;
        ColumnCursor groups = new ColumnCursor(chart, dataSource, forward);
        for(; groups.hasNext();)
        {
            int i = groups.next();
            Preconditions.check(i >= 0 && i < groupCount);
            if(inverted)
            {
                drawBarSeriesPass(i, drawY1, drawY2, true, false, groups);
                drawBarSeriesPass(i, drawY1, drawY2, false, true, groups);
            } else
            {
                drawBarSeriesPass(i, drawY1, drawY2, true, true, groups);
                drawBarSeriesPass(i, drawY1, drawY2, false, false, groups);
            }
        }

    }

    /**
     * Stacked bars on two unsplit axes: per group, the Y2 bars go before the Y1 bars when
     * horizontal or steep, otherwise Y1 goes first. Each axis gets two sign passes, and each
     * axis's inversion decides which sign is drawn first.
     */
    private void drawDualAxisSeries(boolean drawY1, boolean drawY2)
    {
        boolean steep = depthAngle > 90;
        boolean flipped = horizontal || steep;
        boolean forward = flipped ? false : true;
        // reverseFirst is false, so each axis's first pass walks the series forward and its second
        // pass walks them backward.
        boolean reverseFirst = false;
        boolean y2First = horizontal || steep;
        boolean y1Inverted = yAxis.isInverted();
        boolean y2Inverted = valueAxis2.isInverted();
        y1Inverted = horizontal ? y1Inverted != steep : y1Inverted;
        y2Inverted = horizontal ? y2Inverted != steep : y2Inverted;
        ColumnCursor groups = new ColumnCursor(chart, dataSource, forward);
        for(; groups.hasNext();)
        {
            int i = groups.next();
            Preconditions.check(i >= 0 && i < groupCount);
            if(y2First)
            {
                if(y2Inverted)
                {
                    drawBarSeriesPass(i, false, drawY2, !reverseFirst, false, groups);
                    drawBarSeriesPass(i, false, drawY2, reverseFirst, true, groups);
                } else
                {
                    drawBarSeriesPass(i, false, drawY2, !reverseFirst, true, groups);
                    drawBarSeriesPass(i, false, drawY2, reverseFirst, false, groups);
                }
                if(y1Inverted)
                {
                    drawBarSeriesPass(i, drawY1, false, !reverseFirst, false, groups);
                    drawBarSeriesPass(i, drawY1, false, reverseFirst, true, groups);
                } else
                {
                    drawBarSeriesPass(i, drawY1, false, !reverseFirst, true, groups);
                    drawBarSeriesPass(i, drawY1, false, reverseFirst, false, groups);
                }
            } else
            {
                if(y1Inverted)
                {
                    drawBarSeriesPass(i, drawY1, false, !reverseFirst, false, groups);
                    drawBarSeriesPass(i, drawY1, false, reverseFirst, true, groups);
                } else
                {
                    drawBarSeriesPass(i, drawY1, false, !reverseFirst, true, groups);
                    drawBarSeriesPass(i, drawY1, false, reverseFirst, false, groups);
                }
                if(y2Inverted)
                {
                    drawBarSeriesPass(i, false, drawY2, !reverseFirst, false, groups);
                    drawBarSeriesPass(i, false, drawY2, reverseFirst, true, groups);
                } else
                {
                    drawBarSeriesPass(i, false, drawY2, !reverseFirst, true, groups);
                    drawBarSeriesPass(i, false, drawY2, reverseFirst, false, groups);
                }
            }
        }

    }

    /**
     * Draws the line series (type 2) of one value axis as depth ribbons, group segment by segment,
     * then their markers and overlays.
     */
    private void drawBarsForValue(int axisIndex)
    {
        boolean steep = depthAngle > 90;
        boolean flipped = horizontal || steep;
        boolean forward = flipped ? false : true;
        AxisLayout series = seriesInOrder(true);
        ColumnCursor groups = new ColumnCursor(chart, dataSource, forward);
        for(; series.hasNext();)
        {
            int j = series.next();
            Preconditions.check(j >= 0 && j < seriesCount);
            if(seriesTypes[j] != 2)
                continue;
            NumericAxis axis = getValueAxis(j, (DataItem)null);
            // A line on another axis is skipped, except in an unstacked chart without split axes,
            // where every axis's lines are drawn in the same pass.
            if(axis == null || axis.getAxisIndex() != axisIndex && (!unstacked || splitDualY))
                continue;
            if(chart.isLineDepthEnabled())
            {
                for(groups.reset(); groups.hasNext();)
                {
                    int k = groups.next();
                    Preconditions.check(k >= 0 && k < groupCount);
                    // When groups run backward, the cursor's first group is skipped because its
                    // segment would reach past the end.
                    if(forward || k != groups.first())
                        drawLine3D(j, k, groups);
                }

            }
            // Markers and overlays are added only when there is a depth radius; with none, the
            // loop moves to the next series.
            if(depthRadius <= 0)
                continue;
            finishLineSeries(j);
            if(!overlaysSuppressed && overlaysEnabled)
                drawSeriesOverlay(j, 2);
        }

    }

    // Splits a bar into one rectangle per axis segment
    private void drawBarSegments(AxisRenderer axis, Rectangle rectangle, PropertyId propertyid, ShapeRenderer renderer)
    {
        // The first piece runs from the axis base to the first step boundary. Each later boundary
        // starts a new piece only if it lies more than a tenth of the step's length past the
        // current edge, and the bar's far edge closes the last piece.
        Rectangle segment = new Rectangle(rectangle);
        int segmentCount = axis.getStepCount();
        int bottom = rectangle.y + rectangle.height;
        int top = rectangle.y;
        int left = rectangle.x;
        int right = rectangle.x + rectangle.width;
        double start = axis.getBaseValue();
        int index = 0;
        // Worked example (vertical, ascending): a bar spanning y 100 to 300 with base 100 and step
        // pixels 180, 260 and 340. The pieces are 100 to 180, then 180 to 260, and then a last
        // piece from 260 with height 80, clipped to end at y 300.
        do
        {
            // Steps 0 through segmentCount are tried, one more than the step count, so the last
            // boundary can reach the end of the bar.
            if(index > segmentCount)
                break;
            double end = axis.getStepMax(index);
            end = axis.toPixel(end);
            double length = end - start;
            if(horizontal)
            {
                if(axis.isAscending())
                {
                    // In a horizontal, ascending bar, the left edge moves up to the previous
                    // boundary, so each piece starts where the last one ended.
                    if(start > (double)left)
                        left = (int)start;
                    if(end >= (double)(rectangle.x + rectangle.width))
                    {
                        right = rectangle.x + rectangle.width;
                        segment.x = left;
                        segment.width = (int)length;
                        Rectangle clip = new Rectangle(plotBounds);
                        // Only the clip is cut at the bar's right edge; the segment keeps the full
                        // step length, so the clip hides any overhang.
                        if(right < clip.x + clip.width)
                            clip.width = right - clip.x;
                        new BoundedDrawObject(displayList, propertyid, segment, renderer, clip);
                    } else
                    if(end > (double)left + length / 10D)
                    {
                        right = (int)end;
                        segment.x = left;
                        segment.width = right - left;
                        new BoundedDrawObject(displayList, propertyid, segment, renderer, plotBounds);
                        start = end;
                    }
                } else
                {
                    // On a descending horizontal axis, pieces grow leftward from the base: the
                    // right edge follows the previous boundary, and a boundary left of the bar
                    // closes it at rectangle.x.
                    if(start < (double)right)
                        right = (int)start;
                    if(end < (double)rectangle.x)
                    {
                        left = rectangle.x;
                        segment.x = left;
                        segment.width = right - left;
                        Rectangle clip = new Rectangle(plotBounds);
                        if(left > clip.x)
                            clip.x = left;
                        new BoundedDrawObject(displayList, propertyid, segment, renderer, clip);
                    } else
                    if(end < (double)right - length / 10D)
                    {
                        left = (int)end;
                        segment.x = left;
                        segment.width = right - left;
                        new BoundedDrawObject(displayList, propertyid, segment, renderer, plotBounds);
                        start = end;
                    }
                }
            } else
            if(axis.isAscending())
            {
                if(start > (double)top)
                    top = (int)start;
                if(end >= (double)(rectangle.y + rectangle.height))
                {
                    int limit = rectangle.y + rectangle.height;
                    segment.y = top;
                    // The last piece uses the full step length and relies on a clip shortened to
                    // the bar's bottom, then ends the loop.
                    segment.height = (int)length;
                    Rectangle clip = new Rectangle(plotBounds);
                    if(limit < clip.y + clip.height)
                        clip.height = limit - clip.y;
                    new BoundedDrawObject(displayList, propertyid, segment, renderer, clip);
                    break;
                }
                if(end > (double)top + length / 10D)
                {
                    bottom = (int)end;
                    segment.y = top;
                    segment.height = bottom - top;
                    new BoundedDrawObject(displayList, propertyid, segment, renderer, plotBounds);
                    start = end;
                }
            } else
            {
                // On a descending vertical axis the pieces go upward from the base, and a boundary
                // at or above the bar's top closes it at rectangle.y.
                if(start < (double)bottom)
                    bottom = (int)start;
                if(end <= (double)rectangle.y)
                {
                    int limit = rectangle.y;
                    segment.y = limit;
                    segment.height = bottom - limit;
                    Rectangle clip = new Rectangle(plotBounds);
                    if(limit > clip.y)
                        clip.y = limit;
                    new BoundedDrawObject(displayList, propertyid, segment, renderer, clip);
                    break;
                }
                if(end < (double)bottom - length / 10D)
                {
                    top = (int)end;
                    segment.y = top;
                    segment.height = bottom - top;
                    new BoundedDrawObject(displayList, propertyid, segment, renderer, plotBounds);
                    start = end;
                }
            }
            index++;
        } while(true);
    }

    /**
     * Draws, for one group, the bar-type series on the sign side that positive selects and on the
     * allowed axes, walking the series forward or backward.
     */
    private void drawBarSeriesPass(int group, boolean drawY1, boolean drawY2, boolean forward, boolean positive, ColumnCursor groups)
    {
        boolean reverse = !forward;
        groups.first();
        AxisLayout series = seriesInOrder(reverse);
        series.first();
        series.last();
        for(; series.hasNext();)
        {
            int j = series.next();
            Preconditions.check(j >= 0 && j < seriesCount);
            if(seriesTypes[j] != 1)
                continue;
            NumericAxis axis = getValueAxis(j, (DataItem)null);
            if(axis == null)
                continue;
            int zeroPixel = (int)axis.toPixel(0.0D);
            // A bar counts as above zero when its pixel is on the positive side of the zero pixel:
            // smaller y on a normal axis, larger on an inverted one.
            boolean aboveZero = axis.isInverted() ? valuePixels[j][group] > zeroPixel : valuePixels[j][group] < zeroPixel;
            if(aboveZero != positive)
                continue;
            int axisIndex = axis.getAxisIndex();
            // Axis 0 bars need drawY1 and axis 1 bars need drawY2; bars on any other axis index
            // pass this test.
            if(!drawY1 && axisIndex == 0 || !drawY2 && axisIndex == 1)
                continue;
            drawFloatingBar(j, group, series, groups);
        }

    }

    /**
     * Split axes draw the Y2 bars before the Y1 bars, dual axes hand both flags to one call so
     * they interleave, and single-axis charts draw Y1 only.
     */
    private void drawAllSeries()
    {
        if(splitDualY)
        {
            drawBarSeries(false, true);
            drawBarSeries(true, false);
        } else
        if(dualY)
            drawBarSeries(true, true);
        else
            drawBarSeries(true, false);
    }

    /**
     * Line ribbons need line depth; markers follow, then overlays on line series.
     */
    private void drawLabels()
    {
        if(chart.isLineDepthEnabled())
            drawLines(false);
        drawLineMarkers();
        if(!overlaysSuppressed && overlaysEnabled)
            drawOverlays(2);
    }

    /**
     * The order in which line ribbons are drawn per value axis: axis 1 before axis 0 for split
     * axes, axis 0 before axis 1 for dual axes, axis 0 alone otherwise.
     */
    protected void drawOrdered()
    {
        if(splitDualY)
        {
            drawBarsForValue(1);
            drawBarsForValue(0);
        } else
        if(dualY)
        {
            drawBarsForValue(0);
            drawBarsForValue(1);
        } else
        {
            drawBarsForValue(0);
        }
    }

    /**
     * Draws one area segment from group j to its neighbour with a front face and, depending on the
     * slope and the depth angle, top, bottom and end faces. The shading factors are 1 for the
     * front, 0.8 or 0.6 for top and side, and 0.4 for a top seen from below.
     */
    private void drawAreaFill(int i, int j, ColumnCursor groups)
    {
        double frontShade = 1.0D;
        double topShade = 1.0D;
        double sideShade = 1.0D;
        double bottomShade = 1.0D;
        int pixel = valuePixels[i][j];
        int firstGroup = groups.first();
        int lastGroup = groups.last();
        int prevGroup = groups.previousBefore(j);
        int nextGroup = groups.nextAfter(j);
        boolean steep = depthAngle > 90;
        // The cursor direction comes from comparing its first and last groups: ascending joins j
        // to the next group, descending joins it to the previous one.
        boolean ascending = firstGroup <= lastGroup;
        double referenceValue = 0.0D;
        Preconditions.check(firstGroup >= 0 && lastGroup >= 0 && j >= 0 && j < groupCount);
        if(ascending)
        {
            if(nextGroup == -1)
                nextGroup = j;
            // A segment is skipped only when both of its ends are hidden; one visible end is
            // enough to draw it.
            if(!pointVisible[i][j] && !pointVisible[i][nextGroup])
                return;
        } else
        {
            if(prevGroup == -1)
                nextGroup = j;
            if(!pointVisible[i][j] && !pointVisible[i][prevGroup])
                return;
        }
        if(hasDepth())
            Preconditions.check(frame != null, "Can't draw 2.5D areas without m_Frame");
        NumericAxis axis = getValueAxis(i, (DataItem)null);
        if(axis != null)
        {
            PropertyId propertyid = axis.getPropertyId();
            // The reference line state is recomputed for each segment and written into the shared
            // fields that the bar and area code read.
            referenceLineOn = chart.hasReferenceLine(propertyid);
            if(referenceLineOn && unstacked)
            {
                referenceValue = chart.getReferenceValue(propertyid);
                if(axis.isLogScale())
                    if(referenceValue <= 0.0D)
                        referenceLineOn = false;
            }
            // The reference is clamped to the axis scale, e.g. 150 on a scale of 100 gives the
            // pixel for 100.
            if(referenceLineOn && unstacked)
                if(referenceValue <= axis.getScale())
                    referencePixel = (int)axis.toPixel(referenceValue);
                else
                    referencePixel = (int)axis.toPixel(axis.getScale());
            int zeroPixel = (int)axis.toPixel(0.0D);
            boolean inverted = axis.isInverted();
            ShapeRenderer renderer = getElement(i, j);
            ShapeRenderer highlight = getHighlightRenderer(i, j);
            // getHighlightRenderer returns null except for the selected element, so most segments
            // use the element's own renderer, which is then set to outlined.
            if(highlight == null)
                highlight = renderer;
            highlight.setOutlined(true);
            boolean aboveZero = inverted ? pixel > zeroPixel : pixel < zeroPixel;
            // In stacked charts the area rests on the nearest earlier area series on the same axis
            // and side of zero; -2 means none.
            int baseSeries = findStackBase(i, j, axis, aboveZero);
            boolean zeroBased = usesZeroBaseline(axis);
            int basePixel;
            // Base priority: the stack base's pixel when stacked, then the reference pixel when
            // unstacked with a reference line, then the zero pixel, then the axis base value.
            if(!unstacked && baseSeries != -2)
                basePixel = valuePixels[baseSeries][j];
            else
            if(referenceLineOn && unstacked)
                basePixel = referencePixel;
            else
            if(zeroBased)
                basePixel = zeroPixel;
            else
                basePixel = (int)axis.getBaseValue();
            Point front;
            int depthX;
            int depthY;
            // The faces are drawn at the point minus the front offset. Adding depthX and depthY
            // (front minus back) then moves a vertex to the point minus the back offset, the far
            // side of the slab.
            if(hasDepth())
            {
                Point back = backOffsets[i];
                front = frontOffsets[i];
                depthX = front.x - back.x;
                depthY = front.y - back.y;
            } else
            {
                front = new Point();
                depthX = 0;
                depthY = 0;
            }
            Polygon polygon = new Polygon();
            Point point = getPointLocation(i, j);
            int x1 = point.x - front.x;
            int y1 = point.y - front.y;
            polygon.addPoint(x1, y1);
            // The far end of the segment follows the cursor direction, matching the visibility
            // test above.
            int otherGroup = ascending ? nextGroup : prevGroup;
            Point otherPoint = getPointLocation(i, otherGroup);
            int x2 = otherPoint.x - front.x;
            int y2 = otherPoint.y - front.y;
            polygon.addPoint(x2, y2);
            int baseY2;
            int baseY1;
            int baseX1;
            int baseX2;
            // Stacked areas take their base at each end from the series below, so the base edge
            // slopes with the lower stack; otherwise both ends share one flat base.
            if(horizontal)
            {
                baseY2 = y2;
                baseY1 = y1;
                if(!unstacked && baseSeries != -2)
                {
                    baseX2 = valuePixels[baseSeries][otherGroup] - front.x;
                    baseX1 = valuePixels[baseSeries][j] - front.x;
                } else
                {
                    baseX2 = baseX1 = basePixel - front.x;
                }
            } else
            {
                baseX2 = x2;
                baseX1 = x1;
                if(!unstacked && baseSeries != -2)
                {
                    baseY2 = valuePixels[baseSeries][otherGroup] - front.y;
                    baseY1 = valuePixels[baseSeries][j] - front.y;
                } else
                {
                    baseY2 = baseY1 = basePixel - front.y;
                }
            }
            polygon.addPoint(baseX2, baseY2);
            polygon.addPoint(baseX1, baseY1);
            polygon.addPoint(x1, y1);
            // The segment's slope in degrees, with screen y growing downward. It is compared with
            // depthAngle to decide whether the face along the top edge turns toward the viewer.
            double angle = Math.atan2(y2 - y1, x2 - x1) * 57.29577951308232D;
            boolean topFacing;
            // topFacing tells whether the value edge is the upper edge of the area: with a zero
            // base it depends on the sign and the inversion, otherwise only on the inversion, and
            // horizontal steep charts flip it.
            if(horizontal)
            {
                if(zeroBased)
                    topFacing = steep ? inverted != aboveZero : inverted == aboveZero;
                else
                    topFacing = steep ? inverted : !inverted;
            } else
            if(zeroBased)
                topFacing = inverted == aboveZero;
            else
                topFacing = !inverted;
            if(topFacing)
            {
                boolean drawBottom = false;
                boolean drawTop;
                if(horizontal)
                {
                    // Worked example (vertical, depth angle 45): a rising segment from (0,100) to
                    // (50,50) gives an angle of -45, which is at most 45, so its top face is
                    // drawn.
                    if(steep)
                        drawTop = angle + 180D <= (double)depthAngle;
                    else
                        drawTop = angle >= (double)(depthAngle - 180);
                } else
                if(steep)
                    drawTop = angle + 180D >= (double)depthAngle;
                else
                    drawTop = angle <= (double)depthAngle;
                // In a stacked chart only the topmost visible area at this group shows its top
                // face, because isTopStackedArea fails when an earlier area on the same axis is
                // visible there.
                if((unstacked || isTopStackedArea(i, j)) && drawTop)
                {
                    Polygon topFace = new Polygon();
                    topFace.addPoint(x1, y1);
                    topFace.addPoint(x2, y2);
                    topFace.addPoint(x2 + depthX, y2 + depthY);
                    topFace.addPoint(x1 + depthX, y1 + depthY);
                    topFace.addPoint(x1, y1);
                    if(shading)
                        topShade = horizontal ? 0.59999999999999998D : 0.80000000000000004D;
                    new PolygonRenderer(displayList, new PropertyId(314, i, j), topFace, highlight, topShade);
                }
                // With a reference line in an unstacked chart the top face is added whatever
                // drawTop says, using topShade as it stands (1 unless set just above).
                if(referenceLineOn && unstacked)
                {
                    Polygon topFace = new Polygon();
                    topFace.addPoint(x1, y1);
                    topFace.addPoint(x2, y2);
                    topFace.addPoint(x2 + depthX, y2 + depthY);
                    topFace.addPoint(x1 + depthX, y1 + depthY);
                    topFace.addPoint(x1, y1);
                    new PolygonRenderer(displayList, new PropertyId(314, i, j), topFace, highlight, topShade);
                }
                if(shading)
                    frontShade = 1.0D;
                new PolygonRenderer(displayList, new PropertyId(256, i, j), polygon, highlight, frontShade);
                // An end face closes the slab at the start group when the chart is steep or
                // horizontal, and at the far group otherwise; it is drawn only for the segment
                // that touches that end of the cursor.
                boolean atStart = steep || horizontal;
                boolean drawSide;
                if(ascending)
                    if(atStart)
                        drawSide = j == firstGroup;
                    else
                        drawSide = nextGroup == lastGroup;
                else
                if(atStart)
                    drawSide = j == lastGroup;
                else
                    drawSide = prevGroup == firstGroup;
                if(drawSide)
                {
                    Polygon sideFace = new Polygon();
                    if(atStart)
                    {
                        sideFace.addPoint(x1, y1);
                        sideFace.addPoint(baseX1, baseY1);
                        sideFace.addPoint(baseX1 + depthX, baseY1 + depthY);
                        sideFace.addPoint(x1 + depthX, y1 + depthY);
                        sideFace.addPoint(x1, y1);
                    } else
                    {
                        sideFace.addPoint(x2, y2);
                        sideFace.addPoint(baseX2, baseY2);
                        sideFace.addPoint(baseX2 + depthX, baseY2 + depthY);
                        sideFace.addPoint(x2 + depthX, y2 + depthY);
                        sideFace.addPoint(x2, y2);
                    }
                    if(shading)
                        sideShade = horizontal ? 0.80000000000000004D : 0.59999999999999998D;
                    new PolygonRenderer(displayList, new PropertyId(315, i, j), sideFace, highlight, sideShade);
                }
            } else
            {
                // When the value edge is the lower edge, the base edge is drawn as an extruded
                // face (stacked: only for the bottom area), and the value edge's face uses the
                // darkest factor, 0.4.
                boolean drawBottom = true;
                boolean drawTop = false;
                if(horizontal)
                {
                    if(steep)
                        drawTop = angle > (double)(depthAngle - 180);
                    else
                        drawTop = angle < (double)(depthAngle - 180);
                } else
                if(steep)
                    drawTop = angle + 180D < (double)depthAngle;
                else
                    drawTop = angle > (double)depthAngle;
                if(drawTop && (unstacked || isTopStackedArea(i, j)))
                {
                    Polygon topFace = new Polygon();
                    topFace.addPoint(x1, y1);
                    topFace.addPoint(x2, y2);
                    topFace.addPoint(x2 + depthX, y2 + depthY);
                    topFace.addPoint(x1 + depthX, y1 + depthY);
                    topFace.addPoint(x1, y1);
                    if(shading)
                        topShade = 0.40000000000000002D;
                    new PolygonRenderer(displayList, new PropertyId(314, i, j), topFace, highlight, topShade);
                }
                if(drawBottom && (unstacked || isBottomStackedArea(i, j)))
                {
                    Polygon bottomFace = new Polygon();
                    bottomFace.addPoint(baseX2, baseY2);
                    bottomFace.addPoint(baseX1, baseY1);
                    bottomFace.addPoint(baseX1 + depthX, baseY1 + depthY);
                    bottomFace.addPoint(baseX2 + depthX, baseY2 + depthY);
                    bottomFace.addPoint(baseX2, baseY2);
                    if(shading)
                        bottomShade = horizontal ? 0.59999999999999998D : 0.80000000000000004D;
                    new PolygonRenderer(displayList, new PropertyId(316, i, j), bottomFace, highlight, bottomShade);
                }
                if(shading)
                    frontShade = 1.0D;
                new PolygonRenderer(displayList, new PropertyId(256, i, j), polygon, highlight, frontShade);
                boolean atStart = steep || horizontal;
                boolean drawSide;
                if(ascending)
                    if(atStart)
                        drawSide = j == firstGroup;
                    else
                        drawSide = nextGroup == lastGroup;
                else
                if(atStart)
                    drawSide = j == lastGroup;
                else
                    drawSide = prevGroup == firstGroup;
                if(drawSide)
                {
                    Polygon sideFace = new Polygon();
                    if(atStart)
                    {
                        sideFace.addPoint(x1, y1);
                        sideFace.addPoint(baseX1, baseY1);
                        sideFace.addPoint(baseX1 + depthX, baseY1 + depthY);
                        sideFace.addPoint(x1 + depthX, y1 + depthY);
                        sideFace.addPoint(x1, y1);
                    } else
                    {
                        sideFace.addPoint(x2, y2);
                        sideFace.addPoint(baseX2, baseY2);
                        sideFace.addPoint(baseX2 + depthX, baseY2 + depthY);
                        sideFace.addPoint(x2 + depthX, y2 + depthY);
                        sideFace.addPoint(x2, y2);
                    }
                    if(shading)
                        sideShade = horizontal ? 0.80000000000000004D : 0.59999999999999998D;
                    new PolygonRenderer(displayList, new PropertyId(315, i, j), sideFace, highlight, sideShade);
                }
            }
        }
    }

    /**
     * Builds one bar's rectangle from the base to the value pixel, across its slot on the category
     * axis, optionally trims it at the reference line, and draws it flat, segmented or with depth.
     */
    private void drawFloatingBar(int i, int j, AxisLayout series, ColumnCursor groups)
    {
        int pixel = valuePixels[i][j];
        double referenceValue = 0.0D;
        boolean negativeReference = false;
        boolean negativeValue = false;
        // Only visible points of bar-type series are drawn; any other call adds nothing.
        if(pointVisible[i][j] && seriesTypes[i] == 1)
        {
            series.first();
            series.last();
            groups.first();
            groups.last();
            AxisRenderer axis = (AxisRenderer)getValueAxis(i, (DataItem)null);
            if(axis != null)
            {
                int zeroPixel = (int)axis.toPixel(0.0D);
                boolean inverted = axis.isInverted();
                // Segments make sense only with more than one axis step.
                boolean segmented = segmentedBars && axis.getStepCount() > 1;
                ShapeRenderer renderer = getElement(i, j);
                ShapeRenderer highlight = getHighlightRenderer(i, j);
                if(highlight == null)
                    highlight = renderer;
                highlight.setOutlined(true);
                boolean aboveZero = inverted ? pixel > zeroPixel : pixel < zeroPixel;
                int baseSeries = findStackBase(i, j, axis, aboveZero);
                boolean zeroBased = usesZeroBaseline(axis);
                int basePixel;
                if(!unstacked && baseSeries != -2)
                    basePixel = valuePixels[baseSeries][j];
                else
                if(zeroBased)
                    basePixel = zeroPixel;
                else
                    basePixel = (int)axis.getBaseValue();
                // low and high are the smaller and larger pixel along the value direction. Trace
                // (vertical, zero-based, uninverted): a value at pixel 80 above a base at 200
                // gives low 80, high 200; a value at 250 below it gives low 200, high 250.
                int low;
                int high;
                if(zeroBased)
                {
                    low = inverted != aboveZero ? pixel : basePixel;
                    high = inverted != aboveZero ? basePixel : pixel;
                } else
                {
                    low = inverted ? pixel : basePixel;
                    high = inverted ? basePixel : pixel;
                }
                int left;
                int right;
                int top;
                int bottom;
                if(horizontal)
                {
                    left = low;
                    right = high;
                    // Start-aligned bars use the group pixel as their leading edge; otherwise the
                    // bar is centred on it, e.g. pixel 300 with width 20 spans 290 to 310.
                    if(!chartType.isBarStartAligned())
                        top = groupPixels[i][j] - barWidth / 2;
                    else
                        top = groupPixels[i][j];
                    bottom = top + barWidth;
                } else
                {
                    top = low;
                    bottom = high;
                    if(!chartType.isBarStartAligned())
                        left = groupPixels[i][j] - barWidth / 2;
                    else
                        left = groupPixels[i][j];
                    right = left + barWidth;
                }
                NumericAxis valueAxis = getValueAxis(i, (DataItem)null);
                PropertyId propertyid = valueAxis.getPropertyId();
                referenceLineOn = chart.hasReferenceLine(propertyid);
                if(referenceLineOn && unstacked)
                {
                    referenceValue = chart.getReferenceValue(propertyid);
                    if(axis.isLogScale() && referenceValue <= 0.0D)
                        referenceLineOn = false;
                }
                // A negative reference is clamped so it is not below the axis offset value, and a
                // non-negative one so it is not above the axis scale; the result is stored in
                // referencePixel.
                if(referenceLineOn && unstacked)
                {
                    negativeReference = referenceValue < 0.0D;
                    if(negativeReference)
                    {
                        if(referenceValue >= valueAxis.getOffsetValue())
                            referencePixel = (int)valueAxis.toPixel(referenceValue);
                        else
                            referencePixel = (int)valueAxis.toPixel(valueAxis.getOffsetValue());
                    } else
                    if(referenceValue <= valueAxis.getScale())
                        referencePixel = (int)valueAxis.toPixel(referenceValue);
                    else
                        referencePixel = (int)valueAxis.toPixel(valueAxis.getScale());
                    // The sign of the raw data value, not the stacked one, picks the trimming case
                    // below.
                    negativeValue = getDataValue(i, j, DataItem.DATA).value < 0.0D;
                }
                // Clips the bar against the reference line
                if(referenceLineOn && unstacked)
                {
                    // In each case one edge is moved to the reference pixel. Trace (horizontal,
                    // positive reference and value): base 100, value 300 and reference pixel 150
                    // give left 150, so the bar runs from 150 to 300.
                    if(horizontal)
                    {
                        if(!negativeReference)
                        {
                            if(negativeValue)
                            {
                                if(high <= referencePixel)
                                    right = referencePixel;
                                else
                                if(high > referencePixel)
                                    left = referencePixel;
                            } else
                            if(high >= referencePixel)
                                left = referencePixel;
                            else
                            if(high < referencePixel)
                            {
                                left = right;
                                right = referencePixel;
                            }
                        } else
                        if(negativeValue)
                        {
                            if(high <= referencePixel)
                                right = referencePixel;
                            else
                            if(high > referencePixel)
                                right = referencePixel;
                        } else
                        if(high >= referencePixel)
                            left = referencePixel;
                        else
                        if(high < referencePixel)
                        {
                            left = right;
                            right = referencePixel;
                        }
                    } else
                    if(!negativeReference)
                    {
                        if(negativeValue)
                        {
                            if(high <= referencePixel)
                                bottom = referencePixel;
                            else
                            if(high > referencePixel)
                                top = referencePixel;
                        } else
                        if(high >= referencePixel)
                            top = referencePixel;
                        else
                        if(high < referencePixel)
                        {
                            top = bottom;
                            bottom = referencePixel;
                        }
                    } else
                    if(negativeValue)
                    {
                        if(low >= referencePixel)
                        {
                            bottom = top;
                            top = referencePixel;
                        } else
                        if(low < referencePixel)
                            bottom = referencePixel;
                    } else
                    if(high >= referencePixel)
                        top = referencePixel;
                    else
                    if(high < referencePixel)
                    {
                        top = bottom;
                        bottom = referencePixel;
                    }
                }
                // Width and height come from the final edges, after any reference trimming.
                Rectangle rectangle = new Rectangle(left, top, right - left, bottom - top);
                if(hasDepth() && frame != null)
                {
                    // Depth bars go to drawBar3D and are not reported to the bar tracker.
                    drawBar3D(i, j, rectangle, highlight);
                } else
                {
                    PropertyId barId = new PropertyId(277, i, j);
                    if(segmented)
                        drawBarSegments(axis, rectangle, barId, highlight);
                    else
                        new BoundedDrawObject(displayList, barId, rectangle, highlight, null);
                    // The tracker records the bar's rectangle together with its raw value, and
                    // only for values that are ok.
                    if(barTracker != null)
                    {
                        DataValue dataValue = getDataValue(i, j, DataItem.DATA);
                        if(dataValue.ok)
                        {
                            double value = dataValue.value;
                            barTracker.add(i, j, value, rectangle);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a bar as a front face plus up to two extruded faces. The caller's rectangle is shifted
     * in place by the front offset, so the caller sees the moved rectangle afterwards.
     */
    private void drawBar3D(int i, int j, Rectangle rectangle, ShapeRenderer renderer)
    {
        Point back = backOffsets[i];
        Point front = frontOffsets[i];
        rectangle.x -= front.x;
        rectangle.y -= front.y;
        // A depth angle of exactly 90 shows no side face. Above 90 the side is on the left edge,
        // below 90 on the right, extruded by front minus back.
        if(depthAngle != 90)
        {
            int edgeX;
            if(depthAngle > 90)
                edgeX = rectangle.x;
            else
                edgeX = rectangle.x + rectangle.width;
            Polygon polygon = new Polygon();
            polygon.addPoint(edgeX, rectangle.y);
            polygon.addPoint(edgeX, rectangle.y + rectangle.height);
            polygon.addPoint(edgeX + (front.x - back.x), (rectangle.y + rectangle.height) - back.y + front.y);
            polygon.addPoint(edgeX + (front.x - back.x), (rectangle.y - back.y) + front.y);
            polygon.addPoint(edgeX, rectangle.y);
            double d = 0.59999999999999998D;
            if(!shading)
                d = 1.0D;
            PropertyId sideId = new PropertyId(312, i, j);
            new PolygonRenderer(displayList, sideId, polygon, renderer, d);
        }
        // The face along the rectangle's greatest-y edge is drawn unless the depth angle is 0 or
        // 180, where it would have no height.
        if(depthAngle != 0 && depthAngle != 180)
        {
            Polygon polygon1 = new Polygon();
            polygon1.addPoint(rectangle.x, rectangle.y + rectangle.height);
            polygon1.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            polygon1.addPoint(rectangle.x + rectangle.width + (front.x - back.x), (rectangle.y + rectangle.height - back.y) + front.y);
            polygon1.addPoint((rectangle.x - back.x) + front.x, (rectangle.y + rectangle.height) - back.y + front.y);
            polygon1.addPoint(rectangle.x, rectangle.y + rectangle.height);
            double d1 = 0.80000000000000004D;
            if(!shading)
                d1 = 1.0D;
            PropertyId topId = new PropertyId(313, i, j);
            new PolygonRenderer(displayList, topId, polygon1, renderer, d1);
        }
        PropertyId barId = new PropertyId(277, i, j);
        // With shading the front is drawn as a polygon at factor 1, so it goes through the same
        // path as the other faces; without shading it is a plain bounded rectangle.
        if(shading)
        {
            double d2 = 1.0D;
            Polygon polygon2 = new Polygon();
            polygon2.addPoint(rectangle.x, rectangle.y);
            polygon2.addPoint(rectangle.x + rectangle.width, rectangle.y);
            polygon2.addPoint(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
            polygon2.addPoint(rectangle.x, rectangle.y + rectangle.height);
            polygon2.addPoint(rectangle.x, rectangle.y);
            new PolygonRenderer(displayList, barId, polygon2, renderer, d2);
        } else
        {
            new BoundedDrawObject(displayList, barId, rectangle, renderer, null);
        }
    }

    /**
     * Draws one line segment as a ribbon: a band of the line's thickness, one face pushed back
     * through the depth, and end caps where the line starts or stops.
     */
    private void drawLine3D(int i, int j, ColumnCursor groups)
    {
        double shade = 1.0D;
        int pixel = valuePixels[i][j];
        int firstGroup = groups.first();
        int lastGroup = groups.last();
        int prevGroup = groups.previousBefore(j);
        int nextGroup = groups.nextAfter(j);
        // The groups two steps away tell whether the neighbouring segment is missing, which
        // decides whether an end cap is needed at the far end.
        int secondNext = groups.nextAfter(nextGroup);
        int secondPrev = groups.previousBefore(prevGroup);
        boolean steep = depthAngle > 90;
        boolean ascending = firstGroup <= lastGroup;
        Preconditions.check(firstGroup >= 0 && lastGroup >= 0 && j >= 0 && j < groupCount);
        // Unlike areas, a line segment needs both of its ends visible, so a hidden point breaks
        // the ribbon.
        if(ascending)
        {
            if(nextGroup == -1)
                return;
            if(!pointVisible[i][j] || !pointVisible[i][nextGroup])
                return;
        } else
        {
            if(prevGroup == -1)
                return;
            if(!pointVisible[i][j] || !pointVisible[i][prevGroup])
                return;
        }
        if(depthRadius <= 0)
            throw new ChartException("Can't draw 2.5D lines without positive DepthRadius");
        if(frame == null)
            throw new ChartException("Can't draw 2.5D lines without m_Frame");
        Rectangle rectangle = frame.getBounds();
        if(rectangle == null)
        {
            throw new ChartException("Can't draw 2.5D lines when m_Frame has no bounding rect");
        } else
        {
            // The band thickness is a twelfth of the frame's height (width when horizontal) times
            // the line depth percent; e.g. height 240 at 50 percent gives 10 pixels.
            int thickness = (int)((horizontal ? (double)rectangle.width / 12D : (double)rectangle.height / 12D) * (double)lineDepthPercent / 100D);
            NumericAxis axis = getValueAxis(i, (DataItem)null);
            int zeroPixel = (int)axis.toPixel(0.0D);
            boolean inverted = axis.isInverted();
            ShapeRenderer renderer = getElement(i, j);
            ShapeRenderer highlight = getHighlightRenderer(i, j);
            if(highlight == null)
                highlight = renderer;
            boolean aboveZero = inverted ? pixel > zeroPixel : pixel < zeroPixel;
            Point front;
            int depthX;
            int depthY;
            if(hasDepth())
            {
                Point back = backOffsets[i];
                front = frontOffsets[i];
                depthX = front.x - back.x;
                depthY = front.y - back.y;
            } else
            {
                front = new Point();
                depthX = 0;
                depthY = 0;
            }
            Polygon polygon = new Polygon();
            Point point = getPointLocation(i, j);
            int x1 = point.x - front.x;
            int y1 = point.y - front.y;
            polygon.addPoint(x1, y1);
            Point otherPoint;
            if(ascending)
                otherPoint = getPointLocation(i, nextGroup);
            else
                otherPoint = getPointLocation(i, prevGroup);
            int x2 = otherPoint.x - front.x;
            int y2 = otherPoint.y - front.y;
            polygon.addPoint(x2, y2);
            // The segment's screen slope in degrees is compared with the depth angle to tell
            // whether the band's lower edge or its upper edge is turned toward the viewer.
            double angle = Math.atan2(y2 - y1, x2 - x1) * 57.29577951308232D;
            boolean bottomVisible;
            if(depthAngle <= 90)
            {
                if(horizontal)
                    bottomVisible = angle < (double)(depthAngle - 180);
                else
                    bottomVisible = angle > (double)depthAngle;
            } else
            {
                bottomVisible = angle + 180D < (double)depthAngle;
            }
            int edgeX2;
            int edgeY2;
            int edgeX1;
            int edgeY1;
            // The band's second edge is offset by the thickness toward smaller x (horizontal) or
            // smaller y (vertical).
            if(horizontal)
            {
                edgeX2 = x2 - thickness;
                edgeY2 = y2;
                edgeX1 = x1 - thickness;
                edgeY1 = y1;
            } else
            {
                edgeX2 = x2;
                edgeY2 = y2 - thickness;
                edgeX1 = x1;
                edgeY1 = y1 - thickness;
            }
            polygon.addPoint(edgeX2, edgeY2);
            polygon.addPoint(edgeX1, edgeY1);
            polygon.addPoint(x1, y1);
            Polygon depthFace;
            // Only one long face is extruded: the offset edge when bottomVisible holds, else the
            // value edge.
            if(bottomVisible)
            {
                depthFace = new Polygon();
                depthFace.addPoint(edgeX2, edgeY2);
                depthFace.addPoint(edgeX1, edgeY1);
                depthFace.addPoint(edgeX1 + depthX, edgeY1 + depthY);
                depthFace.addPoint(edgeX2 + depthX, edgeY2 + depthY);
                depthFace.addPoint(edgeX2, edgeY2);
            } else
            {
                depthFace = new Polygon();
                depthFace.addPoint(x1, y1);
                depthFace.addPoint(x2, y2);
                depthFace.addPoint(x2 + depthX, y2 + depthY);
                depthFace.addPoint(x1 + depthX, y1 + depthY);
                depthFace.addPoint(x1, y1);
            }
            if(shading)
                if(horizontal)
                    shade = 0.59999999999999998D;
                else
                if(bottomVisible)
                    shade = 0.40000000000000002D;
                else
                    shade = 0.80000000000000004D;
            new PolygonRenderer(displayList, new PropertyId(318, i, j), depthFace, highlight, shade);
            if(shading)
                shade = 1.0D;
            new PolygonRenderer(displayList, new PropertyId(258, i, j), polygon, highlight, shade);
            boolean atStart = steep || horizontal;
            boolean drawEnd;
            // An end cap is drawn at the ribbon's start or end, or where the neighbouring point is
            // hidden so the ribbon stops there. Example: ascending, not steep, groups 0 to 4 with
            // j 2 and group 4 hidden gives secondNext 4, so the segment from 2 to 3 gets a cap at
            // 3.
            if(ascending)
                if(atStart)
                    drawEnd = j == firstGroup || prevGroup != -1 && !pointVisible[i][prevGroup];
                else
                    drawEnd = nextGroup == lastGroup || secondNext != -1 && !pointVisible[i][secondNext];
            else
            if(atStart)
                drawEnd = j == lastGroup || nextGroup != -1 && !pointVisible[i][nextGroup];
            else
                drawEnd = prevGroup == firstGroup || secondPrev != -1 && !pointVisible[i][secondPrev];
            if(drawEnd)
            {
                Polygon endFace = new Polygon();
                if(atStart)
                {
                    endFace.addPoint(x1, y1);
                    endFace.addPoint(edgeX1, edgeY1);
                    endFace.addPoint(edgeX1 + depthX, edgeY1 + depthY);
                    endFace.addPoint(x1 + depthX, y1 + depthY);
                    endFace.addPoint(x1, y1);
                } else
                {
                    endFace.addPoint(x2, y2);
                    endFace.addPoint(edgeX2, edgeY2);
                    endFace.addPoint(edgeX2 + depthX, edgeY2 + depthY);
                    endFace.addPoint(x2 + depthX, y2 + depthY);
                    endFace.addPoint(x2, y2);
                }
                if(shading)
                    shade = horizontal ? 0.80000000000000004D : 0.59999999999999998D;
                new PolygonRenderer(displayList, new PropertyId(317, i, j), endFace, highlight, shade);
            }
            return;
        }
    }

    /**
     * Screen point of a series value: valuePixels gives the value coordinate and groupPixels the
     * category one. Start-aligned bars in a shifted combo move it to the middle of the bar, e.g.
     * 300 plus half of 20 gives 310.
     */
    protected Point getPointLocation(int i, int j)
    {
        int position;
        if(!groupsShifted && pointsAtGroupStart)
            position = groupPixels[i][j];
        else
        if(chartType.isBarStartAligned())
            position = groupPixels[i][j] + barWidth / 2;
        else
            position = groupPixels[i][j];
        Point point;
        // Horizontal charts swap the roles: values run along x and categories along y.
        if(horizontal)
            point = new Point(valuePixels[i][j], position);
        else
            point = new Point(position, valuePixels[i][j]);
        return point;
    }

    /**
     * Screen point for a series at category position d and value d1; it lies mid-bar and on the
     * front face when there is depth, which the curve-fit line uses.
     */
    protected Point getLinePoint(int i, double d, double d1)
        throws ChartException
    {
        int first = allSeries().first();
        AxisRenderer categoryAxis = (AxisRenderer)this.categoryAxis;
        AxisRenderer valueAxis = (AxisRenderer)getValueAxis(i, (DataItem)null);
        // The series index is counted from the first series the layout visits, so the first series
        // is 0 on the category axis.
        int x = (int)categoryAxis.toGroupPixel(i - first, d) + barWidth / 2;
        int y = (int)valueAxis.toPixel(d1);
        if(hasDepth())
        {
            Point point = frontOffsets[i];
            x -= point.x;
            y -= point.y;
        }
        if(horizontal)
            return new Point(y, x);
        else
            return new Point(x, y);
    }

    public boolean isBottomStackedArea(int i, int j)
    {
        return isVisibleStackedArea(i, j, false);
    }

    public boolean isTopStackedArea(int i, int j)
    {
        return isVisibleStackedArea(i, j, true);
    }

    /**
     * Walks the series from one end of the order and stops at the first series index on the far
     * side of i, by the index comparison; any area series on i's axis that is visible at group j
     * and is passed before stopping makes the answer false.
     */
    public boolean isVisibleStackedArea(int i, int j, boolean top)
    {
        int axisAssignment = getAxisAssignment(i);
        boolean reverse = top ? false : true;
        boolean visible = true;
        for(AxisLayout series = seriesInOrder(reverse); visible && series.hasNext();)
        {
            int s = series.next();
            boolean reached = reverse ? s >= i : s <= i;
            if(reached)
                break;
            if(seriesTypes[s] == 3 && getAxisAssignment(s) == axisAssignment && pointVisible[s][j])
                visible = false;
        }

        return visible;
    }

    /**
     * The label array is ignored and the given string is returned unchanged.
     */
    protected String resolveLabel(String as[], String s)
    {
        return s;
    }

    /**
     * Depth needs both a positive depth radius and a chart type that supports it.
     */
    protected boolean hasDepth()
    {
        return depthRadius > 0 && chartType.hasDepth();
    }

    /**
     * Bars and areas start from zero when the chart asks for it or the axis is linear and spans
     * zero; e.g. a linear axis from -50 to 100 uses zero, a log axis never does here.
     */
    protected boolean usesZeroBaseline(NumericAxis axis)
    {
        boolean zeroBased = zeroBaseline;
        if(!zeroBased)
            zeroBased = axis.spansZero() && !axis.isLogScale();
        return zeroBased;
    }


    /**
     * The visible series, first to last, and in drawing order (first to last when forward, as
     * AxisLayout takes its direction).
     */
    protected AxisLayout allSeries()
    {
        // Each call builds a new AxisLayout, so nested or successive walks never share a cursor
        // position.
        return new AxisLayout(chart, dataSource, true);
    }

    protected AxisLayout seriesInOrder(boolean forward)
    {
        return new AxisLayout(chart, dataSource, forward);
    }

    /**
     * The renderer of the selected element's point, outlined; null for the other points.
     */
    protected ShapeRenderer getHighlightRenderer(int series, int group)
    {
        ChartElement selected = chart.getSelectedElement();
        // Only the selected element gets a new outlined ShapeStyle on each call; all other points
        // get null, and callers fall back to the element renderer.
        PropertyId id = createSeriesIndex(series, group);
        if (selected == null || !selected.matchesKey(id))
            return null;
        return new ShapeStyle(chart, id, true);
    }

    protected int getSamplingInterval()
    {
        return chart.getSamplingInterval();
    }

    /**
     * The series and group are not used, so every value text shares the chart's one value format.
     */
    protected String formatValueText(double value, int series, int group)
    {
        return ValueFormatter.format(chart, chart.getValueFormat(), value, chart.getValueFormatOptions());
    }

    /**
     * Whether bars are drawn together with lines or areas.
     */
    protected boolean isComboWithBar()
    {
        // Every series that is not of type 1 counts as another riser type; e.g. types 1 and 2 give
        // true, only type 1 gives false, and no series at all gives false.
        boolean bars = false;
        boolean others = false;
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            if (seriesTypes[s] == 1)
                bars = true;
            else
                others = true;
        }
        return bars && others;
    }

    /**
     * Works out the value pixels (populateDataArrays) and the group pixels: each series' riser in
     * its group's slot of the category axis; side by side bars share the riser width.
     */
    protected void positionGroups()
    {
        populateDataArrays();
        groupPixels = new int[seriesCount][groupCount];
        // For a numeric category axis, or one that is not an AxisRenderer, the group pixels stay
        // all zero and barWidth is not set here.
        if (!(categoryAxis instanceof AxisRenderer) || categoryAxis.isNumeric())
            return;
        AxisRenderer axis = (AxisRenderer) categoryAxis;
        int riser = axis.getRiserPixels();
        int barCount = 0;
        int[] rank = new int[seriesCount];
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            if (seriesTypes[s] == 1)
                rank[s] = barCount++;
        }
        // Only an unstacked chart with more than one bar series splits the riser; stacked bars use
        // the full riser width.
        boolean sideBySide = unstacked && barCount > 1;
        barWidth = sideBySide ? riser / barCount : riser;
        boolean startAligned = chartType.isBarStartAligned();
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            for (ColumnCursor groups = new ColumnCursor(chart, dataSource, true); groups.hasNext();)
            {
                int g = groups.next();
                int pixel = (int) axis.toGroupPixel(s, g);
                if (sideBySide && seriesTypes[s] == 1)
                {
                    int start = startAligned ? pixel : pixel - riser / 2;
                    // Worked example: riser 60, three bar series and group pixel 300 give width
                    // 20. Centred, the slot starts at 270, so the bars sit at 280, 300 and 320;
                    // start-aligned, they start at 300, 320 and 340.
                    pixel = start + rank[s] * barWidth + (startAligned ? 0 : barWidth / 2);
                }
                groupPixels[s][g] = pixel;
            }
        }
    }

    /**
     * As positionGroups; the line and area points then move to the centres of the bars.
     */
    protected void positionComboGroups()
    {
        positionGroups();
        // groupsShifted makes getPointLocation add half a bar width to line and area points when
        // bars are start-aligned.
        groupsShifted = true;
    }

    /**
     * The series the riser of series at group stands on: the last series before it of the same
     * riser type on the same axis whose visible value lies on the same side of zero; -2 for none.
     */
    protected int findStackBase(int series, int group, NumericAxis axis, boolean aboveZero)
    {
        int zeroPixel = (int) axis.toPixel(0.0D);
        int base = -2;
        // Series are walked in layout order up to this series; each matching earlier series
        // replaces base, so the nearest one before it wins.
        for (AxisLayout layout = allSeries(); layout.hasNext();)
        {
            int s = layout.next();
            if (s == series)
                break;
            if (seriesTypes[s] != seriesTypes[series] || getAxisAssignment(s) != getAxisAssignment(series)
                    || !pointVisible[s][group])
                continue;
            int pixel = valuePixels[s][group];
            boolean above = axis.isInverted() ? pixel > zeroPixel : pixel < zeroPixel;
            if (above == aboveZero)
                base = s;
        }
        return base;
    }

    /**
     * The value a point of a stacked or percent chart is drawn at: its own value added to the
     * values below it in its stack (the series before it of the same riser type on the same axis
     * whose values lie on the same side of zero, as findStackBase takes them); in a percent chart
     * that total as a percent of the group's total over the series of the stack.
     */
    protected double getStackedValue(int series, int group)
    {
        // The series' own value is added to sum before below is cleared, so sum includes it; total
        // adds the absolute values of every ok member of the stack, those after it too.
        double value = getDataValue(series, group, DataItem.DATA).value;
        double sum = 0.0D;
        double total = 0.0D;
        boolean below = true;
        for (AxisLayout layout = allSeries(); layout.hasNext();)
        {
            int s = layout.next();
            if (seriesTypes[s] != seriesTypes[series] || getAxisAssignment(s) != getAxisAssignment(series))
                continue;
            DataValue other = getDataValue(s, group, DataItem.DATA);
            if (!other.ok)
                continue;
            total += Math.abs(other.value);
            // Only values on the same side of zero join the sum, with zero counting as
            // non-negative. Example: A 10, B -5, C 20 in order gives C a sum of 30 and a total of
            // 35, or about 85.7 in percent mode.
            if (below && (other.value < 0.0D) == (value < 0.0D))
                sum += other.value;
            if (s == series)
                below = false;
        }
        if (chartType.isSideModeThree())
            return total == 0.0D ? 0.0D : sum * 100.0D / total;
        return sum;
    }

    /**
     * Draws the lines: flat, each line series as segments between its neighbouring visible points;
     * otherwise as 2.5D ribbons in the order of the value axes (drawOrdered).
     */
    protected void drawLines(boolean flat)
    {
        // Non-flat lines are the depth ribbons, drawn per axis through drawOrdered.
        if (!flat)
        {
            drawOrdered();
            return;
        }
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            if (seriesTypes[s] != 2)
                continue;
            // One renderer, that of group 0, styles every segment of a flat line.
            ShapeRenderer renderer = getElement(s, 0);
            ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
            int previous = -1;
            while (groups.hasNext())
            {
                int g = groups.next();
                // A hidden point resets previous, so the line breaks there instead of bridging the
                // gap.
                if (!pointVisible[s][g])
                {
                    previous = -1;
                    continue;
                }
                if (previous != -1)
                {
                    Point from = getPointLocation(s, previous);
                    Point to = getPointLocation(s, g);
                    new ArrowLine(displayList, new PropertyId(258, s, g), from.x, from.y, to.x, to.y, renderer, plotBounds, 0);
                }
                previous = g;
            }
        }
    }

    /**
     * The markers of the line series; a chart without depth draws its lines flat first. With
     * depth the ribbons carry the markers (finishLineSeries).
     */
    protected void drawLineMarkers()
    {
        // With depth, markers come from finishLineSeries after each ribbon, so this method adds
        // nothing.
        if (hasDepth())
            return;
        drawLines(true);
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            if (seriesTypes[s] == 2)
                drawSeriesMarkers(s, new Point());
        }
    }

    /**
     * Ends a line series drawn as a ribbon: its markers at the front of its depth.
     */
    protected void finishLineSeries(int series)
    {
        // Called from drawBarsForValue only when there is a depth radius, so the markers sit on
        // the ribbon's front face.
        drawSeriesMarkers(series, hasDepth() ? frontOffsets[series] : new Point());
    }

    private void drawSeriesMarkers(int series, Point front)
    {
        for (ColumnCursor groups = new ColumnCursor(chart, dataSource, true); groups.hasNext();)
        {
            int g = groups.next();
            if (!pointVisible[series][g])
                continue;
            Point p = getPointLocation(series, g);
            // Markers are moved by minus the front offset, like the faces, so they line up with
            // the front of the series.
            p.translate(-front.x, -front.y);
            int size = getMarkerSize(series, g);
            new MarkerRenderer(displayList, new PropertyId(256, series, g), chart.getMarkerShape(chart.getPropertyId(series, g)), p,
                    size, size, getElement(series, g), plotBounds, false);
        }
    }

    /**
     * Curve fits over the series of that riser type (drawSeriesOverlay).
     */
    protected void drawOverlays(int riserType)
    {
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            if (seriesTypes[s] == riserType)
                drawSeriesOverlay(s, riserType);
        }
    }

    /**
     * The least-squares line through the visible values of the series over its groups, drawn from
     * the first to the last group.
     */
    protected void drawSeriesOverlay(int series, int riserType)
    {
        // Only series of the given type with a category AxisRenderer get a fit line.
        if (seriesTypes[series] != riserType || !(categoryAxis instanceof AxisRenderer))
            return;
        // A least-squares fit with the group index as x and the raw data value as y; stacked
        // totals are not used.
        double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        int first = groups.first();
        int last = groups.last();
        while (groups.hasNext())
        {
            int g = groups.next();
            if (!pointVisible[series][g])
                continue;
            double y = getDataValue(series, g, DataItem.DATA).value;
            n++;
            sx += g;
            sy += y;
            sxx += (double) g * g;
            sxy += g * y;
        }
        double d = n * sxx - sx * sx;
        // At least two visible points at different groups are needed, or the fit's denominator is
        // zero. Example: groups 0, 1, 2 with values 2, 4, 6 give n 3, d 6, slope 2 and intercept
        // 2.
        if (n < 2 || d == 0.0D)
            return;
        double slope = (n * sxy - sx * sy) / d;
        double intercept = (sy - slope * sx) / n;
        // The line is evaluated at the cursor's first and last groups, so it spans the whole
        // category range even when the end points are hidden.
        Point from = getLinePoint(series, first, intercept + slope * first);
        Point to = getLinePoint(series, last, intercept + slope * last);
        new ArrowLine(displayList, new PropertyId(ChartElementIds.CurveFitLineRiserId, series, 0), from.x, from.y, to.x, to.y,
                getElement(series, 0), plotBounds, 0);
    }

    /**
     * The value labels: each visible point's text above its point (below for a value under the
     * riser's base on a vertical chart, beside it on a horizontal one).
     */
    protected void addValueText()
    {
        // Tips alone produce texts but no labels here, and valueTexts exists only when one of the
        // flags was set during populateDataArrays.
        if (!showValueLabels || valueTexts == null)
            return;
        PropertyId textId = new PropertyId(ChartElementIds.DataTextId);
        // One formatter and one fill are built from the data text settings and shared by every
        // label.
        LabelFormatter formatter = new LabelFormatter(chart.getFontCache(), chart.getFontName(textId),
                chart.getFontStyle(textId), chart.isFontSizeAbsolute(textId), chart.getFontSize(textId),
                chart.getFontSizeVC(textId), chart.getTextRotation(textId), chart.getTextJustHoriz(textId),
                chart.getTextJustVert(textId), false, false, chart.getTextWrap(textId));
        FillStyle fill = new FillStyle(chart, textId);
        for (AxisLayout series = allSeries(); series.hasNext();)
        {
            int s = series.next();
            for (ColumnCursor groups = new ColumnCursor(chart, dataSource, true); groups.hasNext();)
            {
                int g = groups.next();
                if (!pointVisible[s][g] || valueTexts[s][g] == null)
                    continue;
                Point p = getPointLocation(s, g);
                // Horizontal charts put the label to the right of the point, centred on it
                // vertically; vertical charts put it above the point, centred on it horizontally.
                Rectangle bounds = horizontal
                        ? new Rectangle(p.x, p.y - VALUE_LABEL_SIZE.height / 2, VALUE_LABEL_SIZE.width, VALUE_LABEL_SIZE.height)
                        : new Rectangle(p.x - VALUE_LABEL_SIZE.width / 2, p.y - VALUE_LABEL_SIZE.height, VALUE_LABEL_SIZE.width,
                                VALUE_LABEL_SIZE.height);
                new LabelElement(displayList, new PropertyId(ChartElementIds.DataTextId, s, g), valueTexts[s][g], bounds,
                        formatter, fill, false);
            }
        }
    }

    /**
     * Side by side charts draw the reference line of each value axis that has one (the value the
     * risers start from) across the frame.
     */
    protected void finishUnstackedLayout()
    {
        NumericAxis[] axes = { yAxis, valueAxis2 };
        for (int i = 0; i < axes.length; i++)
        {
            NumericAxis axis = axes[i];
            // An axis that is absent or has no reference line is skipped, and so is every axis
            // when there are no plot bounds.
            if (axis == null || plotBounds == null || !chart.hasReferenceLine(axis.getPropertyId()))
                continue;
            double value = chart.getReferenceValue(axis.getPropertyId());
            // A log axis cannot place a reference at or below zero.
            if (axis.isLogScale() && value <= 0.0D)
                continue;
            // A reference above the axis scale is drawn at the scale's pixel.
            int pixel = (int) axis.toPixel(Math.min(value, axis.getScale()));
            PropertyId lineId = axis.getAxis().getZeroLineId();
            ShapeRenderer style = new FillStyle(chart, lineId);
            // The line crosses the whole plot: vertical for horizontal charts, horizontal for
            // vertical ones, styled with the axis's zero-line settings.
            if (horizontal)
                new ArrowLine(displayList, lineId, pixel, plotBounds.y, pixel, plotBounds.y + plotBounds.height, style, null, 0);
            else
                new ArrowLine(displayList, lineId, plotBounds.x, pixel, plotBounds.x + plotBounds.width, pixel, style, null, 0);
        }
    }

    public static final double UNSHADED = 1D;
    public static final double SHADING_FRONT = 1D;
    /**
     * Named shading factors with the same values as the literals used by the depth drawing code.
     */
    public static final double SHADING_TOP = 0.80000000000000004D;
    public static final double SHADING_SIDE = 0.59999999999999998D;
    public static final double SHADING_BOTTOM = 0.40000000000000002D;
    public static final boolean DRAW_NEG_SERIES = true;
    public static final boolean DRAW_POS_SERIES = false;
    /**
     * Set by copyParams from the chart; when true, usesZeroBaseline always starts risers at zero.
     */
    boolean zeroBaseline;
    /**
     * True for bipolar chart types; each value axis is then drawn in its own pass.
     */
    boolean splitDualY;
    boolean dualY;
    /**
     * True only without a depth radius; drawFloatingBar also needs more than one axis step before
     * it segments a bar.
     */
    boolean segmentedBars;
    /**
     * Created by copyParams when the chart's tracking mode is nonzero; flat bars add their
     * rectangles to it.
     */
    BarRegionTracker barTracker;
    /**
     * Percent applied to a twelfth of the frame size to get the line ribbon thickness.
     */
    int lineDepthPercent;
    /**
     * Screen offsets of each series' back and front depth faces, indexed by series number and
     * filled only when the chart has depth.
     */
    Point backOffsets[];
    Point frontOffsets[];
    /**
     * Read from the chart at the start of calc; overlays are drawn only when this is set and
     * overlaysSuppressed is not.
     */
    boolean overlaysEnabled;
    /**
     * Written by area and bar drawing for the series being drawn; the latest value carries over to
     * the next series.
     */
    boolean referenceLineOn;
    int referencePixel;
    /**
     * The divisor that drawLine3D uses as a literal for the ribbon thickness.
     */
    public static final double DEPTH_FACTOR = 12D;
}
