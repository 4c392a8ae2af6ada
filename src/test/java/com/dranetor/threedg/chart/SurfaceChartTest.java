package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.geometry.ChartShape3D;
import com.dranetor.threedg.pfj.geometry.Vector3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Rectangle;
import java.util.Vector;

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
    @Test
    void gridLineAcrossTheTopStartsOnTheTopEdgeOfTheSecondTriangle()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int s = 0; s < 2; s++)
            for (int g = 0; g < 2; g++)
                canvas.setValue(s, g, s + g + 1);
        canvas.setChartType(GraphType.THREED_SURFACE);
        canvas.setSize(640, 480);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -8000, 24000, 16000));
        JChart_3D_Surf chart = new JChart_3D_Surf();
        chart.init(canvas);
        chart.calc();
        Vector positions = new Vector();
        positions.add(Double.valueOf(250));
        chart.setGridPositions(0, true, positions);
        // the second triangle of a cell: corners 0 to 2 on the floor, 3 to 5 above them
        Vector3D[] corners = { new Vector3D(0, 0, 0), new Vector3D(0, 0, 1000), new Vector3D(1000, 0, 1000),
                new Vector3D(0, 200, 0), new Vector3D(0, 400, 1000), new Vector3D(1000, 800, 1000) };
        boolean[][] grid = { { false, false, false }, { true, false, false } };
        ChartShape3D riser = chart.defineRiserObject(new AxisLayout(chart.chart, chart.dataSource, true),
                new ColumnCursor(chart.chart, chart.dataSource, true), new PropertyId(517, 0, 0), corners, grid,
                false, true, false);
        // the X line at 250 starts a quarter of the way along the edge from corner 4 (y 400) to 5
        // (y 800)
        assertEquals(chart.projectPoint3d(new Vector3D(250, 500, 1000)), riser.getProjectedGridPoints(true, 0, 2).get(0));
    }
}
