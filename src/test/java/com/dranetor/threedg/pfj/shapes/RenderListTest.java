/*
 * Checks that building a PolygonRenderer with its last flag true adds it to the canvas's empty
 * RenderList, which then holds exactly that one item.
 */
package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.threedg.chart.ChartCanvas;
import java.awt.Polygon;
import org.junit.jupiter.api.Test;

class RenderListTest
{
    @Test
    void frontElementCanBeTheFirstOneAdded()
    {
        ChartCanvas canvas = new ChartCanvas();
        RenderList list = canvas.getRenderList();
        PropertyId id = new PropertyId(277, 0, 0);
        Polygon square = new Polygon(new int[] {0, 10, 10, 0}, new int[] {0, 0, 10, 10}, 4);

        // The constructor adds the renderer to the list passed in, and no separate add call is
        // made.
        PolygonRenderer front = new PolygonRenderer(list, id, square, new ShapeStyle(canvas, id, true), null, true);

        assertEquals(1, list.getItems().size());
        assertSame(front, list.getItems().elementAt(0));
    }
}
