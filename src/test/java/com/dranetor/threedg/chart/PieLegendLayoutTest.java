/*
 * Builds a three-series pie and runs its renderer. It then hands the renderer and its data source
 * to a PieLegendLayout, backed by a Legend over the same data. Adding series labels must give one
 * label per series, taken from the series name, and one marker each.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class PieLegendLayoutTest
{
    @Test
    void seriesEntriesTakeTheRowLabelsAndAMarkerEach()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 3; s++)
        {
            canvas.setSeriesName(s, "Region " + s);
            // Values of 10, 20 and 30 give every series a positive slice.
            canvas.setValue(s, 0, 10 * (s + 1));
        }
        canvas.setChartType(GraphType.PIE);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_2D_Pie chart = new JChart_2D_Pie();
        chart.init(canvas);
        chart.calc();
        PieLegendLayout layout = new PieLegendLayout(canvas, chart.dataSource, chart,
                new Legend(canvas, chart.dataSource, chart, false));
        // Settings are read before the series labels are added.
        layout.readSettings();
        layout.addSeriesLabels();
        assertEquals(3, layout.getLabelCount());
        for (int s = 0; s < 3; s++)
            assertEquals("Region " + s, layout.labels.elementAt(s));
        assertEquals(3, layout.markers.size());
    }
}
