/*
 * Builds an 8x8 uncompressed 32-bit DIB in memory with every pixel the same colour and converts it
 * to JPEG with ImageUtils. It then decodes the JPEG with ImageIO and checks the centre pixel's
 * channels.
 */
package com.dranetor.reports.common.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageUtilsTest
{
    @Test
    void convertsAThirtyTwoBitBitmapToJpeg() throws Exception
    {
        int width = 8;
        int height = 8;
        ByteBuffer dib = ByteBuffer.allocate(40 + width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        // A 40-byte BITMAPINFOHEADER, little-endian: header size, width, positive height
        // (bottom-up rows), 1 plane, 32 bits per pixel, compression 0 (BI_RGB), image size 8 * 8 *
        // 4 = 256, and 2835 pixels per metre (about 72 dpi) both ways. Zero is given for colours
        // used and colours important.
        dib.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 32)
           .putInt(0).putInt(width * height * 4).putInt(2835).putInt(2835).putInt(0).putInt(0);
        for (int i = 0; i < width * height; i++) {
            // Each DIB pixel is stored in blue, green, red order, so red is 0xC0, green 0x40 and
            // blue 0x20.
            dib.put((byte) 0x20).put((byte) 0x40).put((byte) 0xC0).put((byte) 0); // blue, green, red, reserved
        }

        byte[] jpeg = ImageUtils.convertDIBtoJPEG(dib.array(), false, 90);

        assertNotNull(jpeg);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(jpeg));
        Color pixel = new Color(decoded.getRGB(4, 4));
        // JPEG is lossy, so each channel may differ by up to 12 from the value written.
        assertEquals(0xC0, pixel.getRed(), 12);
        assertEquals(0x40, pixel.getGreen(), 12);
        assertEquals(0x20, pixel.getBlue(), 12);
    }
}
