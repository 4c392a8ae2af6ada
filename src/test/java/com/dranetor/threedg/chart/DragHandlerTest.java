package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DragHandlerTest
{
    @Test
    void keysScrollTheGroupWindowAndGrowItWithoutRunningPastTheLastGroup()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int g = 0; g < 10; g++)
            canvas.setValue(0, g, g);
        canvas.setViewableGroups(0, 4);
        DragHandler handler = new DragHandler(canvas);
        for (int i = 0; i < 8; i++)
            assertTrue(handler.handleArrowKey(40));
        // the window stops once it shows the last 4 groups
        assertEquals(6, canvas.getScrollOffset());
        // growing the page (the group scroller's count label) pulls the window back by one
        assertTrue(handler.handleKeyCombo(39, ChartElementIds.GroupScrollerEditThumbId));
        assertEquals(5, canvas.getScrollCount());
        assertEquals(5, canvas.getScrollOffset());
    }
}
