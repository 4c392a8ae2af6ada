/*
 * Checks the low-level drawing pieces: ThickPolyline bounds and the outline OutlineStyle draws,
 * ColorRamp blending and its range check, PolygonRenderer brightening a colour, ImageFill turned
 * 180 degrees, and ArrayImageFilter placing tiles of pixels into one row-major array. Each drawing
 * test paints a new black RGB image and reads pixels back.
 */
package com.dranetor.threedg.pfj.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.ChartException;
import com.dranetor.threedg.chart.CoordinateMapper;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import org.junit.jupiter.api.Test;

class ShapeDrawingTest
{
    @Test
    void thickPolylineOutlineIsDrawnOntoAnImage()
    {
        // For points (10,40), (50,20) and (90,40) with width 6, the bounds reach 3 above the apex
        // and 3 below the ends, from 17 to 43, while x keeps 10..90 with no margin.
        ThickPolyline line = new ThickPolyline(new int[] {10, 50, 90}, new int[] {40, 20, 40}, 3, 6);
        assertEquals(new Rectangle(10, 17, 80, 26), line.getBounds());

        BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        OutlineStyle outline = new OutlineStyle(Color.red);
        outline.drawPolygon(g, line.outline);
        outline.setColor(Color.blue);
        // A 99 by 59 rectangle puts its right edge on column 99, the last one.
        outline.drawRect(g, new Rectangle(0, 0, 99, 59));
        g.dispose();

        assertEquals(Color.red.getRGB(), image.getRGB(10, 43));
        assertEquals(Color.blue.getRGB(), image.getRGB(99, 30));
        // Pixel 50,50 lies below the line and inside the frame, so it stays black.
        assertEquals(Color.black.getRGB(), image.getRGB(50, 50));
    }

    @Test
    void gradientRampBlendsBetweenStops()
    {
        ColorRamp ramp = new ColorRamp();
        // There are two stops, black at 0 and white at 1, and each blend call takes a position and
        // two samples.
        ramp.blend(0.0, new ColorSample(Color.black), new ColorSample(Color.black));
        ramp.blend(1.0, new ColorSample(Color.white), new ColorSample(Color.white));
        ColorSample sample = new ColorSample();
        ramp.fillSample(0.5, sample);
        // Halfway gives 0.5 in each channel, so the components are fractions of 1.
        assertEquals(0.5, sample.getRed(), 1e-9);
        assertEquals(0.5, sample.getBlue(), 1e-9);

        // Positions past 1 throw, and a polyline of a single point is refused.
        assertThrows(ChartException.class, () -> ramp.fillSample(1.5, sample));
        assertThrows(ChartException.class, () -> new ThickPolyline(new int[] {1}, new int[] {1}, 1, 2));
    }

    @Test
    void brightenedPolygonIsDrawnWithItsColourCappedAt255()
    {
        ChartCanvas canvas = new ChartCanvas();
        PropertyId id = new PropertyId(277, 0, 0);
        // Brightening by 1.5 turns 200 into 300, capped at 255, turns 100 into 150 and turns 40
        // into 60.
        canvas.setColor(id, new Color(200, 100, 40));
        // 100x100 pixels over a virtual extent of 3600: the square covers pixels 25..75.
        PolygonRenderer square = new PolygonRenderer(canvas.getRenderList(), id,
                new Polygon(new int[] {-900, 900, 900, -900}, new int[] {-900, -900, 900, 900}, 4),
                new ShapeStyle(canvas, id, true), 1.5);

        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The mapper spreads 3600 virtual units over 100 pixels in each direction.
        square.drawContent(g, new CoordinateMapper(100, 100, 3600, 3600));
        g.dispose();

        assertEquals(new Color(255, 150, 60).getRGB(), image.getRGB(50, 50));
    }

    @Test
    void imageTurnedBy180IsMirroredAcrossTheTile()
    {
        // a 2x1 image, red on the left and blue on the right
        BufferedImage tile = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        tile.setRGB(0, 0, Color.red.getRGB());
        tile.setRGB(1, 0, Color.blue.getRGB());
        ImageFill fill = new ImageFill(tile, ImageFill.MODE_TILE, ImageFill.ORIENTATION_180, ImageFill.ALIGN_START);

        BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        fill.fillRect(g, new ChartCanvas(), 0, 0, 2, 1);
        g.dispose();

        // After the 180 degree turn, the left pixel shows blue and the right one red.
        assertEquals(Color.blue.getRGB(), image.getRGB(0, 0));
        assertEquals(Color.red.getRGB(), image.getRGB(1, 0));
    }

    @Test
    void imageDeliveredInTilesLandsInTheFullWidthArray()
    {
        // A 4x2 image delivered as its left and right halves.
        int[] target = new int[8];
        ArrayImageFilter filter = new ArrayImageFilter(target);
        // The row width of 4 comes from here, and each tile pixel then lands at x + y * 4.
        filter.setDimensions(4, 2);
        ColorModel model = ColorModel.getRGBdefault();
        // With a scan size of 2, the values 1 and 2 form row 0 and 5 and 6 form row 1, so they
        // land at indices 0, 1, 4 and 5.
        filter.setPixels(0, 0, 2, 2, model, new int[] {1, 2, 5, 6}, 0, 2);
        // The right half lands at indices 2, 3, 6 and 7, so the target reads 1 to 8 in order.
        filter.setPixels(2, 0, 2, 2, model, new int[] {3, 4, 7, 8}, 0, 2);

        for (int i = 0; i < 8; i++)
            assertEquals(i + 1, target[i] & 0xFF, "pixel " + i);
    }
}
