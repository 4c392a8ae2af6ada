/*
 * Histogram chart that counts data values into the bins of the category (X) axis and draws one bar
 * per bin. createPrimarySeries builds the bin axis. createSecondarySeries draws that axis, counts
 * values into seriesCounts and scales the Y1 axis from zero to the largest count. So the bins must
 * exist before counting, and the counts before the Y1 scale. calc then computes a rectangle per
 * bin, adds the bars to the display list, and adds count labels when data text is visible. No
 * legend is offered.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class JChart_2D_Hist extends JChart_2D_Standard
{
    /**
     * Number of values in each bin, indexed like the bin axis steps and pooled over all series.
     */
    private int[] seriesCounts;
    /**
     * Bar rectangle per bin, built in calc from the counts and the axes.
     */
    private Rectangle[] barBounds;

    public void calc()
    {
        super.calc();
        // Bounds must be computed first, because both the bars and the labels read barBounds.
        computeAllBounds();
        addBarLabels();
        if (showDataLabels)
        {
            addLabels();
        }
    }

    private void computeAllBounds()
    {
        barBounds = new Rectangle[seriesCounts.length];
        for (int index = 0; index < seriesCounts.length; index++)
        {
            barBounds[index] = computeBarBounds(index);
        }
    }

    protected void addLabels()
    {
        Graphics graphics = chart.getRenderGraphics();
        com.dranetor.threedg.pfj.shapes.PropertyId propertyId = chart.getDataTextId();
        // Fixed layout area passed to the formatter and used to size each label rectangle.
        Dimension dimension = new Dimension(5000, 1600);
        int length = seriesCounts.length;
        Vector labels = new Vector(length);
        LabelFormatter formatter = new LabelFormatter(chart.getFontCache(), chart.getFontName(propertyId), chart.getFontStyle(propertyId), chart.isFontSizeAbsolute(propertyId), chart.getFontSize(propertyId), chart.getFontSizeVC(propertyId), chart.getTextRotation(propertyId), chart.getTextJustHoriz(propertyId), chart.getTextJustVert(propertyId), false, false, chart.getTextWrap(propertyId));
        for (int index = 0; index < length; index++)
        {
            String.valueOf(seriesCounts[index]);
            String label;
            // With a chart formatter, its state is set to this bin index and the series' axis
            // before the count is formatted; otherwise the count is printed as a plain integer.
            if (chart.hasFormat())
            {
                int axisAssignedToSeries = axisAssignedToSeries(0, DataItem.DATA);
                chart.getFormatter().setState(3, -3, index, axisAssignedToSeries, -3);
                label = chart.getFormatter().toString(seriesCounts[index]);
            }
            else
            {
                label = String.valueOf(seriesCounts[index]);
            }
            labels.add(label);
        }
        int fontSize;
        // Absolute sizes are converted to model height through the coordinate mapper; relative
        // sizes use the VC size as it is.
        if (chart.isFontSizeAbsolute(propertyId))
        {
            fontSize = chart.getCoordinateMapper().toModelHeight(chart.getFontSize(propertyId));
        }
        else
        {
            fontSize = chart.getFontSizeVC(propertyId);
        }
        formatter.layout(graphics, chart, chart.isAutoFit(propertyId), chart.getTitleMinFontSize(), chart.getTitleMaxFontSize(), fontSize, labels, dimension, chart.getCoordinateMapper());
        FillStyle fill = new FillStyle(chart, propertyId);
        // Labels are drawn for every bin.
        for (int index = 0; index < length; index++)
        {
            Rectangle rectangle = getLabelRect(index, dimension);
            // A bin whose label rectangle is null gets no label.
            if (rectangle != null)
            {
                com.dranetor.threedg.pfj.shapes.PropertyId elementId = new com.dranetor.threedg.pfj.shapes.PropertyId(propertyId.getKind(), index);
                new LabelElement(displayList, elementId, (String)labels.elementAt(index), rectangle, formatter, fill, false, null);
            }
        }
    }

    /**
     * Anchors the label at one end of the bar, chosen by orientation and axis direction, and lets
     * LabelBounds compute the final rectangle. For a vertical bar (10, 40, 20, 60) on a normal
     * category axis, start is 100 and the anchor is (20, 40).
     */
    protected Rectangle getLabelRect(int index, Dimension dimension)
    {
        Rectangle rectangle = barBounds[index];
        com.dranetor.threedg.pfj.shapes.PropertyId propertyId = chart.getDataTextId();
        int frameWidth = chart.getDataTextPosition();
        int frameHeight = chart.getChartType();
        Point point = frame.getOffsetPoint(1.0);
        boolean horizontal = chartType.isHorizontal();
        boolean yInverted = categoryAxis.isNormal();
        boolean xInverted = yAxis.isNormal();
        boolean flip;
        int start;
        int pointX;
        int pointY;
        if (horizontal)
        {
            // flip is set when the relevant axis is not normal.
            flip = !xInverted;
            if (xInverted)
            {
                start = rectangle.x + rectangle.width;
                pointX = rectangle.x;
            }
            else
            {
                pointX = rectangle.x + rectangle.width;
                start = rectangle.x;
            }

            // Horizontal bars are anchored at their vertical middle and vertical bars at their
            // horizontal middle.
            pointY = rectangle.y + rectangle.height / 2;
        }
        else
        {
            flip = !yInverted;
            if (yInverted)
            {
                start = rectangle.y + rectangle.height;
                pointY = rectangle.y;
            }
            else
            {
                start = rectangle.y;
                pointY = rectangle.y + rectangle.height;
            }

            pointX = rectangle.x + rectangle.width / 2;
        }

        Point point1 = new Point(pointX, pointY);
        double scaleStart = chart.getTextRotation(propertyId);
        double scaleEnd = chart.getLabelGap(propertyId);
        return new LabelBounds(frameWidth, frameHeight, point, start, point1, dimension, 1.0, 0.0, 0.0, horizontal, flip, scaleStart, scaleEnd, false, 0, false).computeBounds();
    }

    /**
     * Adds each valid value to the first bin whose closed range holds it: with bins [0, 10] and
     * [10, 20], a value of 10 counts in the first bin only. Values that are not ok or that fall
     * outside every bin are not counted.
     */
    private void countValues()
    {
        AxisLayout layout = new AxisLayout(chart, dataSource, true);
        ColumnCursor cursor = new ColumnCursor(chart, dataSource, true);
        DataFormat format = dataSource.getDataFormat();
        double total = 0.0;
        // One array for the whole chart, so counts from every series add together.
        seriesCounts = new int[categoryAxis.getStepCount()];
        while (layout.hasNext())
        {
            int seriesIndex = layout.next();
            Preconditions.check(seriesIndex >= 0 && seriesIndex < rowCount);
            cursor.reset();
            while (cursor.hasNext())
            {
                int pointIndex = cursor.next();
                Preconditions.check(pointIndex >= 0 && pointIndex < groupCount);
                int flag = 1;
                DataValue dataValue = getDataValueAt(seriesIndex, pointIndex);
                double value = dataValue.value;
                if (dataValue.ok)
                {
                    for (int binIndex = 0; binIndex < categoryAxis.getStepCount(); binIndex++)
                    {
                        if (value >= categoryAxis.getStepMin(binIndex) && value <= categoryAxis.getStepMax(binIndex))
                        {
                            seriesCounts[binIndex]++;
                            break;
                        }
                    }
                }
            }
        }
    }

    protected Point getPointLocation(int seriesIndex, int pointIndex)
    {
        Point point;
        // The stored x and y are swapped when the chart is transposed.
        if (chart.isTransposed())
        {
            point = new Point(pointY[seriesIndex][pointIndex], pointX[seriesIndex][pointIndex]);
        }
        else
        {
            point = new Point(pointX[seriesIndex][pointIndex], pointY[seriesIndex][pointIndex]);
        }
        return point;
    }

    protected void createPrimarySeries(boolean vertical, boolean visible)
    {
        // The bin axis is built from data range 7 with its axis flag off.
        DataRange range = getDataRange(7, scaleOptions, false, null);
        categoryAxis = new BinAxis(chart, dataSource, AxisType.X_AXIS, range, vertical, visible, 0, 100);
    }

    /**
     * Counts must exist before the Y1 scale is built from them, and the bins (the X axis scale)
     * before the counts.
     */
    protected void createSecondarySeries(boolean vertical, boolean visible, int min, int max)
    {
        drawAxis(categoryAxis);
        countValues();
        // Counts 3, 7 and 2 give a Y1 range of 0 to 7.
        DataRange range = createAxisScale();
        yAxis = new BinAxis(chart, dataSource, AxisType.Y1_AXIS, range, vertical, visible, min, max);
    }

    /**
     * The bin axis was drawn before the counts; the value axes remain.
     */
    protected void drawAxes()
    {
        drawAxis(yAxis);
        drawAxis(valueAxis2);
    }

    private void addBarLabels()
    {
        int count = categoryAxis.getStepCount();
        com.dranetor.threedg.pfj.shapes.PropertyId propertyId = new com.dranetor.threedg.pfj.shapes.PropertyId(311);
        new FillStyle(chart, propertyId);
        com.dranetor.threedg.pfj.shapes.ShapeRenderer fill = getElementAt(0);
        // One bounded shape per bin, styled by series 0's element for that bin, with property 311
        // and the bin index, and with frameBounds.
        for (int index = 0; index < count; index++)
        {
            com.dranetor.threedg.pfj.shapes.ShapeRenderer indexedFill = getElement(0, index);
            Rectangle rectangle = barBounds[index];
            new com.dranetor.threedg.pfj.shapes.BoundedDrawObject(displayList, new com.dranetor.threedg.pfj.shapes.PropertyId(311, -3, -3, -3, index), rectangle, indexedFill, frameBounds);
        }
    }

    /**
     * The bar spans the bin's pixel extent along the category axis and runs from count 0 to the
     * bin count along the value axis. Coordinates are ordered by axis direction so the Math.abs
     * width and height stay non-negative. If 0 maps to 300 and a count of 5 maps to 200, a
     * vertical bar gets y 200 and height 100.
     */
    private Rectangle computeBarBounds(int index)
    {
        boolean yInverted = categoryAxis.isNormal();
        boolean xInverted = yAxis.isNormal();
        int low = ((BinAxis)categoryAxis).getBinStart(index);
        int high = ((BinAxis)categoryAxis).getBinEnd(index);
        int x1;
        int x2;
        int y1;
        int y2;
        if (chartType.isHorizontal())
        {
            x1 = (int)yAxis.toPixel(xInverted ? seriesCounts[index] : 0.0);
            x2 = (int)yAxis.toPixel(xInverted ? 0.0 : seriesCounts[index]);
            y1 = yInverted ? high : low;
            y2 = yInverted ? low : high;
        }
        else
        {
            y1 = (int)yAxis.toPixel(xInverted ? seriesCounts[index] : 0.0);
            y2 = (int)yAxis.toPixel(xInverted ? 0.0 : seriesCounts[index]);
            x1 = yInverted ? high : low;
            x2 = yInverted ? low : high;
        }
        return new Rectangle(x1, y1, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * Like computeBarBounds, but always laid out as a vertical bar from count 0, whatever the
     * orientation and axis direction.
     */
    private Rectangle computeTotalBounds(int index)
    {
        int low = ((BinAxis)categoryAxis).getBinStart(index);
        int high = ((BinAxis)categoryAxis).getBinEnd(index);
        int y1 = (int)yAxis.toPixel(0.0);
        int y2 = (int)yAxis.toPixel(seriesCounts[index]);
        return new Rectangle(low, y1, Math.abs(high - low), Math.abs(y2 - y1));
    }

    /**
     * The range starts at 0, so a chart with no counts gets a range of 0 to 0.
     */
    private DataRange createAxisScale()
    {
        int max = 0;
        for (int index = 0; index < categoryAxis.getStepCount(); index++)
        {
            if (seriesCounts[index] > max)
            {
                max = seriesCounts[index];
            }
        }
        return new DataRange(0.0, max);
    }

    public boolean wantLegend()
    {
        return false;
    }

    /**
     * Histogram labels are counts rather than joined item values, so this returns the separator
     * alone.
     */
    protected String joinLabels(String[] labels, String separator)
    {
        return separator;
    }
}
