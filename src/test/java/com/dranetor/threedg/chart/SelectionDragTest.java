/*
 * Drives SelectionDrag with synthetic mouse-released events on a canvas of four groups. setAnchor
 * starts the gesture, drawDrag extends it and endDrag finishes it. The canvas then reports the
 * selected group range or, for a release without a drag, the selected group.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class SelectionDragTest
{
    /**
     * Each event is built as MOUSE_RELEASED with no modifiers, at the given point and click count.
     */
    private static MouseEvent mouse(ChartCanvas canvas, int x, int y, int clicks)
    {
        return new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, clicks, false);
    }

    @Test
    void aDraggedBoxSelectsTheGroupsItReachesAndAClickTheLastGroup()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int g = 0; g < 4; g++)
            canvas.setValue(0, g, g + 1);
        canvas.setSize(400, 300);
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(40, 30, 320, 240));
        // Points are placed relative to the plot rectangle in pixels, so they follow wherever the
        // data area lands.
        Rectangle plot = canvas.getPlotBounds(false);
        Graphics graphics = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics();
        SelectionDrag drag = new SelectionDrag(canvas);

        // from the left edge to just past the middle: the first three of four group slots
        drag.setAnchor(new Point(plot.x, plot.y + 1));
        // One pixel past the middle lies in the third of four equal slots, so the range runs from
        // group 0 to group 2.
        drag.drawDrag(mouse(canvas, plot.x + plot.width / 2 + 1, plot.y + plot.height / 2, 1), null, graphics);
        drag.endDrag(mouse(canvas, plot.x + plot.width / 2 + 1, plot.y + plot.height / 2, 1), graphics);
        assertArrayEquals(new int[] { 0, 2 }, canvas.getSelectedRange());

        // a release without a drag is a click on the last group
        drag.setAnchor(new Point(plot.x + 5, plot.y + 5));
        drag.endDrag(mouse(canvas, plot.x + 5, plot.y + 5, 1), graphics);
        // The click lands near the plot's top-left corner, yet group 3 is selected.
        assertEquals(3, canvas.getSelectedGroup());
    }
}
