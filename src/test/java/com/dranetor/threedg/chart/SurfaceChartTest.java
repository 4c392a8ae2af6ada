package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.geometry.ChartShape3D;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class SurfaceChartTest
{
    @Test
    void surfaceDrawsTwoTrianglesPerCellAndSkipsCellsWithAMissingCorner()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 3; s++)
            for (int g = 0; g < 4; g++)
                canvas.setValue(s, g, s + g + 1);
        canvas.setValue(0, 3, Double.NaN);
        canvas.setChartType(GraphType.THREED_SURFACE);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_3D_Surf chart = new JChart_3D_Surf();
        chart.init(canvas);
        chart.calc();
        // 3 series rows (the last one collapsed onto itself) x 3 group cells, 2 triangles each;
        // the missing corner (series 0, group 3) drops the one cell that uses it
        assertEquals(16, chart.riserObjects.size());
        // the highest corner (value 6) stands at the top of the cube
        double top = 0;
        for (Object riser : chart.riserObjects)
            for (int i = 3; i < 6; i++)
                top = Math.max(top, ((ChartShape3D) riser).getVertex(i).y);
        assertEquals(chart.getCubeSize().y, top, 1e-9);
        assertTrue(chart.displayList.getItems().size() > 0);
    }
}
