/*
 * Draws a 21 by 13 image, red on its left part and blue on its right, and encodes it with
 * JpegEncoder into a byte stream. It then decodes the result with ImageIO and checks that the
 * width and height come back unchanged and that each half keeps its dominant colour.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class JpegEncoderTest
{
    @Test
    void encodedImageDecodesWithItsSizeAndColours() throws Exception
    {
        // 21 x 13 is no multiple of 8, so the padded edge blocks are written too
        BufferedImage image = new BufferedImage(21, 13, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.RED);
        // Columns 0 to 9 are red and 10 to 20 are blue, so the sample points at x 3 and x 17 sit
        // well inside each colour, away from the seam.
        g.fillRect(0, 0, 10, 13);
        g.setColor(Color.BLUE);
        g.fillRect(10, 0, 11, 13);
        g.dispose();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The TwipSize passed here repeats the pixel size, and encode writes its whole output into
        // out before it is read back.
        new JpegEncoder(image, 90, out, new TwipSize(21, 13)).encode();

        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertNotNull(decoded);
        assertEquals(21, decoded.getWidth());
        assertEquals(13, decoded.getHeight());
        Color left = new Color(decoded.getRGB(3, 6));
        Color right = new Color(decoded.getRGB(17, 6));
        // The loose bounds, above 200 and below 60, leave room for lossy compression error while
        // still telling red from blue.
        assertTrue(left.getRed() > 200 && left.getBlue() < 60, "left is " + left);
        assertTrue(right.getBlue() > 200 && right.getRed() < 60, "right is " + right);
    }
}
