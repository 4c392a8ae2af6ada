/*
 * Base for circular two-dimensional charts: it places each data point through radial axes and
 * draws each series as a closed polygon. createFrame installs an Anchor frame. The create*Series
 * hooks build the category (O1), X, Y1 and Y2 axes from the chart's axis flags and data ranges.
 * computePoints walks every series and point and maps each data item through its axis to pixels.
 * It stores the screen coordinates, visibility and optional data labels in the shared pointX,
 * pointY, pointVisible and pointLabels arrays. buildPolygons reads those arrays, so computePoints
 * must run first, and it adds one closed polygon per series to the display list.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public abstract class JChart_2D_Circular extends JChart_2D_Standard
{
    /**
     * The radial axes: the category angle (O1), X, and the value radii Y1 and Y2.
     */
    RadialAxis o1Axis;

    RadialAxis xAxis;

    RadialAxis y1Axis;

    RadialAxis y2Axis;

    protected void computePoints()
    {
        // The layout yields series indices and the cursor yields point indices; both are checked
        // against rowCount and groupCount below.
        AxisLayout layout = new AxisLayout(chart, dataSource, true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        RenderStyle style = chartType.getRenderStyle();
        double value = 0.0;
        style.prepare();
        DataFormat format = dataSource.getDataFormat();
        int itemCount = format.getItemCount();
        Point point = new Point(0, 0);
        double primary = 0.0;
        double secondary = 0.0;
        // One formatted slot per data item; for grouped charts the slots are joined into a single
        // point label.
        String[] labels = new String[itemCount];
        String separator = "";
        boolean grouped = chartType.isGrouped();
        this.showDataLabels = chart.isDataTextVisible();
        // Reallocated on every call and sized rowCount by groupCount, so the layout and cursor
        // indices must stay inside those bounds.
        pointY = new int[rowCount][this.groupCount];
        pointX = new int[rowCount][this.groupCount];
        boolean labelled = this.showDataLabels;
        pointVisible = new boolean[rowCount][this.groupCount];
        if (labelled)
        {
            // Label storage exists only when data text is shown.
            pointLabels = new String[rowCount][this.groupCount];
        }
        if (this.showDataLabels && grouped && grouped)
        {
            // The separator is fetched only for labelled grouped charts; otherwise it stays empty.
            separator = chart.getLabelSeparator();
        }
        while (layout.hasNext())
        {
            int seriesIndex = layout.next();
            Preconditions.check(seriesIndex >= 0 && seriesIndex < rowCount);
            cursor.reset();
            while (cursor.hasNext())
            {
                int pointIndex = cursor.next();
                Preconditions.check(pointIndex >= 0 && pointIndex < this.groupCount);
                // A point starts out visible and is hidden by a bad value, an off-scale value or a
                // failed required item.
                pointVisible[seriesIndex][pointIndex] = true;
                int singleGroup = 0;
                for (int itemIndex = 0; itemIndex < itemCount; itemIndex++)
                {
                    DataItem item = format.getItem(itemIndex);
                    NumericAxis axis = getAxisFor(seriesIndex, item);
                    // Items with no axis are skipped entirely: they get no label and set no
                    // position.
                    if (axis == null)
                    {
                        continue;
                    }
                    try
                    {
                        DataValue dataValue = getDataValue(seriesIndex, pointIndex, item);
                        value = dataValue.value;
                        if (!dataValue.ok)
                        {
                            // This only ever clears visibility; a later good item on the same
                            // point does not restore it.
                            pointVisible[seriesIndex][pointIndex] = dataValue.ok;
                        }
                        if (labelled)
                        {
                            if (grouped)
                            {
                                labels[itemIndex] = ValueFormatter.format(chart, chart.getValueFormat(), value, chart.getValueFormatOptions());
                                pointLabels[seriesIndex][pointIndex] = joinLabels(labels, separator);
                            }
                            else
                            {
                                pointLabels[seriesIndex][pointIndex] = ValueFormatter.format(chart, chart.getValueFormat(), value, chart.getValueFormatOptions());
                            }
                        }
                        // Off-scale values hide the point, but its position is still computed
                        // below.
                        if (isOffScaleLow(axis, value))
                        {
                            pointVisible[seriesIndex][pointIndex] = false;
                        }
                        if (isOffScaleHigh(axis, value))
                        {
                            pointVisible[seriesIndex][pointIndex] = false;
                        }
                    }
                    catch (ChartException ex)
                    {
                        // A failing required item hides the point; a failing optional item is
                        // skipped and leaves an empty slot in a grouped label.
                        if (item.isRequired())
                        {
                            pointVisible[seriesIndex][pointIndex] = false;
                        }
                        else
                        {
                            if (labelled && grouped)
                            {
                                labels[itemIndex] = "";
                                pointLabels[seriesIndex][pointIndex] = joinLabels(labels, separator);
                            }
                            continue;
                        }
                    }
                    // Items on axis index 0 or 1 set primary and items on any other axis set
                    // secondary; computeEndpoint takes secondary first.
                    if (!item.isLabel())
                    {
                        if (item.getAxis() == 0 || item.getAxis() == 1)
                        {
                            primary = axis.toPixel(value);
                        }
                        else
                        {
                            secondary = axis.toPixel(value);
                        }
                    }
                }
                // With a single data item there is no second coordinate, so secondary comes from
                // the O1 axis offset of this point index.
                if (singleGroup == 0 && itemCount == 1)
                {
                    secondary = o1Axis.getLabelOffset(pointIndex);
                }
                // The plot bounds give the size and centre used for the endpoint: bounds (10, 20,
                // 200, 100) give a centre of (110, 70).
                Rectangle rectangle = chart.getPlotBounds(false);
                Dimension dimension = new Dimension(rectangle.width, rectangle.height);
                Point center = new Point(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
                // For chart types with id 68, a hidden point is drawn with primary 0 instead of
                // its value.
                if (!pointVisible[seriesIndex][pointIndex] && chartType.hasId(68))
                {
                    primary = 0.0;
                }
                // computeEndpoint writes into the reused point, so its x and y are copied out
                // right away.
                RadialAxis.computeEndpoint(point, secondary, primary, dimension, center, chart.getCoordinateMapper());
                pointX[seriesIndex][pointIndex] = point.x;
                pointY[seriesIndex][pointIndex] = point.y;
            }
        }
    }

    public void createFrame()
    {
        // Circular charts use an Anchor frame instead of the base ChartFrame.
        frame = new Anchor(chart);
    }

    protected void createAuxSeries(int index, boolean vertical, boolean ascending)
    {
        // The category axis spans 0 to 100; the index and vertical arguments are not used.
        o1Axis = new RadialAxis(chart, dataSource, AxisType.O1_AXIS, ascending, 0, 100, false);
    }

    protected void createPrimarySeries(boolean vertical, boolean ascending)
    {
        // The X axis scale comes from data range 7 and the chart's X axis flag.
        boolean hasValues = chart.getXAxisFlag();
        DataRange range = getDataRange(7, scaleOptions, hasValues, null);
        xAxis = new RadialAxis(chart, dataSource, AxisType.X_AXIS, range, ascending, false, 0, 100, false);
    }

    protected void createSecondarySeries(boolean vertical, boolean ascending, int min, int max)
    {
        // The Y1 scale comes from data range 0, bounded by min and max.
        boolean showX = chart.getY1AxisFlag();
        DataRange range = getDataRange(0, scaleOptions, showX, null);
        y1Axis = new RadialAxis(chart, dataSource, AxisType.Y1_AXIS, range, ascending, false, min, max, true);
    }

    protected void createTertiarySeries(boolean vertical, boolean ascending, int min, int max)
    {
        // Y2 is built like Y1, but from data range 1 and with its sixth argument set to true.
        boolean flagValues = chart.getY2AxisFlag();
        DataRange range = getDataRange(1, scaleOptions, flagValues, null);
        y2Axis = new RadialAxis(chart, dataSource, AxisType.Y2_AXIS, range, ascending, true, min, max, true);
    }

    protected void buildPolygons()
    {
        AxisLayout layout = new AxisLayout(chart, dataSource, false);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        int firstX = 0;
        int firstY = 0;
        int baseOffset = (int)y1Axis.getBaseValue();
        while (layout.hasNext())
        {
            int seriesIndex = layout.next();
            Preconditions.check(seriesIndex >= 0 && seriesIndex < rowCount);
            Polygon polygon = new Polygon();
            int first = 1;
            cursor.reset();
            // A series with no points adds no polygon.
            if (!cursor.hasNext())
            {
                continue;
            }
            while (cursor.hasNext())
            {
                int pointIndex = cursor.next();
                Preconditions.check(pointIndex >= 0 && pointIndex < groupCount);
                int px = pointX[seriesIndex][pointIndex];
                int py = pointY[seriesIndex][pointIndex];
                polygon.addPoint(px, py);
                // The first point is remembered so that it can be appended again to close the
                // outline.
                if (first != 0)
                {
                    firstX = px;
                    firstY = py;
                    first = 0;
                }
            }
            // Points A, B, C produce the polygon A, B, C, A.
            polygon.addPoint(firstX, firstY);
            // The series' first element supplies the polygon's drawing style.
            ShapeRenderer renderer = getElement(seriesIndex, 0);
            // Created against the display list with property kind 256 and the series index, and
            // with frameBounds; the object itself is not kept here.
            new PolygonRenderer(displayList, new PropertyId(256, seriesIndex), polygon, renderer, frameBounds, true);
        }
    }

    /**
     * Works out the scales of the radial axes and draws them.
     */
    protected void drawAxes()
    {
        drawAxis(o1Axis);
        drawAxis(xAxis);
        drawAxis(y1Axis);
        drawAxis(y2Axis);
    }

    /**
     * Reads the coordinates stored by computePoints, so it is valid only after that pass.
     */
    protected Point getPointLocation(int seriesIndex, int pointIndex)
    {
        return new Point(pointX[seriesIndex][pointIndex], pointY[seriesIndex][pointIndex]);
    }

    /**
     * The axis a data item of the series is drawn against: value items go to Y1, or to Y2 for a
     * series assigned to the second axis; X items to X; label items and items of no axis to none.
     */
    /**
     * The radial axes data markers stand on.
     */
    public NumericAxis getX1Axis()
    {
        return xAxis;
    }

    public NumericAxis getY1Axis()
    {
        return y1Axis;
    }

    public NumericAxis getY2Axis()
    {
        return y2Axis;
    }

    /**
     * The value axis of the series: Y2 for a series assigned to the second axis, else Y1.
     */
    protected NumericAxis getValueAxis(int seriesIndex, DataItem item)
    {
        return getAxisAssignment(seriesIndex) == 1 && y2Axis != null ? y2Axis : y1Axis;
    }

    /**
     * Draws the labels of the radial axes: the category (O1) labels, and from level 2 on the
     * value (Y1) labels too.
     */
    protected void drawAxisLabels(int level)
    {
        if (o1Axis != null)
            o1Axis.drawLabels();
        if (level >= 2 && y1Axis != null)
            y1Axis.drawLabels();
    }

    /**
     * Y1 items move to Y2 for a series assigned to axis 1, but only when a Y2 axis exists. Y2
     * items return y2Axis even when it is null, and computePoints then skips them.
     */
    protected NumericAxis getAxisFor(int seriesIndex, DataItem item)
    {
        switch (item.getAxis())
        {
        case AxisType.Y1_INDEX:
            return getAxisAssignment(seriesIndex) == 1 && y2Axis != null ? y2Axis : y1Axis;
        case AxisType.Y2_INDEX:
            return y2Axis;
        case AxisType.X_INDEX:
            return xAxis;
        default:
            return null;
        }
    }
}
