/*
 * Checks FillRenderer painting onto small RGB images: polygon and rectangle fills in its own
 * colour or in a set paint, and drawRotatedText, which skips a label placed past the canvas and,
 * when copying pixels, leaves the background showing around the glyphs. Pixels are read back with
 * getRGB from a new black image or from one painted white first.
 */
package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;
import com.dranetor.threedg.chart.FontCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class FillRendererTest
{
    @Test
    void fillsShapesInItsColourUnlessThePaintIsUsed()
    {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        ChartCanvas canvas = new ChartCanvas();
        FillRenderer fill = new FillRenderer(Color.red);

        // The triangle has corners (0,0), (10,0) and (0,10), so pixel 1,1 lies inside it and 9,9
        // lies past the long edge and stays black.
        fill.fillPolygon(g, canvas, new Polygon(new int[] {0, 10, 0}, new int[] {0, 0, 10}, 3));
        assertEquals(Color.red.getRGB(), image.getRGB(1, 1));
        assertEquals(Color.black.getRGB(), image.getRGB(9, 9));

        // With the paint in use, the fill keeps the Graphics' paint instead of its own colour.
        fill.setPaint(Color.blue);
        fill.setUsePaint(true);
        // The 5 by 5 rectangle at 10,10 covers pixel 12,12.
        fill.fillRect(g, canvas, new Rectangle(10, 10, 5, 5));
        g.dispose();
        assertEquals(Color.blue.getRGB(), image.getRGB(12, 12));
    }

    @Test
    void rotatedTextPastTheCanvasEdgeIsSkipped()
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        LabelFormatter formatter = new LabelFormatter(new FontCache(), "Dialog", 0, true, 14, 0, 90, 0, 0, false,
                false, false);

        // the label starts 20 pixels right of a 100x100 canvas
        new FillRenderer(Color.red).drawRotatedText(g, new ChartCanvas(), "Sales", new Rectangle(120, 10, 30, 20),
                null, null, formatter, new CoordinateMapper(100, 100), null, 0, false, new Dimension(100, 100), 0);
        g.dispose();

        // Pixel 99,20 lies in the rows the label would take, at the canvas's right edge, and it
        // stays black because nothing was drawn.
        assertEquals(Color.black.getRGB(), image.getRGB(99, 20));
    }

    @Test
    void pixelCopiedRotatedTextLeavesTheBackgroundShowing()
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        // The white background tells the pixels that were left alone apart from those that were
        // drawn.
        g.fillRect(0, 0, 100, 100);
        LabelFormatter formatter = new LabelFormatter(new FontCache(), "Dialog", 0, true, 14, 0, 90, 0, 0, false,
                false, false);

        // Unlike the previous test, the flag before the canvas Dimension is true, and the 10..50
        // label box lies inside the canvas.
        new FillRenderer(Color.red).drawRotatedText(g, new ChartCanvas(), "I", new Rectangle(10, 10, 40, 40),
                null, null, formatter, new CoordinateMapper(100, 100), null, 0, true, new Dimension(100, 100), 0);
        g.dispose();

        // the corner of the label box holds no text
        assertEquals(Color.white.getRGB(), image.getRGB(11, 11));
    }
}
