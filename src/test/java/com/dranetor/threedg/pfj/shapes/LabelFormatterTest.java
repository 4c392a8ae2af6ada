/*
 * Checks LabelFormatter by itself. Style 1 yields a bold, upright font, word wrapping starts its
 * width count again after a newline, and paint draws a wrapped label that fits on a single line.
 */
package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class LabelFormatterTest
{
    private static LabelFormatter formatter(int style, boolean wrap)
    {
        // Every test builds its formatter here, and only the style and the wrap flag vary.
        return new LabelFormatter(null, "Dialog", style, true, 14, 0, 0, 0, 0, false, false, wrap);
    }

    @Test
    void boldLabelsAreDrawnInABoldUprightFont()
    {
        // style bit 0x1 is bold, as the chart converter writes it
        java.awt.Font font = formatter(1, false).getFont(new CoordinateMapper(400, 300));
        assertTrue(font.isBold());
        assertTrue(!font.isItalic());
    }

    @Test
    void wordsAfterANewlineFillTheWholeWidth()
    {
        Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();
        FontMetrics metrics = g.getFontMetrics(formatter(0, true).getFont(new CoordinateMapper(400, 300)));
        // "North South" just fits; the short line above it must not count against it
        int width = metrics.stringWidth("North") + metrics.stringWidth("South") + 2 * metrics.stringWidth("2") + 1;
        Vector words = new Vector();
        formatter(0, true).wrapWords("Q1\nNorth South", words, width, metrics);
        // Two lines means Q1 and then North South, while three would mean South was pushed down.
        assertEquals(2, words.size(), words.toString());
    }

    @Test
    void aWrappedLabelThatFitsIsPaintedOnOneLine()
    {
        BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 100);
        g.setColor(Color.black);
        LabelFormatter formatter = formatter(0, true);
        // The 300 pixel box is far wider than North South at 14 points.
        formatter.paint(g, new ChartCanvas(), "North South", new Rectangle(0, 0, 300, 100), null, null, new CoordinateMapper(300, 100), 0);
        // top and bottom track the first and last rows that hold a non-white pixel.
        int top = 100;
        int bottom = -1;
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 300; x++)
                if (image.getRGB(x, y) != Color.white.getRGB())
                {
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
        // the ink of one 14 point line
        assertTrue(bottom >= top && bottom - top < g.getFontMetrics(formatter.getFont(new CoordinateMapper(300, 100))).getHeight(), top + ".." + bottom);
    }
}
