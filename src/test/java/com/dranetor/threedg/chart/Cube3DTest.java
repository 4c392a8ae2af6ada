package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.pfj.geometry.Box3D;
import com.dranetor.threedg.pfj.geometry.Vector3D;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.Point;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class Cube3DTest
{
    @Test
    void shapesArePaintedFarthestFromTheViewerFirst()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setChartType(GraphType.THREED_BAR);
        JChart_3D chart = new JChart_3D();
        chart.init(canvas);
        Vector shapes = new Vector();
        double[] fronts = { 5, -5, 20 };
        for (int i = 0; i < fronts.length; i++)
        {
            Box3D box = new Box3D(chart, new PropertyId(256, i), null, new Vector3D(0, 0, fronts[i]),
                    new Vector3D(1, 1, 1), null, false, false);
            box.computeDepth(null, chart.getViewer());
            shapes.add(box);
        }
        new QuickSorter().sort(shapes, chart.getViewer());
        // the viewer stands at z 33 (CubeViewerZ): the box at -5 is the farthest
        assertEquals(-5.0, ((Box3D) shapes.get(0)).getVertex(4).z);
        assertEquals(5.0, ((Box3D) shapes.get(1)).getVertex(4).z);
        assertEquals(20.0, ((Box3D) shapes.get(2)).getVertex(4).z);

        // a point on the picture plane stays put; one behind it is drawn towards the viewer's point
        Vector3D viewer = chart.getViewer();
        assertEquals(new Point(10, 10), chart.projectPoint3d(new Vector3D(10, 10, 0)));
        Point far = chart.projectPoint3d(new Vector3D(10, 10, -33));
        assertEquals(new Point((int) Math.round((10 + viewer.x) / 2), (int) Math.round((10 + viewer.y) / 2)), far);
    }
}
