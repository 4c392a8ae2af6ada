/*
 * Writes a 3-by-2 RGB image with DibImageWriter and reads the bitmap bytes back with ImageIO to
 * check the size and each pixel. It then compares the DIB bytes with the bitmap.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class DibImageWriterTest {

    @Test
    void bitmapBytesReadBackAsTheSamePixels() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0x123456, 0xFFFFFF, 0x000000};
        for (int i = 0; i < colours.length; i++) {
            // Index i maps to column i % 3 and row i / 3, so i = 4 is pixel (1, 1).
            image.setRGB(i % 3, i / 3, colours[i]);
        }
        byte[] bitmap = new DibImageWriter(image, new Dimension(96, 96)).getBitmapBytes();
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(bitmap));
        assertEquals(3, back.getWidth());
        assertEquals(2, back.getHeight());
        for (int i = 0; i < colours.length; i++) {
            // getRGB returns alpha in the top byte, so only the low 24 bits are compared.
            assertEquals(colours[i], back.getRGB(i % 3, i / 3) & 0xFFFFFF, "pixel " + i);
        }
        byte[] dib = new DibImageWriter(image, new Dimension(96, 96)).getDibBytes();
        // the DIB is the bitmap less its 14-byte file header
        assertEquals(bitmap.length - 14, dib.length);
        assertEquals(bitmap[14], dib[0]);
    }
}
