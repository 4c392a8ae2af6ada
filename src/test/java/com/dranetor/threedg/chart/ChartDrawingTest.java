/*
 * Checks how render list elements are painted into a 100-pixel image. It covers marker shapes with
 * fill and border settings, a label in its style's colour, transparent fills, clip rectangles and
 * the highlight of a laid-out selection. It also checks that marker sizes outside the allowed
 * range throw without adding to the list. The draw helper paints the canvas's render list through
 * the shared mapper onto white.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelElement;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeStyle;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ChartDrawingTest
{
    // 100x100 pixels over a virtual extent of 3600: virtual 0,0 is pixel 50,50, 36 units a pixel.
    private final CoordinateMapper mapper = new CoordinateMapper(100, 100, 3600, 3600);

    /**
     * Paints on white, so any pixel left white shows nothing was drawn there.
     */
    private BufferedImage draw(ChartCanvas canvas)
    {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        canvas.getRenderList().drawAll(g, mapper);
        g.dispose();
        return image;
    }

    @Test
    void markersAndLabelsDrawnWithTheChartSettings()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId box = new PropertyId(277, 0, 0);
        PropertyId dot = new PropertyId(277, 1, 0);
        canvas.setColor(box, Color.red);
        canvas.setBorderColor(box, Color.blue);
        canvas.setColor(dot, Color.green);
        // The green dot has no border, so its pixels carry only the fill colour.
        canvas.setBorderHidden(dot, true);
        RenderList list = canvas.getRenderList();

        new MarkerRenderer(list, box, new MarkerShape(MarkerShape.FULL_SQUARE), new Point(0, 0), 100, 100,
                new FillStyle(canvas, box));
        // A 360-unit oval, ten pixels across, centred at virtual -1440, 1440.
        new MarkerRenderer(list, dot, new MarkerShape(new Rectangle(-180, -180, 360, 360), true),
                new Point(-1440, 1440), 100, 100, new ShapeStyle(canvas, dot, true));
        LabelFormatter font = new LabelFormatter(new FontCache(), "Dialog", 0, true, 14, 0, 0, 0, 0, false,
                false, false);
        // Virtual y -1800 to -1200 maps to pixel rows 100 down to about 83, since each 36 units is
        // a pixel and y grows upward.
        new LabelElement(list, new PropertyId(277, 2, 0), "Sales", new Rectangle(-1800, -1800, 3600, 600),
                font, new ShapeStyle(canvas, dot, true));
        BufferedImage image = draw(canvas);

        // FULL_SQUARE spans -900..900: filled red over pixels 25..74, outlined blue at 25 and 75.
        assertEquals(Color.red.getRGB(), image.getRGB(50, 50));
        assertEquals(Color.blue.getRGB(), image.getRGB(75, 50));
        assertEquals(Color.blue.getRGB(), image.getRGB(50, 25));
        // the oval marker is centred on pixel 10,10
        assertEquals(Color.green.getRGB(), image.getRGB(10, 10));
        // The mirrored point stays white.
        assertEquals(Color.white.getRGB(), image.getRGB(90, 10));
        // the label writes into the strip of pixels 83..99 in the fill colour of its style
        int green = 0;
        for (int x = 0; x < 100; x++)
            for (int y = 83; y < 100; y++)
                if (image.getRGB(x, y) == Color.green.getRGB())
                    green++;
        assertNotEquals(0, green);
    }

    @Test
    void hiddenSettingsClipAndLaidOutBoundsAreHonoured()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId hollow = new PropertyId(277, 0, 0);
        canvas.setColor(hollow, Color.red);
        // The box is transparent: its red fill is not painted, so only the border shows.
        canvas.setTransparent(hollow, true);
        new BoundedDrawObject(canvas.getRenderList(), hollow, new Rectangle(-900, -900, 1800, 1800),
                new FillStyle(canvas, hollow), null);
        // a box clipped to its left half
        PropertyId half = new PropertyId(277, 1, 0);
        canvas.setColor(half, Color.green);
        canvas.setBorderHidden(half, true);
        // The box covers pixels 0 to 50 across and 10 to 20 down; the clip keeps virtual x -1800
        // to -900, which is pixels 0 to 25.
        new BoundedDrawObject(canvas.getRenderList(), half, new Rectangle(-1800, 1080, 1800, 360),
                new FillStyle(canvas, half), new Rectangle(-1800, 1080, 900, 360));
        // the highlight goes where the selection was laid out
        PropertyId selection = new PropertyId(1);
        // Virtual 1080 to 1440 across and -1800 to -1440 down map to pixels 80 to 90 and 90 to
        // 100.
        canvas.setBounds(selection, new Rectangle(1080, -1800, 360, 360));
        canvas.setColor(selection, Color.yellow);
        new ChartHighlighter(canvas).highlight();
        BufferedImage image = draw(canvas);

        // The transparent box's centre stays white, and its left border at pixel 25 is black
        // although no border colour was set.
        assertEquals(Color.white.getRGB(), image.getRGB(50, 50));
        assertEquals(Color.black.getRGB(), image.getRGB(25, 50));
        assertEquals(Color.green.getRGB(), image.getRGB(10, 15));
        // Pixel 40 lies in the box but past the clip's edge at 25.
        assertEquals(Color.white.getRGB(), image.getRGB(40, 15));
        assertEquals(Color.yellow.getRGB(), image.getRGB(85, 95));
        // An id that was never laid out reads back as an empty rectangle.
        assertEquals(new Rectangle(), canvas.getBounds(new PropertyId(2)));
    }

    @Test
    void markerSizesOutsideTheLimitsAreRefused()
    {
        RenderList list = new ChartCanvas().getRenderList();
        MarkerShape square = new MarkerShape(MarkerShape.FULL_SQUARE);
        PropertyId id = new PropertyId(277, 0, 0);
        // A size of 101, and below a negative size, are refused.
        assertThrows(ChartException.class, () -> new MarkerRenderer(list, id, square, null, 101, 50, null));
        assertThrows(ChartException.class, () -> new MarkerRenderer(list, id, square, null, -1.0, 50.0, null, null, false));
        assertThrows(ChartException.class, () -> new MarkerRenderer(list, id,
                new MarkerShape(new Rectangle(0, 0, 10, 10), null, 9), null, 50, 50, null));
        // The refused markers added nothing to the render list.
        assertEquals(0, list.getItems().size());
    }
}
