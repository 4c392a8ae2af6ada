/*
 * Builds small ChartCanvas instances and checks layout choices of the chart implementations. It
 * covers how spectral-chart series are put on depth planes from their per-series riser types, and
 * which entries a legend shows as its start and colour mode change. It also checks that scatter
 * points move on screen in the same direction as their values. Each case fills a canvas through
 * the canvas helper, then calls init and copyParams on the chart before the method under test
 * reads the copied fields.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChartLayoutTest
{
    /**
     * Series s is named "S" + s and group g gets s * 10 + g + 1, so with 4 series and 2 groups
     * series 2, group 1 holds 22 and every value is distinct and positive.
     */
    private static ChartCanvas canvas(int series, int groups)
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < series; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            for (int g = 0; g < groups; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        }
        return canvas;
    }

    @Test
    void seriesStandOnDepthPlanesByRiserType()
    {
        ChartCanvas canvas = canvas(4, 2);
        canvas.setChartType(GraphType.SPECTRAL);
        // The two type-3 series come first, then one of type 1 and one of type 2, so the two
        // layouts below give different plane counts (4 and 3).
        int[] types = { 3, 3, 1, 2 };
        for (int s = 0; s < types.length; s++)
            canvas.setAttribute(canvas.getSeriesPropertyId(s), ChartProperty.seriesType, Integer.valueOf(types[s]));
        JChart_2D_Spec chart = new JChart_2D_Spec();
        chart.init(canvas);
        chart.copyParams();
        // copyParams copies the seriesType attribute of each series into seriesTypes and the
        // canvas's 2 groups into visibleGroups.
        assertArrayEquals(types, chart.seriesTypes);
        assertEquals(2, chart.visibleGroups);

        // stacked: each area its own plane, the bars one shared plane, each line its own plane
        chart.sideModeTwo = true;
        // With sideModeTwo set, each of the four series lands on its own plane, numbered in series
        // order.
        assertEquals(4, chart.calcDepthPlanes());
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, chart.depthIndex);

        // side by side: one plane per riser type, areas first
        chart.sideModeTwo = false;
        assertEquals(3, chart.calcDepthPlanes());
        // The two type-3 series share plane 0, type 1 takes plane 1 and type 2 plane 2, which
        // gives three planes.
        assertArrayEquals(new int[] { 0, 0, 1, 2 }, chart.depthIndex);
    }

    @Test
    void legendPageShowsTheEntriesFromItsStart()
    {
        ChartCanvas canvas = canvas(5, 2);
        Legend legend = new Legend(canvas, null, null, false);
        // With 5 series and no legend range or scroll set, the legend starts at entry 0, lists all
        // 5 and needs no paging.
        assertFalse(Legend.isPagingNeeded(canvas));
        assertEquals(0, legend.computeOffset());
        assertEquals(5, legend.rowCount());

        // The legend start follows the first argument of setLegendSeries, and rowCount changes
        // with the range: (1, 2) gives 3 rows, (3, 4) gives 5.
        canvas.setLegendSeries(1, 2);
        assertEquals(1, legend.computeOffset());
        assertEquals(3, legend.rowCount());
        canvas.setLegendSeries(3, 4);
        assertEquals(5, legend.rowCount());

        // colored by group, the legend lists the groups
        canvas.setColorMode(1);
        // updateColorMode is called after setColorMode before the legend is read again, and from
        // then on the legend counts the canvas's 2 groups.
        canvas.updateColorMode();
        canvas.setLegendSeries(0, 0);
        assertEquals(2, legend.rowCount());
        // A legend scroll of 1 turns isPagingNeeded true, where the default settings above gave
        // false.
        canvas.setLegendScroll(1);
        assertTrue(Legend.isPagingNeeded(canvas));
    }
    @Test
    void scatterPointsArePlacedAgainstTheAxesTheChartBuilds()
    {
        ChartCanvas canvas = canvas(2, 6);
        // Replaces the helper's value 1 for series 0, group 0 with 40.
        canvas.setValue(0, 0, 40);
        canvas.setChartType(GraphType.SCATTER);
        // The data area is given in virtual units, centred on the origin.
        canvas.setBounds(canvas.getDataAreaElement(), new java.awt.Rectangle(-12000, -8000, 24000, 16000));
        JChart_2D_Scat chart = new JChart_2D_Scat();
        chart.init(canvas);
        chart.copyParams();
        // The axes must exist before pointFromValues can place a point, so both are checked right
        // after createAxes.
        chart.createAxes();
        assertTrue(chart.getX1Axis() != null && chart.getY1Axis() != null);

        // a larger X lies further right, a larger Y higher up (virtual y grows upwards)
        double x0 = chart.getXValue(0, 0), y0 = chart.getYValue(0, 0);
        double x1 = chart.getXValue(0, 1), y1 = chart.getYValue(0, 1);
        java.awt.Point p0 = chart.pointFromValues(0, x0, y0);
        java.awt.Point p1 = chart.pointFromValues(0, x1, y1);
        // Only the signs of the differences are compared, so the assertion holds for any axis
        // scale or offset.
        assertEquals(Math.signum(x1 - x0), Math.signum(p1.x - p0.x));
        assertEquals(Math.signum(y1 - y0), Math.signum(p1.y - p0.y));
    }
}
