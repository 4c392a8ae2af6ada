package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;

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
     * Builds and draws the axes; the frame is laid out by then. The charts that draw axes of
     * their own override it.
     */
    protected void createAxes()
    {
    }

    public void calc()
    {
        super.calc();
        createAxes();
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
     * The range of the values drawn against the value axis of that index: the points' own values,
     * or with useSum each group's sum over the series. Only series assigned to the axis count;
     * layout names the series to take, null all visible ones. orient is the axis's orientation
     * code, which the range does not depend on.
     */
    protected DataRange getDataRange(int axisIndex, int orient, boolean useSum, AxisLayout layout)
    {
        DataRange range = new DataRange(false);
        AxisLayout series = layout != null ? layout : new AxisLayout(chart, dataSource, true);
        ColumnCursor groups = new ColumnCursor(chart, dataSource, true);
        if (useSum)
        {
            while (groups.hasNext())
            {
                int g = groups.next();
                double sum = 0.0;
                boolean any = false;
                series.reset();
                while (series.hasNext())
                {
                    int s = series.next();
                    DataValue value = getDataValueAt(s, g);
                    if (value.ok && getAxisAssignment(s) == axisIndex)
                    {
                        sum += value.value;
                        any = true;
                    }
                }
                if (any)
                    range.include(sum);
            }
        }
        else
        {
            series.reset();
            while (series.hasNext())
            {
                int s = series.next();
                if (getAxisAssignment(s) != axisIndex)
                    continue;
                groups.reset();
                while (groups.hasNext())
                {
                    DataValue value = getDataValueAt(s, groups.next());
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
     * The axes data markers stand on: X1 the category axis, Y1 the first value axis; these charts
     * have no second value axis.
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
        return null;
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
     * value axis, with one table of running stack totals; a point without a value stays hidden.
     * The point tables are allocated unless a preparing pass already did.
     */
    protected void drawSeries()
    {
        if (pointX == null || pointX.length != rowCount || (rowCount > 0 && pointX[0].length != groupCount))
            allocateArrays();
        AxisValues stackTotals = new AxisValues();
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
                plotValue(s, g, axis, getPlotValue(s, g), stackTotals);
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
     * first value axis.
     */
    protected NumericAxis getValueAxis(int series, DataItem item)
    {
        return yAxis;
    }

    /**
     * Whether the series is the first one drawn, which stacks on the axis itself.
     */
    protected boolean isBaseSeries(int series)
    {
        AxisLayout layout = new AxisLayout(chart, dataSource, true);
        return layout.size() > 0 && layout.first() == series;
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
