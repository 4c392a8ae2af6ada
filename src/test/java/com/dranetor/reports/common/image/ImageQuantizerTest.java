/*
 * Encodes a 6x4 true-colour image with ImageIO as a BMP, with the left three columns red and the
 * right three blue. It then loads the bytes as a BitmapImage and checks that quantizing to 8 bits
 * keeps the pixel size and both colours.
 */
package com.dranetor.reports.common.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import com.dranetor.reports.common.BitmapImage;

class ImageQuantizerTest
{
    @Test
    void quantizesATrueColourBitmapToAnEightBitOneOfTheSameSize() throws Exception
    {
        BufferedImage source = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 4; y++) {
                source.setRGB(x, y, x < 3 ? Color.RED.getRGB() : Color.BLUE.getRGB());
            }
        }
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(source, "bmp", bmp);

        // The result of fromBytes is cast to BitmapImage, because quantizeTo8Bit is called on that
        // type.
        BitmapImage image = (BitmapImage) BitmapImage.fromBytes(bmp.toByteArray());
        assertNotNull(image);
        BitmapImage quantized = image.quantizeTo8Bit();

        assertNotNull(quantized);
        assertEquals(new Dimension(6, 4), quantized.getPixelSize());
        int[] pixels = quantized.getPixelData();
        // In rows of 6 pixels, indices 0 and 5 are x 0 (red half) and x 5 (blue half) of one row.
        // The top byte is masked off so that only the RGB part is compared.
        assertEquals(Color.RED.getRGB() & 0xFFFFFF, pixels[0] & 0xFFFFFF);
        assertEquals(Color.BLUE.getRGB() & 0xFFFFFF, pixels[5] & 0xFFFFFF);
    }
}
