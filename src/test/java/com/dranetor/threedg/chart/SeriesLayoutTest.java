/*
 * Tests the group scroll bar that SeriesLayout lays out in a band of the canvas. groups(count)
 * makes a 400 by 300 canvas with that many named groups. Each test then sets the viewable window
 * or the scroll-bar mode, and checks isVisible or the elements layoutSeries adds to the render
 * list.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.LabelElement;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class SeriesLayoutTest
{
    private static ChartCanvas groups(int count)
    {
        ChartCanvas chart = new ChartCanvas();
        chart.setSize(400, 300);
        for (int g = 0; g < count; g++)
            chart.setCategoryName(g, "G" + g);
        return chart;
    }

    @Test
    void laysOutTheGroupScrollBarOverTheViewableWindow()
    {
        ChartCanvas chart = groups(20);
        // A window starting at group 5 and showing 10 groups leaves 20 - 5 - 10 = 5 groups after
        // it, hence the labels 5, 10 and 5.
        chart.setViewableGroups(5, 10);
        new SeriesLayout(chart, new Rectangle(-8000, -8000, 16000, 2000), false, false).layoutSeries();

        // track, thumb, label area and the offset, count and remainder labels
        assertEquals(6, chart.getRenderList().getItems().size());
        List texts = new ArrayList();
        for (Iterator i = chart.getRenderList().getItems().iterator(); i.hasNext();)
        {
            Object item = i.next();
            if (item instanceof LabelElement)
                texts.add(((LabelElement) item).getText());
        }
        assertEquals(List.of("5", "10", "5"), texts);
        Rectangle track = chart.getBounds(chart.getScrollTrackId());
        // The track takes the band's 16000 model units less 60 pixels converted to model units.
        assertEquals(16000 - chart.getCoordinateMapper().toModelWidth(60), track.width);
    }

    @Test
    void showsTheBarInAutomaticModeOnlyWhileNotEveryGroupFits()
    {
        ChartCanvas chart = groups(8);
        Rectangle bounds = new Rectangle(-8000, -8000, 16000, 2000);
        // With no window set, all 8 groups fit and the bar stays hidden.
        assertFalse(new SeriesLayout(chart, bounds, false, false).isVisible());

        chart.setViewableGroups(0, 4);
        // A window of 4 of the 8 groups cuts some off, so the bar shows.
        assertTrue(new SeriesLayout(chart, bounds, false, false).isVisible());

        chart.setScrollBarMode(0);
        // Mode 0 hides the bar even though groups are cut off.
        assertFalse(new SeriesLayout(chart, bounds, false, false).isVisible());
    }

    @Test
    void laysOutAnAlwaysShownBarOnAChartWithoutGroups()
    {
        ChartCanvas chart = groups(0);
        // Mode 2 lays the bar out even with no groups at all.
        chart.setScrollBarMode(2);
        new SeriesLayout(chart, new Rectangle(-8000, -8000, 16000, 2000), false, false).layoutSeries();

        // track, thumb, label area and the offset, count and remainder labels
        assertEquals(6, chart.getRenderList().getItems().size());
    }
}
