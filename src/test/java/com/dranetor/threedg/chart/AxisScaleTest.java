/*
 * Checks value-axis scaling: AxisRenderer.draw widens the data range to a rounded automatic scale
 * unless the canvas holds user limits. It also checks that a QualityAxis segment's fill blends
 * between two colours. The helpers build the axis over a two-by-two table and count render list
 * items by kind.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Color;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

class AxisScaleTest
{
    /**
     * The chart type is set before the renderer is made over the table, whose values span low to
     * high.
     */
    private static AxisRenderer valueAxis(ChartCanvas canvas, double low, double high)
    {
        canvas.setChartType(GraphType.BARVERT_SIDESIDE);
        DataTable data = new DataTable(new double[][] { { low, high }, { high / 2, low } });
        ChartRenderer renderer = new ChartRenderer(canvas, data, data.getSize(), DataFormat.GENERAL);
        return new AxisRenderer(canvas, renderer, AxisType.Y1_AXIS, new DataRange(low, high), true, true, 0, 100);
    }

    /**
     * Counts the render list items whose key has the given kind; labels are counted this way after
     * draw.
     */
    private static int countOf(ChartCanvas canvas, int kind)
    {
        int count = 0;
        for (Iterator items = canvas.getRenderList().getItems().iterator(); items.hasNext();)
            if (((ChartElement) items.next()).getKey().getKind() == kind)
                count++;
        return count;
    }

    @Test
    void valueAxisDrawsItsLabelsOverANiceAutomaticScale()
    {
        ChartCanvas canvas = new ChartCanvas();
        AxisRenderer axis = valueAxis(canvas, 3.0, 87.0);
        axis.draw();
        // The data run from 3 to 87; the scale widens to run from 0 up to 100 in steps of 20.
        assertEquals(0.0, axis.getOffsetValue());
        assertEquals(100.0, axis.getScale());
        assertEquals(20.0, axis.getStep());
        // 0, 20, 40, 60, 80 and 100
        assertEquals(6, countOf(canvas, ChartElementIds.Y1LabelId));
    }

    @Test
    void userLimitsReplaceTheAutomaticScale()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId axisId = AxisType.Y1_AXIS.getAxisId();
        // Both automatic limits are off, so the set minimum and maximum replace the 3 to 87 range.
        canvas.setAutoMin(axisId, false);
        canvas.setAutoMax(axisId, false);
        canvas.setMinValue(axisId, -50.0);
        canvas.setMaxValue(axisId, 250.0);
        AxisRenderer axis = valueAxis(canvas, 3.0, 87.0);
        axis.draw();
        assertEquals(-50.0, axis.getOffsetValue());
        assertEquals(250.0, axis.getScale());
    }

    @Test
    void qualitySegmentBlendsFromItsLowToItsHighColour()
    {
        ChartCanvas canvas = new ChartCanvas();
        QualityAxis quality = new QualityAxis(canvas, valueAxis(canvas, 0.0, 100.0));
        FillStyle segment = quality.createSegment(new PropertyId(2009), 1, Color.red, Color.blue);
        assertEquals(Color.red, segment.getGradientColor(0.0));
        // Halfway from red (255, 0, 0) to blue (0, 0, 255), each of the two changing channels is
        // 127.5, which comes out as 128.
        assertEquals(new Color(128, 0, 128), segment.getGradientColor(0.5));
        assertEquals(Color.blue, segment.getGradientColor(1.0));
    }
}
