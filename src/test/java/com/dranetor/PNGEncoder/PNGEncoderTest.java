/*
 * Encodes a drawn RGB image with PNGEncoder.encode into memory, reads the bytes back with ImageIO
 * and checks that the size and every packed RGB value match, so the encoding must lose nothing for
 * this image type.
 */
package com.dranetor.PNGEncoder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class PNGEncoderTest
{
	@Test
	void encodedImageReadsBackWithTheSamePixels() throws Exception
	{
		// The white fill, the oval and the diagonal line give rows a mix of three colours, and
		// each failing pixel names its own x,y in the message.
		BufferedImage image = new BufferedImage( 37, 23, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = image.createGraphics();
		g.setColor( Color.WHITE );
		g.fillRect( 0, 0, 37, 23 );
		g.setColor( new Color( 200, 30, 90 ) );
		g.fillOval( 3, 2, 30, 18 );
		g.setColor( new Color( 10, 120, 250 ) );
		g.drawLine( 0, 22, 36, 0 );
		g.dispose();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PNGEncoder.encode( image, out );
		// ImageIO.read returns null when no reader accepts the bytes, so unreadable output fails
		// at the width check below.
		BufferedImage read = ImageIO.read( new ByteArrayInputStream( out.toByteArray() ) );

		assertEquals( image.getWidth(), read.getWidth() );
		assertEquals( image.getHeight(), read.getHeight() );
		for ( int y = 0; y < image.getHeight(); y++ )
			for ( int x = 0; x < image.getWidth(); x++ )
				assertEquals( image.getRGB( x, y ), read.getRGB( x, y ), "pixel " + x + "," + y );
	}
}
