package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.ChartElement;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class StockChartTest
{
    @Test
    void openHighLowCloseBarsSpanTheirLowToHighWithCloseTicksAtTheClose()
    {
        // one series, three groups of open, high, low, close
        double[][] ohlc = { { 10, 14, 8, 12 }, { 12, 18, 11, 17 }, { 17, 20, 13, 14 } };
        ChartCanvas canvas = new ChartCanvas();
        canvas.setSeriesName(0, "S0");
        for (int g = 0; g < ohlc.length; g++)
            for (int i = 0; i < 4; i++)
                canvas.setValue(i, g, ohlc[g][i]);
        canvas.setChartType(GraphType.STOCKHILO_OPENCLOSE);
        canvas.setDepthPercent(0);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_2D_Hilo chart = new JChart_2D_Hilo();
        chart.init(canvas);
        chart.copyParams();
        chart.calc();

        Rectangle[] bars = new Rectangle[3];
        Rectangle[] closeTicks = new Rectangle[3];
        Rectangle[] openTicks = new Rectangle[3];
        for (Object item : chart.displayList.getItems())
        {
            ChartElement element = (ChartElement) item;
            int group = element.getKey().getGroup();
            if (element.getKey().getKind() == 303)
                bars[group] = element.getBounds();
            else if (element.getKey().getKind() == ChartElementIds.StockCloseTickId)
                closeTicks[group] = element.getBounds();
            else if (element.getKey().getKind() == ChartElementIds.StockOpenTickId)
                openTicks[group] = element.getBounds();
        }
        // virtual units point up: a box's y is its low edge; the value axis runs up the frame and
        // puts 10 and 40 (the 52-week lines) at -6000 and 6000, so 400 units a point
        for (int g = 0; g < 3; g++)
        {
            assertNotNull(bars[g]);
            assertEquals(-6000 + (ohlc[g][2] - 10) * 400, bars[g].y, 2);
            assertEquals((ohlc[g][1] - ohlc[g][2]) * 400, bars[g].height, 2);
            // the close tick stands out right of the bar at the close, the open tick left at the open
            assertEquals(bars[g].x + bars[g].width, closeTicks[g].x);
            assertEquals(-6000 + (ohlc[g][3] - 10) * 400, closeTicks[g].y, 2);
            assertEquals(bars[g].x, openTicks[g].x + openTicks[g].width);
            assertEquals(-6000 + (ohlc[g][0] - 10) * 400, openTicks[g].y, 2);
        }
        // each group has a slot of its own, left to right
        assertTrue(bars[0].x < bars[1].x && bars[1].x < bars[2].x);
        assertTrue(bars[1].x - bars[0].x >= bars[0].width);
    }
}
