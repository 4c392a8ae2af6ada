package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.ChartElement;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BarLineAreaChartTest
{
    @Test
    void sideBySideBarsStandOneRiserPerPointInTheirGroupSlots()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
        {
            canvas.setSeriesName(s, "S" + s);
            for (int g = 0; g < 5; g++)
                canvas.setValue(s, g, s * 10 + g + 1);
        }
        canvas.setChartType(GraphType.BARVERT_SIDESIDE);
        canvas.setDepthPercent(0);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_2D_BLA chart = new JChart_2D_BLA();
        chart.init(canvas);
        chart.copyParams();
        chart.calc();

        List<Rectangle> bars = new ArrayList<Rectangle>();
        Rectangle[][] byPoint = new Rectangle[2][5];
        for (Object item : chart.displayList.getItems())
        {
            ChartElement element = (ChartElement) item;
            if (element.getKey().getKind() == 277)
            {
                bars.add(element.getBounds());
                byPoint[element.getKey().getSeries2()][element.getKey().getGroup2()] = element.getBounds();
            }
        }
        assertEquals(10, bars.size());
        for (int g = 0; g < 5; g++)
        {
            // the second series' values are ten higher: taller bars, beside the first series' bars
            assertTrue(byPoint[1][g].height > byPoint[0][g].height);
            assertTrue(byPoint[1][g].x >= byPoint[0][g].x + byPoint[0][g].width);
            if (g > 0)
                assertTrue(byPoint[0][g].x > byPoint[0][g - 1].x);
        }
    }
}
