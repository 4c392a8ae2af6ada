/*
 * Tests ErrorBar layout on a framed bar chart. It counts the render items added for the frame and
 * its depth faces, for markers at two positions, for a depth angle out of range, and for a hidden
 * frame. The framed helper gives each case a fresh 400x300 canvas, so every count starts from an
 * empty render list.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ErrorBarTest
{
    private static ChartCanvas framed(GraphType type)
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(400, 300);
        chart.setChartType(type.getId());
        // The frame's bounds are in virtual units, 18000 by 12000 and centred on the origin.
        chart.setBounds(new PropertyId(ChartElementIds.FrameId), new Rectangle(-9000, -6000, 18000, 12000));
        return chart;
    }

    private static int items(ChartCanvas chart)
    {
        return chart.getRenderList().getItems().size();
    }

    @Test
    void barChartFrameGetsDepthFacesAndMarkers()
    {
        ChartCanvas chart = framed(GraphType.barVertSideSide);
        ErrorBar frame = new ErrorBar(chart);
        frame.layout();
        // the frame and, at the default 45 degrees, its side and top faces
        assertEquals(3, items(chart));

        // A marker at 1.5 adds no item, while one at 0.25 adds one.
        frame.drawMarker(true, 1.5D);
        assertEquals(3, items(chart));
        frame.drawMarker(true, 0.25D);
        assertEquals(4, items(chart));
    }

    @Test
    void depthIsDroppedOutsideItsRangeAndTheHiddenFrameIsNotDrawn()
    {
        ChartCanvas chart = framed(GraphType.barVertSideSide);
        // At 200 degrees the depth is dropped, so layout adds only the frame itself, with no side
        // or top face.
        chart.setDepthAngle(200);
        new ErrorBar(chart).layout();
        assertEquals(1, items(chart));

        ChartCanvas hidden = framed(GraphType.barVertSideSide);
        hidden.setAttribute(new PropertyId(ChartElementIds.FrameId), ChartProperty.display, Boolean.FALSE);
        ErrorBar frame = new ErrorBar(hidden);
        frame.layout();
        assertEquals(0, items(hidden));
        // With the frame's display attribute false, layout adds nothing and isDrawn reports false.
        assertFalse(frame.isDrawn());
    }
}
