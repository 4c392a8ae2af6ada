package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import org.junit.jupiter.api.Test;

class ArrowLineTest
{
    @Test
    void selectedLineIsHitAtItsMiddle()
    {
        // 100x100 pixels over a virtual extent of 3600: the line runs from pixel 25,50 to 75,50.
        CoordinateMapper mapper = new CoordinateMapper(100, 100, 3600, 3600);
        ArrowLine line = new ArrowLine(new ChartCanvas().getRenderList(), new PropertyId(277, 0, 0), -900, 0, 900, 0,
                null, null, false, true);

        assertTrue(line.hitTest(0, 0, mapper));
    }
}
