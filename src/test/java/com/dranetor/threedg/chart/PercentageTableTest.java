/*
 * Checks how PercentageTable shares the frame between value axes. A bipolar side-by-side bar chart
 * splits it at the default position, giving each axis 50. A plain side-by-side chart gives each
 * axis all 100 and starts it at 0.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class PercentageTableTest
{
    @Test
    void aSplitValueAxisSharesTheFrameAtTheSplitPositionAndOthersTakeItWhole()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setChartType(GraphType.BARVERT_SIDEBIPOLAR);
        PercentageTable table = new PercentageTable(canvas);
        table.compute();
        // the default split position is the middle: the first area starts at 50 and takes 50
        assertArrayEquals(new int[] { 50, 0 }, table.getHighValues());
        assertArrayEquals(new int[] { 50, 50 }, table.getLowValues());

        canvas.setChartType(GraphType.BARVERT_SIDESIDE);
        // The same table is reused, so compute is run again to read the new chart type.
        table.compute();
        assertArrayEquals(new int[] { 0, 0 }, table.getHighValues());
        assertArrayEquals(new int[] { 100, 100 }, table.getLowValues());
    }
}
