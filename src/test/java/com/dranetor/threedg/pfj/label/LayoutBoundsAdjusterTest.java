/*
 * Checks how adjustForLabels changes the data area when value labels are shown. A tall bar frame
 * loses height only at its high y edge, and a short pie frame keeps at least 6400 units of height.
 */
package com.dranetor.threedg.pfj.label;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.GraphType;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class LayoutBoundsAdjusterTest
{
    @Test
    void aFrameReachingTheTopGivesUpRoomThereForTheValueLabels()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int g = 0; g < 3; g++)
            canvas.setValue(0, g, 1000 * (g + 1));
        canvas.setChartType(GraphType.BARVERT_SIDESIDE);
        canvas.setSize(640, 480);
        canvas.setDataTextVisible(true);
        // The frame runs from y -12000 to -12000 + 28000 = 16000.
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, -12000, 24000, 28000));
        Graphics2D graphics = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB).createGraphics();
        new LayoutBoundsAdjuster(canvas, graphics).adjustForLabels();
        Rectangle frame = canvas.getBounds(canvas.getDataAreaElement());
        // only the top (high y) edge moves down, by at least the 1000 units of padding
        assertEquals(-12000, frame.y);
        // 15000 is the starting edge of 16000 minus the 1000 units of padding.
        assertTrue(frame.y + frame.height <= 15000);
        // The frame may shrink, but it still keeps more than 6400 units of height.
        assertTrue(frame.height > 6400);
    }

    @Test
    void aShortPieFrameKeepsItsMinimumHeight()
    {
        ChartCanvas canvas = new ChartCanvas();
        for (int g = 0; g < 3; g++)
            canvas.setValue(0, g, 1000 * (g + 1));
        canvas.setChartType(GraphType.PIE);
        canvas.setSize(640, 480);
        canvas.setDataTextVisible(true);
        // The frame runs from y 9000 to 16000, only 7000 units high, which leaves little height to
        // give up.
        canvas.setBounds(canvas.getDataAreaElement(), new Rectangle(-12000, 9000, 24000, 7000));
        Graphics2D graphics = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB).createGraphics();
        new LayoutBoundsAdjuster(canvas, graphics).adjustForLabels();
        Rectangle frame = canvas.getBounds(canvas.getDataAreaElement());
        // At least 6400 units remain, though the frame started only 600 above that.
        assertTrue(frame.height >= 6400, frame.toString());
    }
}
