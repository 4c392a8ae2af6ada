/*
 * Checks the 3-D chart's painter's ordering, its perspective projection, and that a box's grid
 * lines keep their position when the box is drawn again. A JChart_3D initialised from a plain
 * THREED_BAR canvas supplies the viewer and the view transform. Boxes are built against it, given
 * their depths from that viewer, then sorted or projected through it.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.pfj.geometry.Box3D;
import com.dranetor.threedg.pfj.geometry.Matrix4;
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
        // Box fronts at z 5, −5 and 20; computeDepth is run for each box before the sort.
        double[] fronts = { 5, -5, 20 };
        for (int i = 0; i < fronts.length; i++)
        {
            Box3D box = new Box3D(chart, new PropertyId(256, i), null, new Vector3D(0, 0, fronts[i]),
                    new Vector3D(1, 1, 1), null, false, false);
            box.computeDepth(null, chart.getViewer());
            shapes.add(box);
        }
        // The sort puts the box at −5 first, then 5, then 20.
        new QuickSorter().sort(shapes, chart.getViewer());
        // the viewer stands at z 33 (CubeViewerZ): the box at -5 is the farthest
        assertEquals(-5.0, ((Box3D) shapes.get(0)).getVertex(4).z);
        assertEquals(5.0, ((Box3D) shapes.get(1)).getVertex(4).z);
        assertEquals(20.0, ((Box3D) shapes.get(2)).getVertex(4).z);

        // a point on the picture plane stays put; one behind it is drawn towards the viewer's point
        Vector3D viewer = chart.getViewer();
        // A point at z 0 lies on the picture plane and projects to its own x and y.
        assertEquals(new Point(10, 10), chart.projectPoint3d(new Vector3D(10, 10, 0)));
        Point far = chart.projectPoint3d(new Vector3D(10, 10, -33));
        // At z −33 the point is as far behind the plane as the viewer is in front of it, so it
        // lands halfway between (10, 10) and the viewer's x and y, each rounded.
        assertEquals(new Point((int) Math.round((10 + viewer.x) / 2), (int) Math.round((10 + viewer.y) / 2)), far);
    }
    @Test
    void gridLinesStayOnTheBoxWhenItIsDrawnAgain()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setChartType(GraphType.THREED_BAR);
        JChart_3D chart = new JChart_3D();
        chart.init(canvas);
        Matrix4 view = new Matrix4();
        // The view transform moves every point by (10, 20, 0).
        view.translate(10, 20, 0);
        chart.setViewTransform(view);
        Vector positions = new Vector();
        positions.add(Double.valueOf(5));
        // One grid position at 5 on axis 1, set for both the major (true) and the minor (false)
        // lines.
        chart.setGridPositions(1, true, positions);
        chart.setGridPositions(1, false, positions);
        boolean[][] grid = { { false, true, false }, { false, true, false } };
        Box3D box = new Box3D(chart, new PropertyId(256, 0), null, new Vector3D(0, 0, 0),
                new Vector3D(10, 10, 10), grid, false, false);
        box.build();
        // each draw transforms the grid points; the major and the minor line at height 5 both
        // start at (10, 5, 10), the corner of face 1, however often the box is drawn
        box.transformGridPoints();
        // A second transform call must not move the grid points again; the expected point below
        // has the transform applied only once.
        box.transformGridPoints();
        Vector3D start = new Vector3D(10, 5, 10);
        chart.transformPoint3d(start);
        // The expected start point goes through the same transform and projection as the box's
        // grid points.
        Point expected = chart.projectPoint3d(start);
        assertEquals(expected, box.getProjectedGridPoints(true, 1, 0).get(0));
        assertEquals(expected, box.getProjectedGridPoints(false, 1, 0).get(0));
    }
}
