/*
 * Checks radar and histogram layouts directly on JChart_2D subclasses. The canvas helper makes a
 * 640x480 canvas with two series of five groups holding s * 10 + g + 1, and calc runs init,
 * copyParams and calc in that order. Results are read from the axes, from axisPoints, and from
 * display list elements counted by the kind in their key.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.ChartElement;

import org.junit.jupiter.api.Test;

class CircularAndHistogramChartTest
{
    private static ChartCanvas canvas(int type)
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        }
        canvas.setChartType(type);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new java.awt.Rectangle(-12000, -8000, 24000, 16000));
        return canvas;
    }

    /**
     * Being generic, it returns the same subclass it was given, so each case reads that subclass's
     * fields without a cast.
     */
    private static <T extends JChart_2D> T calc(T chart, int type)
    {
        chart.init(canvas(type));
        chart.copyParams();
        chart.calc();
        return chart;
    }

    private static int count(JChart_2D chart, int kind)
    {
        int n = 0;
        for (Object item : chart.displayList.getItems())
            if (((ChartElement) item).getKey().getKind() == kind)
                n++;
        return n;
    }

    @Test
    void lineRadarLabelsOneSpokePerGroup()
    {
        JChart_2D_Radar chart = calc(new JChart_2D_Radar(), GraphType.RADAR_LINE);
        // Five groups give five spokes, each with one label text.
        assertEquals(5, chart.o1Axis.getLabelTexts().size());
        assertEquals(5, chart.o1Axis.getLabelCount());
    }

    @Test
    void areaRadarFillsABandPerSeriesAndGroup()
    {
        JChart_2D_Radar chart = calc(new JChart_2D_Radar(), GraphType.RADAR_AREA);
        for (int g = 0; g < 5; g++)
            assertNotNull(chart.axisPoints[g]);
        // one band polygon per series and group, closing the ring
        assertEquals(10, count(chart, 256));
    }

    @Test
    void histogramDrawsOneBarPerBin()
    {
        JChart_2D_Hist chart = calc(new JChart_2D_Hist(), 85);
        int bins = chart.categoryAxis.getStepCount();
        assertTrue(bins > 0);
        // The number of kind-311 bars must equal the category axis's step count.
        assertEquals(bins, count(chart, 311));
    }

    @Test
    void logRadarOfEqualValuesLaysOutItsOneValueLabel()
    {
        ChartCanvas canvas = canvas(GraphType.RADAR_LINE);
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, 10);
        canvas.setLogScale(AxisType.Y1_AXIS.getAxisId(), true);
        // Built by hand rather than through calc, because the values and the log scale must be set
        // on the canvas before init.
        JChart_2D_Radar chart = new JChart_2D_Radar();
        chart.init(canvas);
        chart.copyParams();
        chart.calc();
        // the value axis runs from 10 to 10, one ring with one label
        assertEquals(1, chart.y1Axis.getLabelCount());
    }
}
