package com.dranetor.PNGEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Utility class for encoding a PNG image.
 */
public class PNGEncoder
{
	/**
	 * A Pixel Source is used by the encoder to read pixels from an image. Clients
	 * may supply their own pixel sources for the desired source format.
	 */
	public interface PixelSource
	{
		/**
		 * Return whether or not the image has an alpha channel
		 * 
		 * @return true if an alpha channel is specified
		 */
		boolean includeAlpha();
		/**
		 * Get the image width in pixels
		 * 
		 * @return the image width
		 */
		int getWidth();
		/**
		 * Get the image height in scanlines
		 * 
		 * @return the image height
		 */
		int getHeight();
		/**
		 * Fill the scanline buffer with an entire scanline of pixels.
		 * 
		 * @param scanLine raw image scanline to be filled
		 * @param offset will be filled with pixel data starting at [ offset ]
		 * @param y the scanline to be extracted
		 */
		void fillScanLine( byte[] scanLine, int offset, int y );
	}

	public static abstract class AbstractPixelSource implements PixelSource
	{
		protected boolean includeAlpha;
		protected int width;
		protected int height;


		protected AbstractPixelSource( int width, int height )
		{
			this( false, width, height );
		}

		protected AbstractPixelSource( boolean includeAlpha, int width, int height )
		{
			this.includeAlpha = includeAlpha;
			this.width = width;
			this.height = height;
		}

		public boolean includeAlpha()
		{
			return includeAlpha;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeight()
		{
			return height;
		}

	}

	// predefined constants
	private static final byte[] PNG_SIGNATURE =
	{
		(byte) 0x89,
		(byte) 'P',
		(byte) 'N',
		(byte) 'G',
		(byte) 0x0D,
		(byte) 0x0A,
		(byte) 0x1A,
		(byte) 0x0A
	};

	private static final int maxBufferSize = 32767;

	private PNGEncoder()//cannot be instantiated
	{
	}

	
	/**
	 * Encodes the provided BufferedImage and writes the resulting 
	 * PNG to the supplied OutputStream. Uses the default compression 
	 * level, and includes an alpha channel (if the image explicitly declares one).
	 * 
	 * @param image the BufferedImage to encode
	 * @param outputStream the destination output stream
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( BufferedImage image, OutputStream outputStream ) throws IOException
	{
		encode( image, true, outputStream, Deflater.DEFAULT_COMPRESSION );
	}

	
	/**
	 * Encodes the provided BufferedImage and writes the resulting 
	 * PNG to the supplied OutputStream. Uses the specified compression 
	 * level, and includes an alpha channel (if the image explicitly declares one).
	 * 
	 * @param image the BufferedImage to encode
	 * @param outputStream the destination output stream
	 * @param compressionLevel a deflater compression level (0..9); or -1 for the default level
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( BufferedImage image, OutputStream outputStream, int compressionLevel ) throws IOException
	{
		encode( image, true, outputStream, compressionLevel );
	}

	
	/**
	 * Encodes the BufferedImage and writes the resulting 
	 * PNG to the supplied OutputStream. Uses the default
	 * compression level.
	 * 
	 * @param image the BufferedImage to encode
	 * @param alpha when true, the image's alpha channel is included in the result
	 * @param outputStream the destination output stream
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( BufferedImage image, boolean alpha, OutputStream outputStream ) throws IOException
	{
		encode( image, alpha, outputStream, Deflater.DEFAULT_COMPRESSION );
	}

	
	/**
	 * Encodes the BufferedImage as a PNG and writes the image to the supplied OutputStream. 
	 * 
	 * @param image the BufferedImage to encode
	 * @param alpha when true, the image's alpha channel is included in the result
	 * @param outputStream the destination output stream
	 * @param compressionLevel a deflater compression level (0..9); or -1 for the default level
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( BufferedImage image, boolean alpha, OutputStream outputStream, int compressionLevel ) throws IOException
	{
		encode( BufferedImagePixelSource.createSource( image, alpha ), outputStream, compressionLevel );
	}


	
	/**
	 * Encodes an ARGB integer array as a PNG and writes the image to the supplied OutputStream. 
	 * Alpha is ignored, and the default compression level is used.
	 * 
	 * <p>
	 * Note: The <tt>pixels</tt> array is referenced in client space, so subsequent
	 * changes to the array data after calling this method will reflect in the
	 * encoded data.
	 * 
	 * @param pixels the image data in ARGB format
	 * @param w the image width in pixels
	 * @param h the image height in pixels (and scanlines)
	 * @param out the destination output stream
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( int[] pixels, int w, int h, OutputStream out ) throws IOException
	{
		encode( pixels, false, w, h, out, Deflater.DEFAULT_COMPRESSION );
	}

	
	/**
	 * Encodes an ARGB integer array as a PNG and writes the image to the supplied OutputStream. 
	 * Alpha is ignored, and the supplied compression level is used.
	 * 
	 * <p>
	 * Note: The <tt>pixels</tt> array is referenced in client space, so subsequent
	 * changes to the array data after calling this method will reflect in the
	 * encoded data.
	 * 
	 * @param pixels the image data in ARGB format
	 * @param w the image width in pixels
	 * @param h the image height in pixels (and scanlines)
	 * @param out the destination output stream
	 * @param compressionLevel a deflater compression level (0..9); or -1 for default level
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( int[] pixels, int w, int h, OutputStream out, int compressionLevel ) throws IOException
	{
		encode( pixels, false, w, h, out, compressionLevel );
	}

	
	/**
	 * Encodes an ARGB integer array as a PNG and writes the image to the supplied OutputStream. 
	 * The supplied flag determines whether the pixel data's alpha channel is used, and the default 
	 * compression level is used.
	 * 
	 * <p>
	 * Note: The <tt>pixels</tt> array is referenced in client space, so subsequent
	 * changes to the array data after calling this method will reflect in the
	 * encoded data.
	 * 
	 * @param pixels the image data in ARGB format
	 * @param w the image width in pixels
	 * @param h the image height in pixels (and scanlines)
	 * @param alpha when true, the pixels' alpha channel is included in the result
	 * @param out the destination output stream
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( int[] pixels, boolean alpha, int w, int h, OutputStream out ) throws IOException
	{
		encode( pixels, alpha, w, h, out, Deflater.DEFAULT_COMPRESSION );
	}

	
	/**
	 * Encodes an ARGB integer array as a PNG and writes the image to the supplied OutputStream. 
	 * The supplied flag determines whether the pixel data's alpha channel is used, and the supplied 
	 * compression level is used.
	 * 
	 * <p>
	 * Note: The <tt>pixels</tt> array is referenced in client space, so subsequent
	 * changes to the array data after calling this method will reflect in the
	 * encoded data.
	 * 
	 * @param pixels the image data in ARGB format
	 * @param w the image width in pixels
	 * @param h the image height in pixels (and scanlines)
	 * @param alpha when true, the pixels' alpha channel is included in the result
	 * @param out the destination output stream
	 * @param compressionLevel a deflater compression level (0..9); or -1 for default level
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( int[] pixels, boolean alpha, int w, int h, OutputStream out, int compressionLevel ) throws IOException
	{
		encode( new IntArrayPixelSource( pixels, alpha, w, h ), out, compressionLevel );
	}

	
	/**
	 * Encodes the provided PixelSource as a PNG and writes the image to the
	 * specified OutputStream. The default compression level is used.
	 * 
	 * @param source the image data as a PixelSource
	 * @param out the destination output stream
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( PixelSource source, OutputStream out ) throws IOException
	{
		encode( source, out, Deflater.DEFAULT_COMPRESSION );
	}

	
	/**
	 * Encodes the provided PixelSource as a PNG and writes the image to the
	 * specified OutputStream.
	 * 
	 * @param source the image data as a PixelSource
	 * @param out the destination output stream
	 * @param compressionLevel a deflater compression level (0..9); or -1 for default level
	 * @exception IOException if an IO error occurs
	 */
	public static void encode( PixelSource source, OutputStream out, int compressionLevel ) throws IOException
	{
		PngChunk ihdrChunk = new PngChunk( PngChunk.IHDR_TYPE );
		PngChunk idatChunk = new PngChunk( PngChunk.IDAT_TYPE );
		PngChunk iendChunk = new PngChunk( PngChunk.IEND_TYPE );

		Deflater deflater = new Deflater( compressionLevel );
		DeflaterOutputStream zlibOut =
			new DeflaterOutputStream( idatChunk.getData(), deflater );

		try
		{
			// write signature to output stream
			out.write( PNG_SIGNATURE );

			int imgWidth = source.getWidth();
			int imgHeight = source.getHeight();

			// write IHDR data
			ihdrChunk.appendInt( imgWidth );
			ihdrChunk.appendInt( imgHeight );
			ihdrChunk.appendByte( 8 ); // bitdepth
			ihdrChunk.appendByte( source.includeAlpha() ? 6 : 2 ); // color type
			ihdrChunk.appendByte( 0 ); // compression
			ihdrChunk.appendByte( 0 ); // filter
			ihdrChunk.appendByte( 0 ); // interlace
			ihdrChunk.writeTo( out );

			// write IDAT data
			int startRow = 0;
			// the buffer must hold at least one full scanline plus its filter byte
			byte[] scanLine = new byte[Math.max( maxBufferSize, imgWidth * ( source.includeAlpha() ? 4 : 3 ) + 1 )];
			int bytesPerPixel = source.includeAlpha() ? 4 : 3;

			for ( int h = imgHeight; h > 0; )
			{
				int rows =
					Math.min( Math.max( 1, scanLine.length / ( imgWidth * bytesPerPixel + 1 ) ), h );
				int outp = 0;

				for ( int y = startRow; y < ( startRow + rows ); y++ )
				{
					scanLine[outp++] = 0; // filter byte
					source.fillScanLine( scanLine, outp, y );
					outp += imgWidth * bytesPerPixel;
				}

				zlibOut.write( scanLine, 0, outp );
				startRow += rows;
				h -= rows;
			}
			zlibOut.finish();
			idatChunk.writeTo( out );

			// write IEND
			iendChunk.writeTo( out );
		}
		finally
		{
			ihdrChunk.close();
			idatChunk.close();
			iendChunk.close();
			try
			{
				zlibOut.close();
			}
			catch(IOException ioEx){
			} //ignore
			deflater.end();
		}
	}

	private static class IntArrayPixelSource extends AbstractPixelSource
	{
		private int[] pixels;


		public IntArrayPixelSource( int[] pixels, boolean includeAlpha, int width, int height )
		{
			super( includeAlpha, width, height );
			this.pixels = pixels;
		}

		public void fillScanLine( byte[] scanLine, int offset, int y )
		{
			int p = y * width;
			for ( int x = 0; x < width; x++ )
			{
				int pixel = pixels[p++];

				scanLine[offset++] = (byte) ( pixel >>> 16 ); // Red
				scanLine[offset++] = (byte) ( pixel >>> 8 ); // Green
				scanLine[offset++] = (byte) ( pixel ); // Blue

				if ( includeAlpha )
				{
					scanLine[offset++] = (byte) ( pixel >>> 24 ); // Alpha
				}
			}
		}

	}

	private abstract static class BufferedImagePixelSource extends AbstractPixelSource
	{
		BufferedImage image;


		static BufferedImagePixelSource createSource( BufferedImage image, boolean includeAlpha )
		{
			ColorModel model = image.getColorModel();

			if ( !model.getColorSpace().isCS_sRGB() || ( model.hasAlpha() && model.isAlphaPremultiplied() ) )
			{
				//non-sRGB or premultiplied color models are read through
				//BufferedImage.getRGB(), which converts them.
				return new RgbPixelSource( image, includeAlpha );
			}

			//attempt to read the data directly from the raster
			Raster raster = image.getRaster();
			SampleModel sm = raster.getSampleModel();

			if ( sm instanceof SinglePixelPackedSampleModel
				&& raster.getNumDataElements() == 1 ) //bits are "packed".. masks will extract each band 
			{
				if ( raster.getTransferType() == DataBuffer.TYPE_INT )
				{
					return new IntPackedPixelSource( image, includeAlpha );
				}
				else if ( raster.getTransferType() == DataBuffer.TYPE_USHORT )
				{
					return new ShortPackedPixelSource( image, includeAlpha );
				}
				else if ( raster.getTransferType() == DataBuffer.TYPE_BYTE )
				{
					return new BytePackedPixelSource( image, includeAlpha );
				}
			}
			else if ( sm instanceof PixelInterleavedSampleModel
				&& raster.getTransferType() == DataBuffer.TYPE_BYTE
				&& ( ( raster.getNumDataElements() == 3 )
					|| ( raster.getNumDataElements() == 4 ) ) )
			{
				return new InterleavedPixelSource( image, includeAlpha );
			}

			return new RgbPixelSource( image, includeAlpha );
		}


		private BufferedImagePixelSource( BufferedImage image, boolean includeAlpha )
		{
			super( includeAlpha, image.getWidth(), image.getHeight() );
			this.image = image;
			if ( this.image.getColorModel().getTransparency() == ColorModel.OPAQUE )
			{
				this.includeAlpha = false;
			}
		}


		/**
		 * Simplest and most general case for filling a scanline. Uses
		 * BufferedImage#getRGB() 2D accessor to access the color and alpha data,
		 * then simply copies into the scanline, dropping the alpha byte if alpha
		 * isn't included.
		 */
		private static class RgbPixelSource extends BufferedImagePixelSource
		{
			private int[] pixelRow;


			RgbPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				pixelRow = new int[width];
			}

			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				//always get the image data - this picks up alpha information.
				image.getRGB( 0, y, width, 1, pixelRow, 0, width );

				for ( int x = 0; x < width; x++ )
				{
					int pixel = pixelRow[x];

					scanLine[offset++] = (byte) ( pixel >>> 16 ); // Red
					scanLine[offset++] = (byte) ( pixel >>> 8 ); // Green
					scanLine[offset++] = (byte) ( pixel ); // Blue

					if ( includeAlpha )
					{
						scanLine[offset++] = (byte) ( pixel >>> 24 ); // Alpha
					}
				}
			}

		}

		private static class IntPackedPixelSource extends PackedPixelSource
		{
			private int[] intPixels;


			IntPackedPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				intPixels = new int[width];
			}

			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				raster.getDataElements( 0, y, width, 1, intPixels );
				super.fillScanLine( scanLine, offset, y );
			}

			int readSample( int index )
			{
				return intPixels[index];
			}
		}

		private static class ShortPackedPixelSource extends PackedPixelSource
		{
			private short[] shortPixels;


			ShortPackedPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				shortPixels = new short[width];
			}

			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				raster.getDataElements( 0, y, width, 1, shortPixels );
				super.fillScanLine( scanLine, offset, y );
			}

			int readSample( int index )
			{
				return shortPixels[index];
			}
		}

		private static class BytePackedPixelSource extends PackedPixelSource
		{
			private byte[] bytePixels;


			BytePackedPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				bytePixels = new byte[width];
			}

			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				raster.getDataElements( 0, y, width, 1, bytePixels );
				super.fillScanLine( scanLine, offset, y );
			}

			int readSample( int index )
			{
				return bytePixels[index];
			}
		}

		private abstract static class PackedPixelSource extends BufferedImagePixelSource
		{

			Raster raster;

			//masks needed to extract pixel samples from packed data
			int redMask, greenMask, blueMask, alphaMask;

			//the number of bits to shift to get from the masked sample to the first bit.
			int redOffset, greenOffset, blueOffset, alphaOffset;

			//the number of bits in each band/sample
			int redSize, greenSize, blueSize, alphaSize;


			PackedPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				raster = image.getRaster();
				SinglePixelPackedSampleModel sm =
					(SinglePixelPackedSampleModel) raster.getSampleModel();
				int[] masks = sm.getBitMasks();

				redMask = masks[0];
				greenMask = masks[1];
				blueMask = masks[2];

				int[] offsets = sm.getBitOffsets();
				redOffset = offsets[0];
				greenOffset = offsets[1];
				blueOffset = offsets[2];

				redSize = sm.getSampleSize( 0 );
				greenSize = sm.getSampleSize( 1 );
				blueSize = sm.getSampleSize( 2 );

				if ( this.includeAlpha )
				{
					alphaMask = masks[3];
					alphaOffset = offsets[3];
					alphaSize = sm.getSampleSize( 3 );
				}
			}

			// returns the packed pixel value at the given index of the current scanline
			abstract int readSample( int pixelIndex );


			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				for ( int x = 0; x < width; x++ )
				{
					int pixel = readSample( x );

					scanLine[offset++] = extractSample( pixel, redMask, redOffset, redSize );
					scanLine[offset++] = extractSample( pixel, greenMask, greenOffset, greenSize );
					scanLine[offset++] = extractSample( pixel, blueMask, blueOffset, blueSize );

					if ( includeAlpha )
					{
						scanLine[offset++] = extractSample( pixel, alphaMask, alphaOffset, alphaSize );
					}
				}
			}

			final byte extractSample( int pixel, int mask, int offset, int size )
			{
				int masked;

				//if all the mask bits are set, simply return 0xff.
				if ( ( masked = pixel & mask ) == mask )
				{
					return (byte) 0xff;
				}
				else
				{
					return (byte) ( ( masked >>> offset ) << ( 8 - size ) );
				}
			}

		}

		private static class InterleavedPixelSource extends BufferedImagePixelSource
		{
			private Raster raster;
			private int pixelStride;
			private byte[] buffer;
			private static final int RED_INDEX = 0;
			private static final int GREEN_INDEX = 1;
			private static final int BLUE_INDEX = 2;
			private static final int ALPHA_INDEX = 3;


			InterleavedPixelSource( BufferedImage image, boolean includeAlpha )
			{
				super( image, includeAlpha );
				this.raster = image.getRaster();
				this.pixelStride =
					( (PixelInterleavedSampleModel) raster.getSampleModel() ).getPixelStride();
				buffer = new byte[width * pixelStride];
			}

			public void fillScanLine( byte[] scanLine, int offset, int y )
			{
				raster.getDataElements( 0, y, width, 1, buffer );

				int pixelIndex = 0;
				for ( int x = 0; x < width; x++ )
				{
					scanLine[offset++] = buffer[pixelIndex + RED_INDEX];
					scanLine[offset++] = buffer[pixelIndex + GREEN_INDEX];
					scanLine[offset++] = buffer[pixelIndex + BLUE_INDEX];

					if ( includeAlpha )
					{
						scanLine[offset++] = buffer[pixelIndex + ALPHA_INDEX];
					}
					pixelIndex = pixelIndex + pixelStride;
				}
			}
		}

	}

}
