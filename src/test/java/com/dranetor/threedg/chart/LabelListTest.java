/*
 * Fills a canvas with two values and three series names, loads the series labels into a
 * RecordList, then checks the count, a lookup past the end, the measured size and the paging.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.pfj.shapes.PropertyId;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class LabelListTest
{
    @Test
    void seriesLabelsOfTheChartDataArePagedAndMeasured()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setValue(0, 0, 100.0);
        canvas.setValue(2, 3, 600.0);
        canvas.setSeriesName(0, "2000");
        canvas.setSeriesName(1, "2001 and 2002");
        canvas.setSeriesName(2, "2003");
        RecordList list = new RecordList();
        // The list holds one item per series name, so index 3 is past the end and getItem returns
        // null rather than throwing.
        list.load(canvas, new PropertyId(2, 0, 0));
        assertEquals(3, list.size());
        assertEquals("2001 and 2002", list.getItem(1).getRowKey());
        assertNull(list.getItem(3));

        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        CoordinateMapper mapper = new CoordinateMapper(100, 100, 3600, 3600);
        Dimension all = list.measure(g, mapper);
        // An item measures in pixels and is mapped back to model units, so the whole list must be
        // exactly as wide as its widest label, the second one.
        Dimension widest = mapper.toModelDimension(list.getItem(1).measure(g, mapper));
        assertEquals(widest.width, all.width);
        // The list height only has to be positive, since several labels stack up.
        assertTrue(all.height > 0);

        // Showing every other label from the second one leaves one page: the label "2001 and 2002".
        list.setPaging(1, 1, false);
        assertEquals(1, list.getPageCount());
        assertEquals("2001 and 2002", list.getPage(0).getRowKey());
        g.dispose();
    }
}
