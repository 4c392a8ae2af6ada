/*
 * Reads, writes and parses device-independent bitmaps, and renders them into metafiles.
 * readBmpFile removes the 14-byte file header from a bitmap file. writeBitmap does the reverse: it
 * puts an optional file header and the 40-byte info header in front of the raster bytes. parseDib
 * and parseDibAt decode the info header. writeMetafile validates that header, wraps the pixel
 * bytes in an AWT raster, copies them into a BufferedImage and passes it to MetafileImageWriter.
 * Further static helpers handle row alignment, single-bit pixels, palette sizes, bit depths and
 * nibble packing, and RgbColor reads and writes colors as three or four bytes.
 */
package com.dranetor.reports.exporters.metafile;

import com.dranetor.reports.common.MetafileImageWriter;
import com.dranetor.reports.exporters.binary.DataSink;
import com.dranetor.reports.exporters.binary.DataSource;
import com.dranetor.reports.exporters.binary.StreamDataReader;
import com.dranetor.reports.exporters.binary.StreamDataWriter;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RasterFormatException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapUtil {
	/**
	 * Single-bit masks indexed by bit position within a byte. Position 0 is the most significant
	 * bit, and setPixelBit relies on that order.
	 */
	public static final byte[] BIT_MASKS = {
		(byte)0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01
	};

	private BitmapUtil() { }

	/**
	 * Returns everything after the file header, so the result starts with the DIB info header. The
	 * declared file size must be at least 14 and no larger than the file on disk. For a declared
	 * size of 1078, the returned array holds 1064 bytes.
	 */
	public static byte[] readBmpFile(String fileName) throws FileNotFoundException, IOException {
		InputStream inStream = new BufferedInputStream(new FileInputStream(fileName));
		try {
			BmpFileHeader fileHeader = new BmpFileHeader();
			fileHeader.read(inStream);
			long fileLength = new File(fileName).length();
			if (fileHeader.fileSize < BmpFileHeader.FILE_HEADER_SIZE || fileHeader.fileSize > fileLength) {
				throw new IOException("Invalid bitmap file");
			}
			byte[] data = new byte[ fileHeader.fileSize - BmpFileHeader.FILE_HEADER_SIZE ];
			inStream.read(data);
			return data;
		} finally {
			// Closed in every case, including when the size check throws.
			inStream.close();
		}
	}
	
	/**
	 * Writes an optional file header, then the info header, then rasterData unchanged. The file
	 * header's size counts 14 + 40 + rasterData.length bytes. Its data offset skips both headers
	 * plus four bytes per palette entry.
	 */
	public static void writeBitmap(boolean writeBmpFileHeader, DibInfoHeader infoHeader, byte[] rasterData, OutputStream stream)
		throws FileNotFoundException, IOException {
		
		if (null == infoHeader || null == rasterData) {
			throw new IllegalArgumentException();
		}
		
		if (writeBmpFileHeader) {
			BmpFileHeader fileHeader = new BmpFileHeader();
			fileHeader.fileSize = BmpFileHeader.FILE_HEADER_SIZE + DibInfoHeader.HEADER_SIZE + rasterData.length;
			fileHeader.dataOffset = DibInfoHeader.HEADER_SIZE + BmpFileHeader.FILE_HEADER_SIZE;
			int colorTableSize = 0;
			// Depths 1, 4 and 8 get a full palette of 2, 16 or 256 entries by default, and other
			// depths get none. A non-zero colorsUsed overrides either case. Example: 8 bits with
			// colorsUsed 0 gives 54 + 4*256 = 1078, while colorsUsed 16 gives 54 + 64 = 118.
			switch (infoHeader.bitCount) {
				case 1:
				case 4:
				case 8:
					colorTableSize = 1 << infoHeader.bitCount;
					break;
			}
			if (0 != infoHeader.colorsUsed) colorTableSize = infoHeader.colorsUsed;
			fileHeader.dataOffset += 4 * colorTableSize;
			fileHeader.write(stream);
			fileHeader = null;
		}

		infoHeader.write(stream);
		stream.write(rasterData);
	}
	
	public static DibInfoHeader parseDib(byte[] image) {
		return parseDibAt(image,0,image.length);
	}

	/**
	 * Decodes the 40-byte info header starting at offset. Returns null when the array is null,
	 * when length is below 40, when offset lies past the end of the array, or when reading fails.
	 * length is used only for that check.
	 */
	public static DibInfoHeader parseDibAt(byte[] image, int offset, int length) {
		if (null == image || length < BitmapUtil.DibInfoHeader.HEADER_SIZE || image.length < offset) {
			return null;
		}

		DibInfoHeader info = new DibInfoHeader();
		ByteArrayInputStream stream = new ByteArrayInputStream(image);
		try {
			stream.skip(offset);
			info.read(stream);
			stream.close();
		} catch (IOException e) {
			return null;
		}
		return info;
	}

	/**
	 * Renders into an in-memory buffer that starts at half the input size. An IOException yields
	 * null, while format problems reach the caller as RasterFormatException from writeMetafile.
	 */
	public static byte[] convertToMetafile(byte[] image, boolean aspect, int approx)
	{
		if (null == image || 0 == image.length) {
			throw new IllegalArgumentException("Cannot convert NULL image");
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream(image.length/2);
		try {
			writeMetafile(image, aspect, approx, stream);
		} catch (IOException ioe) {
			return null;
		}
		return stream.toByteArray();
	}

	/**
	 * Render a DIB to a metafile
	 * @param image a byte array containing the DIB
	 * @param aspect flag passed on to the image writer
	 * @param approx the approximation passed on to the image writer
	 * @param stream the metafile will be written to the <CODE>OutputStream</CODE> object provided
	 * @throws IOException if an I/O error occurs
	 */
	public static void writeMetafile(byte[] image, boolean aspect, int approx, OutputStream stream)
		throws IOException {

		int imageType = BufferedImage.TYPE_3BYTE_BGR;
		int pixelStride = 4;
		int scanlineStride = 0;
		int dataOffset = 0;
		int dataLength = 0;
		ComponentSampleModel sampler = null;
		DataBufferByte dbb = null;
		IndexColorModel colorModel = null;
		
		if (null == image || 0 == image.length) {
			throw new IllegalArgumentException("Cannot convert NULL image");
		}
		
		// Only the 40-byte header form is accepted. A header whose own size field differs is
		// rejected, and so is a width or height that is not positive.
		DibInfoHeader info = BitmapUtil.parseDib(image);
		if (null == info || DibInfoHeader.HEADER_SIZE != info.headerSize) {
			throw new RasterFormatException("Invalid bitmap");
		}

		if (info.width <= 0 || info.height <= 0) {
			throw new RasterFormatException("Invalid bitmap");
		}

		// Rows are padded to a multiple of four bytes. Example: width 10 at 24 bits gives 30
		// bytes, which rounds down to 28 and then gains 4 to reach 32, while a row of exactly 32
		// bytes stays as is. For 1- and 4-bit images the bytes-per-pixel value is 0, so the stride
		// is 0.
		long stride = (long)info.width * (long)(info.bitCount >> 3);
		stride = ((stride >> 2) << 2) + ((0 != (stride & 3)) ? 4 : 0);
		long totalBytes = stride * (long)info.height;
		// Computed as long so that an oversized bitmap is caught here rather than wrapping when
		// cast to int for the raster.
		if (stride > Integer.MAX_VALUE || totalBytes > Integer.MAX_VALUE) {
			throw new RasterFormatException("Invalid bitmap");
		}
		scanlineStride = (int)stride;

		pixelStride = info.bitCount >> 3;
		dataLength = (int)totalBytes;
		int[] bandOffsets = null;

		// Offset of the pixel bytes for the 8-bit case: header plus a full palette, 40 + 1024 =
		// 1064, unless colorsUsed shortens the palette. Only the 8-bit branch uses this value.
		int headerSize = DibInfoHeader.HEADER_SIZE;
		headerSize += (1 << info.bitCount) * 4;
		if (0 != info.colorsUsed) {
			headerSize = info.headerSize + info.colorsUsed * 4;
		}
		
		// Only depths 8, 24 and 32 set a sample model and a data buffer. For 1, 4 and 16 both stay
		// null and the check after the switch throws, and any other depth throws at once.
		switch (info.bitCount) {
			case 1:
				{ /* black & white -- no raster is built for this depth */
					imageType = BufferedImage.TYPE_BYTE_BINARY;
					int rowBytes = (info.width >> 3) + ( 0 != (info.width&3) ? 1 : 0 );
					break;
				}
			case 4:
				{ /* 16 color -- no raster is built for this depth */
					imageType = BufferedImage.TYPE_BYTE_BINARY;
					int rowBytes = (info.width >> 1) + ( (0 != (info.width&1)) ? 1 : 0 );
					break;
				}
			case 8:
				{ /* 256 color -- treat it as an indexed 8-bit image */
					imageType = BufferedImage.TYPE_BYTE_INDEXED;
					int numColors = 256;
					// A negative count, or more than 256 entries, cannot describe an 8-bit
					// palette.
					if (info.colorsUsed < 0 || info.colorsUsed > 256) {
						throw new RasterFormatException("Invalid bitmap");
					}
					if (0 != info.colorsUsed) {
						numColors = info.colorsUsed;
						headerSize = info.headerSize + numColors*4;
					}
					dataOffset = headerSize;
					// Both the palette and the pixel block must lie inside the array before any
					// byte is read or wrapped.
					checkRange(image, info.headerSize, (long)numColors * 4);
					checkRange(image, dataOffset, dataLength);
					byte[] r = new byte[numColors];
					byte[] g = new byte[numColors];
					byte[] b = new byte[numColors];
					// Each palette entry takes four bytes, stored as blue, green, red and a spare
					// byte. The loop sorts them into separate red, green and blue arrays.
					int off = info.headerSize;
					for (int i = 0; i < numColors; ++i) {
						r[i] = image[off+2];
						g[i] = image[off+1];
						b[i] = image[off+0];
						off += 4; /* the final byte is a "reserved" value */
					}
					colorModel = new IndexColorModel(8,numColors,r,g,b);
					bandOffsets = new int[] { 0 };
					// One band per pixel holds the palette index. The data buffer wraps the
					// caller's array starting at dataOffset.
					sampler = new ComponentSampleModel(DataBuffer.TYPE_BYTE,info.width,info.height,pixelStride,scanlineStride,bandOffsets);
					dbb = new DataBufferByte(image,dataLength,dataOffset);
					r = g = b = null;
					break;
				}
			case 16:
				{ /* 32K color -- no raster is built for this depth */
					imageType = BufferedImage.TYPE_USHORT_555_RGB;
					break;
				}
			case 24:
				{ /* true color -- treat it as a BGR image */
					imageType = BufferedImage.TYPE_3BYTE_BGR;
					dataOffset = info.headerSize;
					checkRange(image, dataOffset, dataLength);
					// Pixels are stored as blue, green, red, so band 0 (red) reads byte 2 of each
					// pixel and band 2 (blue) reads byte 0.
					bandOffsets = new int[] { 2, 1, 0 };
					sampler = new ComponentSampleModel(DataBuffer.TYPE_BYTE,info.width,info.height,pixelStride,scanlineStride,bandOffsets);
					dbb = new DataBufferByte(image,dataLength,dataOffset);
					break;
				}
			case 32:
				{ /* 32-bit color */
					imageType = BufferedImage.TYPE_4BYTE_ABGR;
					dataOffset = info.headerSize;
					checkRange(image, dataOffset, dataLength);
					// Same blue, green, red order as the 24-bit case, with the fourth byte of each
					// pixel taken as alpha.
					bandOffsets = new int[] { 2, 1, 0, 3 };
					sampler = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,info.width,info.height,pixelStride,scanlineStride,bandOffsets);
					dbb = new DataBufferByte(image,dataLength,dataOffset);
					break;
				}
			default:
				throw new RasterFormatException("invalid bitcount");
		}
		if (null == sampler || null == dbb) {
			throw new RasterFormatException("Unknown/unimplemented data format");
		}
		
		// The raster reads directly from the image array. setData copies its samples into the
		// BufferedImage, whose type or palette was chosen above, before the metafile writer runs.
		Raster r = Raster.createRaster(sampler,dbb,new Point(0,0));
		BufferedImage bi = null;
		if (null == colorModel) {
			bi = new BufferedImage(info.width,info.height,imageType);
		} else {
			bi = new BufferedImage(info.width,info.height,imageType,colorModel);
		}
		bi.setData(r);
		r = null;
		MetafileImageWriter imageWriter = new MetafileImageWriter(bi,approx,stream,aspect);
		imageWriter.write();
		imageWriter = null;
		bi = null;
		colorModel = null;
		sampler = null;
		dbb = null;
		r = null;
	}

	/**
	 * Arguments are long, so offset + length cannot wrap. A range that ends exactly at the end of
	 * the array is allowed.
	 */
	private static void checkRange(byte[] image, long offset, long length) {
		if (offset < 0 || length < 0 || offset + length > image.length) {
			throw new RasterFormatException("Invalid bitmap");
		}
	}

	/**
	 * Compute the number of bytes per row, rounded up to the next longword.
	 * @param widthPixels the width of the DIB (in pixels)
	 * @param pixelDepth the bit depth of each pixel
	 * @return the number of bytes per row, rounded up to the next longword
	 */
	public static long alignedRowBytes(int widthPixels, int pixelDepth) {
		// Adding 0.9 before truncation rounds any partial byte up, because the fraction is always
		// a multiple of 1/8. Example: 10 pixels at 1 bit is 1.25 bytes, which becomes 2 and pads
		// to 4. 10 pixels at 24 bits is 30 bytes, which pads to 32.
		long numBytes = (long)(((double)(widthPixels * pixelDepth) / 8.0) + .9);
		if ( 0 != (numBytes&3) ) numBytes += 4 - (numBytes&3);
		return numBytes;
	}
	
	/**
	 * Set a bit in some raw data.
	 * @param data array of bytes in which to set a bit
	 * @param index the index of the bit to set
	 * @param value <CODE>true</CODE> if the bit should be on, <CODE>false</CODE> otherwise
	 */
	public static void setPixelBit(byte[] data, int index, boolean value) {
		// Bits are numbered from the most significant bit of byte 0, so index 10 touches byte 1
		// with mask 0x20. The other bits of that byte keep their values.
		byte mask = BIT_MASKS[ index % 8 ];
		if (value) { /* turn on */
			data[index/8] |= mask;

		} else { /* turn off */
			data[index/8] &= ~mask;
		}
	}

	/**
	 * Simple structure to hold information about a color.
	 * Note: This class implements Comparable with methods that perform correctly only
	 * when the object being compared against is an awt Color.
	 */
	public static final class RgbColor extends Color implements Comparable<Object> {
		/**
		 * One writer per color. Each writeTo call points it at a stream and detaches it
		 * afterwards.
		 */
		private final StreamDataWriter encoder = new StreamDataWriter();

		public RgbColor(float r, float g, float b) {
			super(r, g, b);
		}
		public RgbColor(float r, float g, float b, float a) {
			super(r, g, b, a);
		}
		public RgbColor(int rgb) {
			super(rgb);
		}
		public RgbColor(int r, int g, int b) {
			super(r, g, b);
		}
		public RgbColor(int r, int g, int b, int a) {
			super(r, g, b, a);
		}
		public void writeTo(OutputStream outStream, boolean writeAlpha) throws IOException {
			encoder.setTarget(outStream);
			writeFields(encoder, writeAlpha);
			encoder.detach();
		}
		/**
		 * Writes red, green, blue and optionally alpha, one byte each. writeColor writes the same
		 * layout for any Color.
		 */
		public void writeFields(DataSink out, boolean writeAlpha) throws IOException {
			out.writeIntAsByte(getRed());
			out.writeIntAsByte(getGreen());
			out.writeIntAsByte(getBlue());
			if (writeAlpha) {
				out.writeIntAsByte(getAlpha());
			}
		}
		/**
		 * Reads the layout that writeFields produces. Masking with 0xFF turns signed bytes into 0
		 * to 255, and alpha defaults to 255 when it is not read.
		 */
		public static RgbColor read(DataSource in, boolean readAlpha) throws IOException {
			int r = in.readByte() & 0xFF;
			int g = in.readByte() & 0xFF;
			int b = in.readByte() & 0xFF;
			int a = 255;
			if (readAlpha) {
				a = in.readByte() & 0xFF;
			}
			return new RgbColor(r,g,b,a);
		}
		public static void writeColor(Color c, DataSink out, boolean writeAlpha) throws IOException {
			out.writeIntAsByte(c.getRed());
			out.writeIntAsByte(c.getGreen());
			out.writeIntAsByte(c.getBlue());
			if (writeAlpha) {
				out.writeIntAsByte(c.getAlpha());
			}
		}
	
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(Object o) {
			// Compares the packed alpha-red-green-blue ints as signed values, so a color with
			// alpha of 128 or more sorts below any color with lower alpha. Any argument that is
			// not a Color, null included, throws ClassCastException.
			if (o instanceof Color) {
				int lhs = getRGB();
				int rhs = ((Color)o).getRGB();
				return ((lhs < rhs) ? -1 : ((lhs == rhs) ? 0 : 1));
			}
			throw new ClassCastException();
		}
	}

	/**
	 * Number of palette entries for a depth: 2, 16 or 256 for depths 1, 4 and 8, and 0 for 16, 24
	 * and 32. Any other depth throws IllegalArgumentException.
	 */
	public static final int paletteSizeFor(int pixelDepth) {
		switch (pixelDepth) {
			case 1: return 2;
			case 4: return 16;
			case 8: return 256;
			case 16: return 0;
			case 24: return 0;
			case 32: return 0;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Returns the smallest listed depth whose range holds numColors. Examples: 17 colors need 8
	 * bits and 300 need 16. Zero or negative counts give 1, and anything above 65536 gives 24.
	 */
	public static final int bitDepthFor(int numColors) {
		if (numColors <= 2) return 1;
		else if (numColors <= 16) return 4;
		else if (numColors <= 256) return 8;
		else if (numColors <= 65536) return 16;
		else return 24;
	}
	
	/**
	 * Only the low four bits of each argument are kept. a goes to the lowest nibble and d to the
	 * highest, so (1,2,3,4) gives 0x4321.
	 */
	public static final int packNibbles(int a, int b, int c, int d) {
		return (((d<<12)&0xf000) | ((c<<8)&0xf00) | ((b<<4)&0xf0) | (a&0xf));
	}
	
	/**
	 * Uses the opposite order from packNibbles: firstA goes to the highest nibble, so (1,2,3,4)
	 * gives 0x1234.
	 */
	public static final int unpackNibbles(int firstA, int firstB, int secondA, int secondB) {
		return (((firstA<<12)&0xf000) | ((firstB<<8)&0xf00) | ((secondA<<4)&0xf0) | (secondB&0xf));
	}

	/**
	 * The 14-byte file header: signature (2 bytes), file size (4), two reserved shorts, and the
	 * offset of the pixel data (4).
	 */
	public static final class BmpFileHeader {
		public static final int FILE_HEADER_SIZE = 14;
		public short signature = 0x4d42;
		public int fileSize;
		public short reserved1 = 0;
		public short reserved2 = 0;
		public int dataOffset;

		public void read(InputStream stream) throws IOException {
			DataSource reader = new StreamDataReader(stream);
			signature = reader.readShort();
			fileSize = reader.readInt();
			// The reserved bytes are skipped on the underlying stream, so reserved1 and reserved2
			// keep their defaults after a read.
			stream.skip(4);	/* reserved fields */
			dataOffset = reader.readInt();
			reader.detach();
			reader = null;
		}
		public void write(OutputStream stream) throws IOException {
			DataSink writer = new StreamDataWriter(stream);
			writer.writeShort(signature);
			writer.writeInt(fileSize);
			writer.writeShort(reserved1);
			writer.writeShort(reserved2);
			writer.writeInt(dataOffset);
			writer.detach();
			writer = null;
		}
	}
	
	/**
	 * The 40-byte info header, read and written field by field in declaration order. read does no
	 * validation; writeMetafile checks the size, dimensions and depth afterwards.
	 */
	public static final class DibInfoHeader {
		public static final int HEADER_SIZE = 40;
		public static final int COMPRESSION_RGB = 0;
		public static final int COMPRESSION_RLE8 = 1;
		public static final int COMPRESSION_RLE4 = 2;
		public static final int COMPRESSION_BITFIELDS = 3;
		public int headerSize = HEADER_SIZE;
		public int width;
		public int height;
		public short planes = 1;
		public short bitCount;
		public int compression;
		public int imageSize;
		public int xPixelsPerMeter = 0;
		public int yPixelsPerMeter = 0;
		public int colorsUsed = 0;
		public int colorsImportant = 0;
		
		public void read(InputStream stream) throws IOException {
			DataSource reader = new StreamDataReader(stream);
			headerSize = reader.readInt();
			width = reader.readInt();
			height = reader.readInt();
			planes = reader.readShort();
			bitCount = reader.readShort();
			compression = reader.readInt();
			imageSize = reader.readInt();
			xPixelsPerMeter = reader.readInt();
			yPixelsPerMeter = reader.readInt();
			colorsUsed = reader.readInt();
			colorsImportant = reader.readInt();
			reader.detach();
			reader = null;
		}
		public void write(OutputStream stream) throws IOException {
			DataSink writer = new StreamDataWriter(stream);
			writer.writeInt(headerSize);
			writer.writeInt(width);
			writer.writeInt(height);
			writer.writeShort(planes);
			writer.writeShort(bitCount);
			writer.writeInt(compression);
			writer.writeInt(imageSize);
			writer.writeInt(xPixelsPerMeter);
			writer.writeInt(yPixelsPerMeter);
			writer.writeInt(colorsUsed);
			writer.writeInt(colorsImportant);
			writer.detach();
			writer = null;
		}
	}
}
