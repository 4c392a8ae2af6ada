package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Shared base of the 2D charts drawn against a category axis and value axes (bar, line, area,
 * scatter, high-low, histogram, pareto, spectral, radar and polar): it keeps the visible series
 * and groups, which points have a value, the axes createAxes builds, and draws the value labels.
 */
public abstract class JChart_2D_Standard extends JChart_2D
{
    /**
     * The size of the box a value label is laid out in, in virtual units.
     */
    static final Dimension VALUE_LABEL_SIZE = new Dimension(5000, 1600);

    /**
     * The category (ordinal) axis and the first value axis; createAxes builds them.
     */
    NumericAxis categoryAxis;

    NumericAxis yAxis;

    /**
     * The second value axis of a dual chart (createTertiarySeries); null otherwise.
     */
    NumericAxis valueAxis2;

    /**
     * The series and groups the viewable window shows.
     */
    int visibleSeries;

    int visibleGroups;

    /**
     * The number of groups in the data.
     */
    int groupCount;

    /**
     * Per series and group: whether the point has a value to draw.
     */
    boolean[][] pointVisible;

    /**
     * Per series and group: the point's position, and its label text where data text is shown.
     */
    int[][] pointX;

    int[][] pointY;

    String[][] pointLabels;

    /**
     * The orientation code the axis ranges are worked out for.
     */
    int scaleOptions;

    /**
     * Whether the points show their values as text.
     */
    boolean showDataLabels;

    /**
     * Whether markers keep a square shape on the device.
     */
    boolean keepAspectRatio;

    /**
     * Whether the value axes run across the frame (a horizontal type not transposed, or the other
     * way round), and the depth of the frame in percent where the series stand on depth planes (0
     * flat).
     */
    boolean horizontal;

    int depthRadius;

    /**
     * The points per series (the visible groups) and the width of a bar in pixels (the category
     * axis's riser width once the axes are laid out).
     */
    int pointCount;

    int barWidth;

    /**
     * Whether the series stand side by side rather than stacked, the depth angle of the frame in
     * degrees, and whether the faces of risers with depth are shaded.
     */
    boolean unstacked;

    int depthAngle;

    boolean shading;

    /**
     * The frame's rectangle, to which the risers are clipped.
     */
    Rectangle plotBounds;

    /**
     * Per series and group: the pixel of the value along the value axis, the pixel of the group
     * along the category axis (the riser's start edge where the type aligns risers by their start),
     * and the value's text where values are shown as labels or tips.
     */
    int[][] valuePixels;

    int[][] groupPixels;

    String[][] valueTexts;

    /**
     * Whether value labels and value tips are shown.
     */
    boolean showValueLabels;

    boolean showValueTips;

    /**
     * Curve fits are not drawn in plain mode.
     */
    boolean overlaysSuppressed;

    /**
     * The visible series in their drawing order.
     */
    int orderedSeriesCount;

    /**
     * Whether a line point sits on its group's pixel rather than on the centre of the riser slot,
     * and whether the groups were moved off it (a combination with bars).
     */
    boolean pointsAtGroupStart;

    boolean groupsShifted;

    /**
     * Builds and draws the axes; the frame is laid out by then. A chart whose data has X values
     * (or a histogram, which bins its values along X) gets a numeric X axis (createPrimarySeries),
     * the others a category axis (createAuxSeries); every chart gets the first value axis
     * (createSecondarySeries) and a dual chart the second (createTertiarySeries), which a bipolar
     * chart stacks under the first, each taking half. The value axes run up the frame unless the
     * chart is horizontal, the X or category axis across it; transposing swaps them. The charts
     * that draw axes of their own override it, the radial ones override the hooks.
     */
    protected void createAxes()
    {
        boolean valueVertical = chartType.isHorizontal() == chart.isTransposed();
        if (hasXAxis())
            createPrimarySeries(!valueVertical, !chart.isInverted(AxisType.X_AXIS.getAxisId()));
        else
            createAuxSeries(OrdinalAxis.LEFT, !valueVertical, !chart.isInverted(AxisType.O1_AXIS.getAxisId()));
        boolean bipolar = chartType.isBipolar();
        createSecondarySeries(valueVertical, !chart.isInverted(AxisType.Y1_AXIS.getAxisId()), bipolar ? 50 : 0,
                bipolar ? 50 : 100);
        if (chartType.isDual())
            createTertiarySeries(valueVertical, !chart.isInverted(AxisType.Y2_AXIS.getAxisId()), 0, bipolar ? 50 : 100);
        drawAxes();
    }

    /**
     * Works out the scales of the axes createAxes built and draws them.
     */
    protected void drawAxes()
    {
        drawAxis(categoryAxis);
        drawAxis(yAxis);
        drawAxis(valueAxis2);
    }

    /**
     * Whether the chart plots against a numeric X axis: its data format holds an X item, or it is
     * a histogram.
     */
    protected boolean hasXAxis()
    {
        if (chartType.isHist())
            return true;
        DataFormat format = dataSource.getDataFormat();
        for (int i = 0; i < format.getItemCount(); i++)
        {
            if (format.getItem(i).getAxis() == AxisType.X_INDEX)
                return true;
        }
        return false;
    }

    protected static void drawAxis(NumericAxis axis)
    {
        if (axis != null)
            axis.draw();
    }

    /**
     * The category axis over the groups; index is the ordinal slot type (OrdinalAxis). ascending
     * is the chart's descending setting of the axis negated, as the axes keep it.
     */
    protected void createAuxSeries(int index, boolean vertical, boolean ascending)
    {
        categoryAxis = new AxisRenderer(chart, dataSource, AxisType.O1_AXIS, index, vertical, ascending);
    }

    /**
     * The numeric X axis, scaled to the X values.
     */
    protected void createPrimarySeries(boolean vertical, boolean ascending)
    {
        DataRange range = getDataRange(AxisType.X_INDEX, scaleOptions, false, null);
        categoryAxis = new AxisRenderer(chart, dataSource, AxisType.X_AXIS, range, vertical, ascending, 0, 100);
    }

    /**
     * The first and the second value axis, scaled to the values of the series assigned to them
     * (each group's sum when the chart stacks), over start..end percent of the frame.
     */
    protected void createSecondarySeries(boolean vertical, boolean ascending, int start, int end)
    {
        DataRange range = getDataRange(AxisType.Y1_INDEX, scaleOptions, chart.isStacked(), null);
        yAxis = new AxisRenderer(chart, dataSource, AxisType.Y1_AXIS, range, vertical, ascending, start, end);
    }

    protected void createTertiarySeries(boolean vertical, boolean ascending, int start, int end)
    {
        DataRange range = getDataRange(AxisType.Y2_INDEX, scaleOptions, chart.isStacked(), null);
        valueAxis2 = new AxisRenderer(chart, dataSource, AxisType.Y2_AXIS, range, vertical, ascending, start, end);
    }

    public void calc()
    {
        super.calc();
        plotBounds = frameBounds;
        createAxes();
        if (categoryAxis instanceof AxisRenderer && !categoryAxis.isNumeric())
            barWidth = ((AxisRenderer) categoryAxis).getRiserPixels();
    }

    /**
     * Reads the visible series and groups and marks the points that have a value.
     */
    protected void copyParams()
    {
        super.copyParams();
        groupCount = columnCount;
        visibleSeries = new AxisLayout(chart, dataSource, true).size();
        visibleGroups = new ColumnCursor(chart, dataSource, true).size();
        showDataLabels = chart.isDataTextVisible();
        keepAspectRatio = chart.keepsMarkerAspect();
        horizontal = chartType.isHorizontal() != chart.isTransposed();
        depthRadius = depthSeriesCount > 0 ? chart.getDepthPercent() : 0;
        pointCount = visibleGroups;
        unstacked = !sideModeTwo && !chartType.isSideModeThree();
        depthAngle = chart.getDepthAngle();
        shading = chart.getShadingMode() != 0;
        showValueLabels = showDataLabels;
        showValueTips = chart.isDataTipsEnabled();
        overlaysSuppressed = plainMode;
        orderedSeriesCount = visibleSeries;
        pointsAtGroupStart = !chartType.isBarStartAligned();
        groupsShifted = false;
        pointVisible = new boolean[rowCount][groupCount];
        AxisLayout series = new AxisLayout(chart, dataSource, true);
        while (series.hasNext())
        {
            int s = series.next();
            ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
            while (groups.hasNext())
            {
                int g = groups.next();
                if (s < rowCount && g < groupCount)
                    pointVisible[s][g] = getDataValueAt(s, g).ok;
            }
        }
    }

    /**
     * The value drawn for the point.
     */
    protected double getPlotValue(int series, int group)
    {
        return getDataValueAt(series, group).value;
    }

    /**
     * The range of the values drawn against the axis of that index (AxisType), the points' own
     * values or with useSum the running totals of each group's stack over the series. A value
     * axis (Y1..Y5) takes the value items of the series assigned to it; another axis (X, Z) the
     * items of the data format on that axis for every series, or the data values themselves where
     * the format has none (a histogram's X axis). layout names the series to take, null all visible ones. orient is the
     * axis's orientation code, which the range does not depend on.
     */
    protected DataRange getDataRange(int axisIndex, int orient, boolean useSum, AxisLayout layout)
    {
        DataRange range = new DataRange(false);
        AxisLayout series = layout != null ? layout : new AxisLayout(chart, dataSource, true);
        boolean valueAxis = axisIndex >= AxisType.Y1_INDEX && axisIndex <= AxisType.Y5_INDEX;
        DataItem item = DataItem.DATA;
        DataFormat format = dataSource.getDataFormat();
        for (int i = 0; format != null && i < format.getItemCount(); i++)
        {
            DataItem candidate = format.getItem(i);
            if (!candidate.isLabel() && candidate.getAxis() == (valueAxis ? AxisType.Y1_INDEX : axisIndex))
            {
                item = candidate;
                break;
            }
        }
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        if (useSum)
        {
            while (groups.hasNext())
            {
                int g = groups.next();
                double sum = 0.0;
                double negativeSum = 0.0;
                series.reset();
                while (series.hasNext())
                {
                    int s = series.next();
                    DataValue value = getDataValue(s, g, item);
                    if (value.ok && (!valueAxis || getAxisAssignment(s) == axisIndex))
                    {
                        // each running total is an edge of the stack, the values below zero
                        // stacking down apart from the others
                        if (value.value < 0.0)
                            range.include(negativeSum += value.value);
                        else
                            range.include(sum += value.value);
                    }
                }
            }
        }
        else
        {
            series.reset();
            while (series.hasNext())
            {
                int s = series.next();
                if (valueAxis && getAxisAssignment(s) != axisIndex)
                    continue;
                groups.reset();
                while (groups.hasNext())
                {
                    DataValue value = getDataValue(s, groups.next(), item);
                    if (value.ok)
                        range.include(value.value);
                }
            }
        }
        return range;
    }

    /**
     * Draws the value of each visible point as a label in its cell (getCellBounds), with the text
     * formatLabel makes of it.
     */
    public void drawValueLabels()
    {
        PropertyId textId = new PropertyId(ChartElementIds.DataTextId);
        LabelFormatter formatter = new LabelFormatter(chart.getFontCache(), chart.getFontName(textId),
                chart.getFontStyle(textId), chart.isFontSizeAbsolute(textId), chart.getFontSize(textId),
                chart.getFontSizeVC(textId), chart.getTextRotation(textId), chart.getTextJustHoriz(textId),
                chart.getTextJustVert(textId), false, false, chart.getTextWrap(textId));
        FillStyle fill = new FillStyle(chart, textId);
        AxisLayout series = new AxisLayout(chart, dataSource, true);
        while (series.hasNext())
        {
            int s = series.next();
            ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
            while (groups.hasNext())
            {
                int g = groups.next();
                if (s >= rowCount || g >= groupCount || !pointVisible[s][g])
                    continue;
                String value = String.valueOf(getPlotValue(s, g));
                String text = formatLabel(new String[] { value }, value);
                Rectangle bounds = getCellBounds(s, g, VALUE_LABEL_SIZE);
                new LabelElement(displayList, new PropertyId(ChartElementIds.DataTextId, s, g), text, bounds,
                        formatter, fill, false);
            }
        }
    }

    /**
     * The box of the point's value label: a label-sized box centred on the point.
     */
    protected Rectangle getCellBounds(int series, int group, Dimension labelSize)
    {
        Point p = pointAt(series, group);
        return new Rectangle(p.x - labelSize.width / 2, p.y - labelSize.height / 2, labelSize.width,
                labelSize.height);
    }

    /**
     * Where the point is drawn: by default the centre of its cell in a grid over the frame with a
     * column per visible group and a row per visible series, row 0 at the bottom. The charts that
     * place their points otherwise override it.
     */
    protected Point pointAt(int series, int group)
    {
        Rectangle area = frame != null ? frame.getBounds() : chart.getPlotBounds(false);
        int row = new AxisLayout(chart, dataSource, true).indexOf(series);
        int column = new ColumnCursor(chart, dataSource, true).positionOf(group);
        double width = visibleGroups == 0 ? 0.0 : (double) area.width / visibleGroups;
        double height = visibleSeries == 0 ? 0.0 : (double) area.height / visibleSeries;
        double x = area.x + (column + 0.5) * width;
        double y = area.y + area.height - (row + 0.5) * height;
        return new Point((int) x, (int) y);
    }

    /**
     * The label text of a point from its formatted values and the label pattern.
     */
    protected String formatLabel(String[] values, String form)
    {
        return form;
    }

    /**
     * The axes data markers stand on: X1 the category axis, Y1 the first value axis, Y2 the second
     * value axis of a dual chart.
     */
    public NumericAxis getX1Axis()
    {
        return categoryAxis;
    }

    public NumericAxis getY1Axis()
    {
        return yAxis;
    }

    public NumericAxis getY2Axis()
    {
        return valueAxis2;
    }

    /**
     * The text with every occurrence of token replaced (label patterns such as "[X]").
     */
    protected String replaceToken(String text, String token, String replacement)
    {
        if (text == null || token == null || token.length() == 0)
            return text;
        return text.replace(token, replacement == null ? "" : replacement);
    }

    /**
     * Allocates the per-point tables for every series and group; the label texts only where data
     * text is shown.
     */
    protected void allocateArrays()
    {
        pointX = new int[rowCount][groupCount];
        pointY = new int[rowCount][groupCount];
        pointVisible = new boolean[rowCount][groupCount];
        pointLabels = showDataLabels ? new String[rowCount][groupCount] : null;
    }

    /**
     * Places every visible point of every visible series through plotValue, against the series'
     * value axis, with a table of running stack totals per group (a stacked chart's series add up
     * within their group; an unstacked chart's points start from the axis each); a point without a
     * value stays hidden. The point tables are allocated unless a preparing pass already did.
     */
    protected void drawSeries()
    {
        if (pointX == null || pointX.length != rowCount || (rowCount > 0 && pointX[0].length != groupCount))
            allocateArrays();
        AxisValues[] stackTotals = new AxisValues[groupCount];
        AxisLayout series = new AxisLayout(chart, dataSource, true);
        while (series.hasNext())
        {
            int s = series.next();
            NumericAxis axis = getValueAxis(s, null);
            ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
            while (groups.hasNext())
            {
                int g = groups.next();
                if (s >= rowCount || g >= groupCount)
                    continue;
                pointVisible[s][g] = getDataValueAt(s, g).ok;
                if (!pointVisible[s][g])
                    continue;
                if (stackTotals[g] == null || unstacked)
                    stackTotals[g] = new AxisValues();
                plotValue(s, g, axis, getPlotValue(s, g), stackTotals[g]);
                if (pointLabels != null)
                    pointLabels[s][g] = ValueFormatter.format(chart, chart.getValueFormat(), getPlotValue(s, g), chart.getValueFormatOptions());
            }
        }
    }

    /**
     * Stores the position of a point and returns the value it is drawn at; by default the point's
     * cell (pointAt), unstacked. The charts that place points against their axes override it.
     */
    protected double plotValue(int series, int group, NumericAxis axis, double value, AxisValues stackTotals)
    {
        Point p = pointAt(series, group);
        pointX[series][group] = p.x;
        pointY[series][group] = p.y;
        return value;
    }

    /**
     * The value axis a series is drawn against (item names the data item, null the value): the
     * second value axis for a series assigned to it, else the first.
     */
    protected NumericAxis getValueAxis(int series, DataItem item)
    {
        return getAxisAssignment(series) == 1 && valueAxis2 != null ? valueAxis2 : yAxis;
    }

    /**
     * Whether the series' value axis has its base where the axis starts (the centre of a radial
     * chart): the axis is not inverted.
     */
    protected boolean isBaseSeries(int series)
    {
        AxisType axis = getAxisAssignment(series) == 1 ? AxisType.Y2_AXIS : AxisType.Y1_AXIS;
        return !chart.isInverted(axis.getAxisId());
    }

    /**
     * Whether the value lies off the axis scale while off-scale points are not shown.
     */
    protected boolean isOutOfRange(NumericAxis axis, double value)
    {
        return isOffScaleLow(axis, value) || isOffScaleHigh(axis, value);
    }

    /**
     * Draws each visible group's label next to the group's point on the first visible series,
     * above the point or, with below, under it.
     */
    protected void drawWraparoundLabels(boolean below)
    {
        if (pointX == null)
            return;
        PropertyId labelId = new PropertyId(ChartElementIds.O1LabelId);
        LabelFormatter formatter = new LabelFormatter(chart.getFontCache(), chart.getFontName(labelId),
                chart.getFontStyle(labelId), chart.isFontSizeAbsolute(labelId), chart.getFontSize(labelId),
                chart.getFontSizeVC(labelId), chart.getTextRotation(labelId), chart.getTextJustHoriz(labelId),
                chart.getTextJustVert(labelId), false, false, chart.getTextWrap(labelId));
        FillStyle fill = new FillStyle(chart, labelId);
        AxisLayout series = new AxisLayout(chart, dataSource, true);
        if (series.size() == 0)
            return;
        int s = series.first();
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        while (groups.hasNext())
        {
            int g = groups.next();
            if (s >= rowCount || g >= groupCount)
                continue;
            int x = pointX[s][g] - VALUE_LABEL_SIZE.width / 2;
            int y = below ? pointY[s][g] : pointY[s][g] - VALUE_LABEL_SIZE.height;
            new LabelElement(displayList, new PropertyId(ChartElementIds.O1LabelId, s, g), chart.getColumnLabel(g),
                    new Rectangle(x, y, VALUE_LABEL_SIZE.width, VALUE_LABEL_SIZE.height), formatter, fill, false);
        }
    }

    /**
     * A fill of its own for one cell (a spectral cell): the element's settings, filled with the
     * colour of the default element's gradient at the fraction (0 to 1) of the value axis.
     */
    protected ShapeRenderer getShadeFill(PropertyId id, double fraction)
    {
        FillStyle fill = new FillStyle(chart, id);
        fill.setFillColor(new FillStyle(chart, defaultKey).getGradientColor(Math.max(0.0, Math.min(1.0, fraction))));
        return fill;
    }

    /**
     * The marker size of the point's style, as a percent of the base marker.
     */
    public int getMarkerSize(int series, int group)
    {
        return chart.getMarkerSize(chart.getPropertyId(series, group));
    }

    /**
     * The box of the point's label (getCellBounds); with clipped, null where the box leaves the
     * plot frame.
     */
    protected Rectangle getLabelBounds(int series, int group, Dimension labelSize, boolean clipped)
    {
        Rectangle bounds = getCellBounds(series, group, labelSize);
        if (clipped && frameBounds != null && !frameBounds.contains(bounds))
            return null;
        return bounds;
    }

    /**
     * The index of the value axis the series' data item is drawn against (0 the first).
     */
    protected int axisAssignedToSeries(int series, DataItem item)
    {
        return getAxisAssignment(series);
    }

    public void releaseReferences()
    {
        if (categoryAxis != null)
            categoryAxis.release();
        if (yAxis != null)
            yAxis.release();
        if (valueAxis2 != null)
            valueAxis2.release();
        super.releaseReferences();
    }

    /**
     * Whether the value lies below (isOffScaleLow) or above (isOffScaleHigh) the axis's scale
     * while off-scale points are not shown.
     */
    protected boolean isOffScaleLow(NumericAxis axis, double value)
    {
        return !chart.isOffScaleDisplayed() && axis.isBelowRange(value);
    }

    protected boolean isOffScaleHigh(NumericAxis axis, double value)
    {
        return !chart.isOffScaleDisplayed() && axis.isAboveRange(value);
    }

    /**
     * The labels joined with the separator between them; missing labels are left out.
     */
    protected String joinLabels(String[] labels, String separator)
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < labels.length; i++)
        {
            if (labels[i] == null)
                continue;
            if (text.length() > 0)
                text.append(separator);
            text.append(labels[i]);
        }
        return text.toString();
    }
}
