/*
 * Checks that hitTest on a scatter chart returns the bar under a mouse press, together with a
 * region number that depends on how far across the bar the press is.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

class AxisHitTesterTest
{
    @Test
    void mouseOverABarFallsInItsCentreOrEdgeRegion()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId id = new PropertyId(277, 0, 0);
        // 1440 virtual units square around the origin: pixels 30 to 70 on a 100 pixel chart.
        BoundedDrawObject bar = new BoundedDrawObject(canvas.getRenderList(), id, -720, -720, 1440, 1440,
            new FillStyle(canvas, id));
        AxisHitTester tester = new AxisHitTester(canvas.getRenderList(), new CoordinateMapper(100, 100, 3600, 3600));
        GraphType type = GraphType.scatter;
        // Each pair is a mouse x and its expected region: 50 at the bar's centre gives 2, 35 and
        // 65 near its left and right edges give 1 and 3, and 90, past the bar, gives 0.
        int[][] xAndRegion = {{50, 2}, {35, 1}, {65, 3}, {90, 0}};
        for (int[] c : xAndRegion)
        {
            MouseEvent e = new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, c[0], 50, 1, false);
            HitResult hit = tester.hitTest(type, e, bar, 50);
            assertEquals(c[1], hit.getRegion(), "x " + c[0]);
            // Even outside the bar, the hit still names it as the element.
            assertSame(bar, hit.getElement());
        }
    }
}
