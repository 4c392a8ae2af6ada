/*
 * Checks that LabelPlacer leaves the category label element visible when twelve long names cannot
 * fit under a vertical bar chart's data area. The setup matches LabelLayoutTest, with label
 * display switched on.
 */
package com.dranetor.threedg.pfj.label;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.GraphType;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class LabelPlacerTest
{
    @Test
    void categoryLabelsThatDoNotFitStayShown()
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(800, 600);
        for (int g = 0; g < 12; g++)
        {
            chart.setCategoryName(g, "A rather long category name " + g);
            chart.setValue(0, g, g + 1);
        }
        chart.setChartType(GraphType.BARVERT_SIDESIDE);
        chart.setBounds(chart.getDataAreaElement(), new Rectangle(-12000, -12000, 24000, 24000));
        chart.setBounds(chart.getPlotElement(), new Rectangle(-16000, -16000, 32000, 32000));
        // Labels are switched on here, so the final assertion shows that placing them did not hide
        // them.
        chart.setLabelsShown(chart.getGroupLabelElement(), true);

        new LabelPlacer(chart, chart.getRenderGraphics()).placeLabels();
        assertTrue(chart.isVisible(chart.getGroupLabelElement()));
    }
}
