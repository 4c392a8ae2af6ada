/*
 * Checks LegendLayout.layout for a vertical bar chart with a visible legend. With placement 3, the
 * legend's x is -15900 and the data area is narrowed from its left side so that the two do not
 * overlap. A chart with no series still gets that legend position, and placement 0 still yields a
 * legend rectangle of positive size.
 */
package com.dranetor.threedg.pfj.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.GraphType;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class LegendLayoutTest
{
    @Test
    void aLeftLegendStandsAtTheLeftEdgeAndTheFrameMakesRoomForIt()
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(800, 600);
        // Three named series with one value each give the legend three names to measure.
        for (int s = 0; s < 3; s++)
        {
            chart.setSeriesName(s, "Series " + s);
            chart.setValue(s, 0, s + 1);
        }
        chart.setChartType(GraphType.BARVERT_SIDESIDE);
        chart.setLegendVisible(true);
        chart.setLegendPlacement(3);
        chart.setBounds(chart.getDataAreaElement(), new Rectangle(-12000, -12000, 24000, 24000));
        new LegendLayout(chart, chart.getRenderGraphics()).layout();
        Rectangle legend = chart.getLegendBounds();
        Rectangle frame = chart.getBounds(chart.getDataAreaElement());
        // -15900 is 100 units in from -16000, the edge of the 32000 unit virtual extent.
        assertEquals(-15900, legend.x);
        assertTrue(legend.width > 0 && legend.height > 0, legend.toString());
        // the frame now starts right of the legend and still ends where it did
        assertTrue(frame.x >= legend.x + legend.width, frame + " " + legend);
        // The right edge stays at -12000 + 24000.
        assertEquals(12000, frame.x + frame.width);
    }

    @Test
    void aLegendOfAChartWithoutSeriesIsLaidOut()
    {
        // No series names or values are set, so layout has to cope with zero series.
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(800, 600);
        chart.setChartType(GraphType.BARVERT_SIDESIDE);
        chart.setLegendVisible(true);
        chart.setLegendPlacement(3);
        chart.setBounds(chart.getDataAreaElement(), new Rectangle(-12000, -12000, 24000, 24000));
        new LegendLayout(chart, chart.getRenderGraphics()).layout();
        assertEquals(-15900, chart.getLegendBounds().x);
    }

    @Test
    void anAutomaticallyPlacedLegendGetsASize()
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(800, 600);
        for (int s = 0; s < 3; s++)
        {
            chart.setSeriesName(s, "Series " + s);
            chart.setValue(s, 0, s + 1);
        }
        chart.setChartType(GraphType.BARVERT_SIDESIDE);
        chart.setLegendVisible(true);
        // The automatic placement is only checked for a positive width and height, not for a
        // position.
        chart.setLegendPlacement(0);
        chart.setBounds(chart.getDataAreaElement(), new Rectangle(-12000, -12000, 24000, 24000));
        new LegendLayout(chart, chart.getRenderGraphics()).layout();
        Rectangle legend = chart.getLegendBounds();
        assertTrue(legend.width > 0 && legend.height > 0, legend.toString());
    }
}
