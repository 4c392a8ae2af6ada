/*
 * Reads, writes and converts BMP bitmap data, with a few image helpers alongside. BmpFileHeader
 * and BmpInfoHeader read and write the 14-byte file header and the 40-byte info header field by
 * field through BinaryReader/BinaryWriter. writeBitmap puts these headers in front of raw bitmap
 * bytes. encodeBitmapTo parses an info header at the start of a buffer that has no file header,
 * wraps the pixel bytes in a Raster and hands the resulting BufferedImage to JpegEncoder. Other
 * members cover row stride, bit depth, bit and nibble packing, text rendering, and readResolution,
 * which reports dpi from ImageIO standard metadata.
 */
package com.dranetor.reports.common.quantizer;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.JpegEncoder;
import com.dranetor.reports.common.JavaImage;
import com.dranetor.reports.common.buffer.BinaryReader;
import com.dranetor.reports.common.buffer.BinaryWriter;
import com.dranetor.reports.common.buffer.DataReader;
import com.dranetor.reports.common.buffer.DataWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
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
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Helpers for reading, writing and converting BMP bitmap data.
 */
public final class BmpFormat {

    /**
     * Single-bit masks indexed by bit position within a byte, most significant first: index 0 is
     * 0x80 and index 7 is 0x01. setBit indexes this array with bitPosition % 8.
     */
    public static final byte[] BIT_MASKS = {
          (byte)0x80,
          (byte)0x40,
          (byte)0x20,
          (byte)0x10,
          (byte)0x08,
          (byte)0x04,
          (byte)0x02,
          (byte)0x01
    };

    /**
     * The private constructor keeps this static helper class from being instantiated from outside.
     */
    @SuppressWarnings("unused")
    private BmpFormat()
    {
    }

    /**
     * Fixed 14-byte BMP file header; its public fields are filled or consumed directly by read,
     * write, loadBitmapData and writeBitmap.
     */
    public static final class BmpFileHeader
    {
        /**
         * Byte length of the layout written by write: 2 + 4 + 2 + 2 + 4.
         */
        public static final int FILE_HEADER_SIZE = 14;

        /** Signature:"BM" == 19778. */
        public short signature = 'M' << 8 | 'B';
        /**
         * Total file size in bytes; loadBitmapData rejects values below 14 or above the real file
         * length.
         */
        public int fileSize;
        /** Reserved. */
        public short reserved1 = 0; /* Always 0 */
        /** Reserved. */
        public short reserved2 = 0; /* Always 0 */
        /** Offset to image data. */
        public int dataOffset;

        public BmpFileHeader()
        {
        }

        /**
         * Reads signature, file size and data offset in stream order. The four reserved bytes are
         * skipped on the raw stream instead of being read, so reserved1 and reserved2 keep their
         * defaults.
         */
        public void read(InputStream in) throws IOException
        {
            final DataReader reader = new BinaryReader(in);
            signature = reader.readShort();
            fileSize = reader.readInt();
            in.skip(4);
            dataOffset = reader.readInt();
            reader.flush();
        }

        /**
         * Writes the fields in the order and widths that read expects, including both reserved
         * shorts.
         */
        public void write(OutputStream out) throws IOException
        {
            final DataWriter writer = new BinaryWriter(out);
            writer.writeShort(signature);
            writer.writeInt(fileSize);
            writer.writeShort(reserved1);
            writer.writeShort(reserved2);
            writer.writeInt(dataOffset);
            writer.flush();
        }
    }

    /**
     * BMP info header describing dimensions, bit depth, compression and palette size;
     * encodeBitmapTo only accepts buffers whose headerSize equals HEADER_SIZE.
     */
    public static final class BmpInfoHeader
    {
		/**
		 * Three ints, two shorts and six ints add up to these 40 bytes.
		 */
		public static final int HEADER_SIZE = 40;
        /**
         * Compression codes for the compression field; the conversion code in this class never
         * branches on that field.
         */
        public static final int BI_RGB = 0;
        public static final int BI_RLE8 = 1;
        public static final int BI_RLE4 = 2;
        public static final int BI_BITFIELDS = 3;

        /** Size of this header (in bytes). */
        public int headerSize = HEADER_SIZE;
        /** Image width in pixels. */
        public int width;
        /** Image height in pixels. */
        public int height;
        /** Number of planes for the target device. Must be 1. */
        public short planes = 1; /* Number of color planes */
        /** Bits per pixel. Supported values are: 1, 4, 8, 16, 24, 32 */
        public short bitCount;    /* Number of bits per pixel */

        /** Compression type. One of BI_RGB, BI_RLE8, BI_RLE4, ... */
        public int compression;   /* Type of compression, see BI_XXX constants above */

        /** The size (in bytes) of the image. */
        public int imageSize; /* Image size */

        /** Horizontal pixel resolution in pixels/meter */
        public int xPixelsPerMeter; /* Hor. resolution in pixels/meter */
        /** Vertical pixel resolution in pixels/meter */
        public int yPixelsPerMeter = 0;   /* Vert. resolution in pixels/meter */
        /** Number of colors used. This can be less than number of colors calculated from bitcount. */
        public int colorsUsed;    /* Number of colors used (palette)  */
        /** Number of important colors used. */
        public int colorsImportant = 0;   /* Number of important colors */

        public BmpInfoHeader()
        {
        }

        /**
         * Reads the fixed sequence of nine ints and two shorts whatever headerSize says, so
         * callers such as encodeBitmapTo check headerSize themselves.
         */
        public void read(InputStream in) throws IOException
        {
            final DataReader reader = new BinaryReader(in);

            headerSize  = reader.readInt();
            width       = reader.readInt();
            height      = reader.readInt();
            planes      = reader.readShort();
            bitCount    = reader.readShort();

            compression = reader.readInt();
            imageSize   = reader.readInt();
            xPixelsPerMeter = reader.readInt();
            yPixelsPerMeter = reader.readInt();
            colorsUsed  = reader.readInt();
            colorsImportant = reader.readInt();
            
            reader.flush();
        }

        /**
         * Mirror of read, with the same field order and widths.
         */
        public void write(OutputStream out) throws IOException
        {
            final DataWriter writer = new BinaryWriter(out);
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
            writer.flush();
        }
    }

    /**
     * java.awt.Color that can write its components as single bytes and can be ordered by its
     * packed ARGB value.
     */
    public static final class RgbColor extends Color implements Comparable
    {
        /**
         * Writer owned by this color and reused by every writeTo call on it.
         */
        private final DataWriter writer = new BinaryWriter();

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

        /**
         * Passes out to the instance's writer through writeObject before writing, the same pattern
         * MetafileBuilder.writeTo uses, then flushes.
         */
        public void writeTo(OutputStream out, boolean writeAlpha) throws IOException {
            this.writer.writeObject(out);
            writeComponents(this.writer, writeAlpha);
            this.writer.flush();
        }

        /**
         * Red, green, blue, then alpha only when asked for; one writeIntAsByte per component.
         */
        public void writeComponents(DataWriter writer, boolean writeAlpha) throws IOException {
            writer.writeIntAsByte(getRed());
            writer.writeIntAsByte(getGreen());
            writer.writeIntAsByte(getBlue());
            if (writeAlpha)
                writer.writeIntAsByte(getAlpha());
        }

        /**
         * Reads three or four bytes in red, green, blue, alpha order and masks each to 0..255;
         * without alpha the color is opaque (255). Example: bytes 0xFF, 0x80, 0x00 give (255, 128,
         * 0, 255).
         */
        public static RgbColor read(DataReader dataReader, boolean hasAlpha) throws IOException {
            int r = dataReader.readByte() & 0xFF;
            int g = dataReader.readByte() & 0xFF;
            int b = dataReader.readByte() & 0xFF;
            int a = 255;
            if (hasAlpha)
                a = dataReader.readByte() & 0xFF;
            return new RgbColor(r, g, b, a);
        }

        /**
         * Static form of writeComponents for any Color, with the same byte order.
         */
        public static void writeColor(Color color, DataWriter writer, boolean includeAlpha) throws IOException
        {
            writer.writeIntAsByte(color.getRed());
            writer.writeIntAsByte(color.getGreen());
            writer.writeIntAsByte(color.getBlue());
            if (includeAlpha)
                writer.writeIntAsByte(color.getAlpha());
        }

        /**
         * Compares getRGB as signed ints, with alpha in the top byte, so an opaque 0xFF000000 is
         * negative and sorts before a transparent 0x00FFFFFF. Anything that is not a Color throws
         * ClassCastException.
         */
        public int compareTo(Object other) {
            if (other instanceof Color) {
                int myRgb = this.getRGB();
                int argRgb = ((Color)other).getRGB();
                return (myRgb < argRgb) ? -1 : (myRgb == argRgb) ? 0 : 1;
            }
            throw new ClassCastException();
        }
    }

    /**
     * Returns the file's bytes after the 14-byte file header. The result therefore starts with the
     * info header, which is the layout parseInfoHeader and encodeBitmapTo expect.
     */
    public static byte[] loadBitmapData(String fileName) throws FileNotFoundException, IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(fileName));
        try {
            BmpFileHeader header = new BmpFileHeader();
            header.read(in);
            final long actualFileSize = new File(fileName).length();
            // fileSize must at least cover the file header and must not exceed the length on disk,
            // because it sizes the returned array. Example: a fileSize of 1000 gives 986 bytes.
            if ((header.fileSize < BmpFileHeader.FILE_HEADER_SIZE) || (header.fileSize > actualFileSize))
                throw new IOException("Invalid bitmap file header");
            byte[] bmpData = new byte[header.fileSize - BmpFileHeader.FILE_HEADER_SIZE];
            in.read(bmpData);
            return bmpData;
        } finally {
            in.close();
        }
    }

    /**
     * Writes an optional file header, then the info header, then bitmapData unchanged. Any palette
     * has to be part of bitmapData, since nothing else is written between the info header and it.
     */
    public static void writeBitmap(boolean addFileHeader, BmpInfoHeader header, byte[] bitmapData, OutputStream out) throws FileNotFoundException, IOException {
        if ((null == header) || (null == bitmapData))
            throw new IllegalArgumentException();

        if (addFileHeader) {
            BmpFileHeader fileHeader = new BmpFileHeader();
            // fileSize is 54 plus the payload; dataOffset starts at 54 and then moves past the
            // palette.
            fileHeader.fileSize = BmpFileHeader.FILE_HEADER_SIZE + BmpInfoHeader.HEADER_SIZE + bitmapData.length;
            fileHeader.dataOffset = BmpFileHeader.FILE_HEADER_SIZE + BmpInfoHeader.HEADER_SIZE;
            int paletteSize = 0;
            // Palette entries by depth are 2, 16 or 256; depth 16 and any other depth (24, 32)
            // leave 0, and a non-zero colorsUsed overrides the result. Example: 8-bit with
            // colorsUsed 0 gives 54 + 256 * 4 = 1078, and with colorsUsed 16 gives 54 + 64 = 118.
            switch (header.bitCount) {
            case 1: paletteSize = 1 << 1; break;
            case 4: paletteSize = 1 << 4; break;
            case 8: paletteSize = 1 << 8; break;
            case 16: paletteSize = 0; break;
            }
            if (header.colorsUsed != 0)
                paletteSize = header.colorsUsed;
            // each palette entry takes 4 bytes
            fileHeader.dataOffset += (paletteSize * 4);

            fileHeader.write(out);
        }
        header.write(out);
        out.write(bitmapData);
    }

    /**
     * fileData must not be null here, because its length is read before parseInfoHeaderAt checks
     * for null.
     */
    public static BmpInfoHeader parseInfoHeader(byte[] fileData)
    {
        return parseInfoHeaderAt(fileData, 0, fileData.length);
    }

    /**
     * Returns null when fileData is null, count is below 40, offset lies past the array, or
     * reading fails. count is only checked, not used to bound the read.
     */
    public static BmpInfoHeader parseInfoHeaderAt(byte[] fileData, int offset, int count)
    {
        if ((null == fileData) || (count < BmpInfoHeader.HEADER_SIZE) || (fileData.length < offset))
            return null;

        final BmpInfoHeader result = new BmpInfoHeader();
        final ByteArrayInputStream baIn = new ByteArrayInputStream(fileData);
        try {
            baIn.skip(offset);
            result.read(baIn);
            baIn.close();
        } catch (IOException ioEx) {
            return null;
        }
        return result;
    }

    /**
     * Convert a BMP image to JPEG format.
     * @param bmpData input in BMP format
     * @param includeBitmapFileHeader flag passed on to the JPEG writer
     * @param compressionQuality compression quality of the resulting JPEG
     * @return jpeg file data or NULL in case of error.
     */
    public static byte[] encodeBitmap(byte[] bmpData,
                                      boolean includeBitmapFileHeader,
                                      int compressionQuality)
    {
        if ((null == bmpData) || (0 == bmpData.length))
            throw new IllegalArgumentException("Cannot convert NULL image");

        // This is only the initial capacity; the stream grows as the JPEG is written.
        final ByteArrayOutputStream baout = new ByteArrayOutputStream(bmpData.length / 2);
        try {
            // Only IOException becomes null; RasterFormatException and IllegalArgumentException
            // from encodeBitmapTo reach the caller.
            encodeBitmapTo(bmpData, includeBitmapFileHeader, compressionQuality, baout);
        } catch (IOException e) {
            return null;
        }
        return baout.toByteArray();
    }

    /**
     * Convert a BMP image to JPEG format and write it to the specified stream.
     * @param bmpData input in BMP format
     * @param includeInfoHeaderInput flag passed on to the JPEG writer
     * @param compressionQuality compression quality of the resulting JPEG
     * @param out stream receiving the JPEG data
     * @throws IOException
     */
    public static void encodeBitmapTo(byte[] bmpData,
                                      boolean includeInfoHeaderInput,
                                      int compressionQuality,
                                      OutputStream out) throws IOException
    {
        if ((null == bmpData) || (0 == bmpData.length))
            throw new IllegalArgumentException("Cannot convert NULL image");

        // bmpData starts with the info header, as loadBitmapData returns it, and only the 40-byte
        // layout is accepted.
        final BmpInfoHeader header = parseInfoHeader(bmpData);
        if ((null == header) || (BmpInfoHeader.HEADER_SIZE != header.headerSize))
            throw new RasterFormatException("Invalid bitmap"); 

        // Width is capped at Integer.MAX_VALUE / 4 so that width times up to 4 bytes per pixel
        // stays in int range when the stride is computed.
        if ((header.width <= 0) || (header.height <= 0) || (header.width > Integer.MAX_VALUE / 4))
            throw new RasterFormatException("Invalid bitmap dimensions");

        // Whole bytes per pixel: 1 for 8-bit, 3 for 24-bit, 4 for 32-bit; 1- and 4-bit depths give
        // 0.
        final int bytespp_in = header.bitCount >> 3;
        final int bytesRowRoundTo4 = 4;
        final int bitsReminderForRound4 = 5;

        // Row length rounded up to a multiple of 4 bytes. Example: width 3 at 24 bits is 9 bytes;
        // (9 >> 2) << 2 = 8, plus 4 because 9 & 3 is non-zero, so 12.
        final int rowStrideBytes = ((((header.width * bytespp_in) >> 2) << 2) + ((header.width * bytespp_in & 0x03) != 0 ? 4 : 0)); // Round up to 4 bytes boundary

        int[] iBandOffsets;
        IndexColorModel cm = null;
        DataBufferByte db = null;
        ComponentSampleModel sm = null;
        Raster raster;

        // The default pixel offset skips the header and a full palette of 1 << bitCount four-byte
        // entries, e.g. 40 + 256 * 4 = 1064 for 8-bit. colorsUsed shortens it, and the 24- and
        // 32-bit cases replace it with headerSize.
        int offsetData =  (header.headerSize + (1 << header.bitCount) * 4);
        int lengthData = (rowStrideBytes * header.height);
        int imageType;
        boolean hasPalette = false;

        if (0 != header.colorsUsed)
            offsetData = header.headerSize + (header.colorsUsed * 4);

        // Only the 8-, 24- and 32-bit cases build a sample model and data buffer. 1-, 4- and
        // 16-bit inputs leave both null and end in the RasterFormatException below.
        switch (header.bitCount) {
            case 1:
                int pad_in =  ((header.width >> 3) + (( ((header.width & 0x03) != 0 ? 1 : 0) != 0) ? 1 : 0)); // Round up to next whole number
                imageType = BufferedImage.TYPE_BYTE_BINARY;
                break;
            case 4:
                int pad_in1 = ((header.width >> 1) + ((header.width  & 0x01) != 0 ? 1 : 0)); // Round up to next whole number
                imageType = BufferedImage.TYPE_BYTE_BINARY;
                break;
            case 8:
                hasPalette = true;
                imageType = BufferedImage.TYPE_BYTE_INDEXED;
                int paletteSize = 256;
                if (0 != header.colorsUsed) {
                    paletteSize = header.colorsUsed;
                    if ((paletteSize < 1) || (paletteSize > 256))
                        throw new RasterFormatException("Invalid palette size");
                    offsetData = header.headerSize + (paletteSize * 4);
                }
                // The whole palette must lie inside bmpData before it is copied.
                if ((long)header.headerSize + (long)paletteSize * 4 > bmpData.length)
                    throw new RasterFormatException("Invalid palette size");
                byte[] r = new byte[paletteSize];
                byte[] g = new byte[paletteSize];
                byte[] b = new byte[paletteSize];
                // Palette entries are four bytes in blue, green, red, reserved order, hence red at
                // +2 and blue at +0.
                int paletteOffset = header.headerSize;
                for (int i = 0; i < r.length; ++i) {
                    r[i] = bmpData[paletteOffset + 2];
                    g[i] = bmpData[paletteOffset + 1];
                    b[i] = bmpData[paletteOffset + 0];
                    paletteOffset += 4;
                }
                cm = new IndexColorModel(8, paletteSize, r, g, b);

                iBandOffsets = new int[] {0};
                // One band at offset 0 with one byte per pixel; rowStrideBytes steps over the row
                // padding.
                sm =  new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.width, header.height, bytespp_in, rowStrideBytes, iBandOffsets);
                // The buffer views bmpData from offsetData for lengthData bytes, i.e.
                // rowStrideBytes times height.
                db = new DataBufferByte(bmpData, lengthData, offsetData);
                break;
            case 16:
                imageType = BufferedImage.TYPE_USHORT_565_RGB;
                break;
            case 24:
                imageType = BufferedImage.TYPE_3BYTE_BGR;
                // pixel data directly follows the info header
                offsetData = header.headerSize;
                // Pixel bytes are stored blue, green, red, so the red band reads offset 2 and the
                // blue band offset 0.
                iBandOffsets = new int[] {2, 1, 0};
                sm =  new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.width, header.height, bytespp_in, rowStrideBytes, iBandOffsets);
                db = new DataBufferByte(bmpData, lengthData, offsetData);
                break;
            case 32:
                imageType = BufferedImage.TYPE_4BYTE_ABGR;
                // pixel data directly follows the info header
                offsetData = header.headerSize;
                // Each 4-byte pixel is read as blue, green, red, alpha; the bands red, green,
                // blue, alpha take byte offsets 2, 1, 0 and 3.
                iBandOffsets = new int[] {2, 1, 0, 3};
                sm =  new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, header.width, header.height, bytespp_in, rowStrideBytes, iBandOffsets);
                db = new DataBufferByte(bmpData, lengthData, offsetData);
                break;
            default:
                throw new RasterFormatException("invalid bitcount");
        }

        if  ((null == sm) || (null == db))
            throw new RasterFormatException("Unknown/unimplemented data format");

        // All rows, padding included, must fit in bmpData from offsetData on; long arithmetic
        // keeps the product out of int overflow. Example: 24-bit, width 3, height 2 needs 40 + 12
        // * 2 = 64 bytes.
        if ((offsetData < 0) || ((long)offsetData + (long)rowStrideBytes * header.height > bmpData.length))
            throw new RasterFormatException("Invalid bitmap");

        raster = Raster.createRaster(sm, db, new Point(0, 0));

        BufferedImage dstBufferedImage;
        // Only the 8-bit path sets hasPalette and a color model, so only it uses the
        // IndexColorModel constructor.
        if (hasPalette)
            dstBufferedImage = new BufferedImage(header.width, header.height, imageType, cm);
        else
            dstBufferedImage = new BufferedImage(header.width, header.height, imageType);
        // setData copies the raster's samples into the new image.
        dstBufferedImage.setData(raster);

        // The encoder writes straight to out; includeInfoHeaderInput and the pixel width and
        // height, passed as a TwipSize, go through unchanged.
        final JpegEncoder jpgWriter = new JpegEncoder(dstBufferedImage,
                                              compressionQuality,
                                              out,
                                              includeInfoHeaderInput,
                                              new TwipSize(header.width, header.height));
        jpgWriter.encode();
    }

    /** Calculates the row stride (number of bytes per image row) for a bitmap with the specified parameters. */
    public static long rowStrideBytes(int width, int bitCount)
    {
        // width * bitCount is computed in int and divided by 8. A partial byte is always a
        // multiple of 0.125, so adding 0.9 before truncation rounds every partial byte up.
        // Example: width 10 at 1 bit gives 1.25 + 0.9 = 2.15, so 2 bytes, padded to 4; width 3 at
        // 24 bits gives 9, padded to 12.
        long rowStrideBytes = (long)(width * bitCount / (double)8 + 0.9); // Round
        if (0 != (rowStrideBytes & 0x03))
            rowStrideBytes += (4 - (rowStrideBytes & 0x03)); // Round up to next 4 byte boundary
        return rowStrideBytes;
    }

    /** Sets/clears the specified bit (turns it to 0 or 1) in the bitmap data. */
    public static void setBit(byte[] bitmapData, int bitPosition, boolean setBit)
    {
        // Bit 0 is the most significant bit of byte 0. Example: bitPosition 10 touches byte 1 with
        // mask 0x20.
        byte dst_bit_mask = BIT_MASKS[bitPosition % 8]; 
        if (setBit)
            bitmapData[bitPosition / 8] |= dst_bit_mask; 
        else
            bitmapData[bitPosition / 8] &= ~dst_bit_mask; 
    }

	/**
	 * Returns the smallest supported depth whose palette holds numColors, and 24 above 65536.
	 * Example: 17 colors give 8 and 300 give 16; zero or negative counts give 1.
	 */
	public static final int bitCountForColors(final int numColors) { 
		return (numColors <= 2)     ? 1
			 : (numColors <= 16)    ? 4
			 : (numColors <= 256)   ? 8
			 : (numColors <= 65536) ? 16
			 : 24;
	}

	/**
	 * Palette entry count for a depth. 16, 24 and 32 bits have no palette and return 0; any other
	 * depth throws IllegalArgumentException.
	 */
	public static final int colorsForBitCount(final int bitCount) 
		throws IllegalArgumentException
	{
		switch (bitCount) {
			case 1:  return 2;
			case 4:  return 16;
			case 8:  return 256;
			case 16: return 0;
			case 24: return 0;
			case 32: return 0;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Keeps the low four bits of each argument and packs them into 16 bits with nibble1 lowest.
	 * Example: (1, 2, 3, 4) gives 0x4321.
	 */
	public static final int packNibbles(int nibble1, int nibble2, int nibble3, int nibble4)
	{
		return (nibble1 & 0x0F) | ((nibble2 << 4) & 0xF0) | ((nibble3 << 8) & 0xF00) | ((nibble4 << 12) & 0xF000);
	}

	/**
	 * Same packing with nibble1 highest: (1, 2, 3, 4) gives 0x1234.
	 */
	public static final int packNibblesReversed(int nibble1, int nibble2, int nibble3, int nibble4)
	{
		return (nibble4 & 0x0F) | ((nibble3 << 4) & 0xF0) | ((nibble2 << 8) & 0xF00) | ((nibble1 << 12) & 0xF000);
	}
	
	/**
	 * Element-wise comparison; a null on either side, even on both, gives false.
	 */
	public static boolean bytesEqual(byte[] a, byte[] b)
	{
		if ((null == a) || (null == b))
			return false;
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; ++i)
			if (a[i] != b[i])
				return false;
		return true;
	}

	/**
	 * Draws imageText in black on a white BGR image and wraps it in a JavaImage. The image's pixel
	 * size is the twip bounds converted at the screen resolution that CrystalGraphicsUtil reports.
	 */
	public static ICrystalImage renderText(String imageText, Font imageFont,
			int widthBound_twips, int heightBound_twips)
	{
		int dpi = CrystalGraphicsUtil.GetScreenResolution();
		int w = CrystalGraphicsUtil.TwipsToPixelsInt(dpi, widthBound_twips);
		int h = CrystalGraphicsUtil.TwipsToPixelsInt(dpi, heightBound_twips);

		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D gg = img.createGraphics();
		gg.setBackground(Color.WHITE);
		gg.clearRect(0, 0, w, h);
		gg.setFont(imageFont);
		gg.setColor(Color.BLACK);
		Rectangle2D bounds = gg.getFontMetrics().getStringBounds(imageText, gg);
		Rectangle rbounds = bounds.getBounds();
		// Centers the text bounds horizontally (w / 2 is integer division) and clamps the start at
		// the left edge.
		int x = (int)Math.floor((w/2) - rbounds.getCenterX());
		if (x < 0)
			x = 0;
		// The baseline goes down by the height of the text bounds, capped at the image height.
		int y = (int)Math.ceil(rbounds.getHeight());
		if (y > h)
			y = h;
		gg.drawString(imageText, x, y);
		JavaImage result = new JavaImage(img);
		return result;
	}

	/**
	 * Gets the image resolution from the specified image.
	 * 
	 * @param imageData the image to determine the resolution of
	 */
	public static ImageResolution readResolution(byte[] imageData)
	{
		// Wraps the bytes in a stream, so the same null results as in the stream overload apply.
		return readResolution(new ByteArrayInputStream(imageData));
	}

	/**
	 * Takes the first ImageIO reader that recognizes the data and reads image 0's metadata in the
	 * standard javax_imageio_1.0 tree. From it, it takes Dimension/HorizontalPixelSize and
	 * VerticalPixelSize. Returns null when no reader matches, on any exception, or when closing
	 * the input stream fails; a missing or unparsable size becomes NaN instead.
	 */
	public static ImageResolution readResolution(InputStream imageAsStream)
	{
 	   ImageInputStream iis = null;
	   ImageResolution result = new ImageResolution();
	      
	   try {
		  iis = ImageIO.createImageInputStream(imageAsStream);
	      final Iterator readers = ImageIO.getImageReaders(iis);
	      if (!readers.hasNext()) 
	    	  return null;
	
	      final ImageReader reader = (ImageReader) readers.next();
	      reader.setInput(iis);
	      final IIOMetadata imageMetadata = reader.getImageMetadata(0);

	      final String formatName = "javax_imageio_1.0";
	      final Node rootNode = imageMetadata.getAsTree(formatName);
	      final Node hNode = findNode(rootNode, "Dimension.HorizontalPixelSize");
	      result.horizontalPixelSize = parsePixelSize(hNode);
	      final Node vNode = findNode(rootNode, "Dimension.VerticalPixelSize");
	      result.verticalPixelSize = parsePixelSize(vNode);
	      return result;
	   } catch (Exception ex) {
		   return null;
	   } finally {
	      if (null != iis) {
	    	 try {
	    	    iis.close();
	    	 } catch (IOException e) {
	    		return null;
	    	 }
	      }
	   }
	}

	/**
	 * An absent node or a non-numeric value yields NaN, which ImageResolution reports as -1.
	 */
	private static float parsePixelSize(Node hNode) {
	    if (null == hNode) 
	    	return Float.NaN;
	    try {
	    	return Float.parseFloat(hNode.getNodeValue());
	    } catch (final NumberFormatException nfEx) {
	    	return Float.NaN;
	    } 
	}

	/**
	 * Follows a dot-separated path of element names below node. At the last name it returns the
	 * element's first attribute node, whose value parsePixelSize reads. A null node or a null or
	 * empty path gives null.
	 */
	private static Node findNode(final Node node, final String pathFragment)
	{
		if ((null == pathFragment) || (null == node))
			return null;
		if (0 == pathFragment.length())
			return null;
		final int pos = pathFragment.indexOf('.');
		final boolean leaf = pos < 0;
		final String nodeName = (leaf) ? pathFragment : pathFragment.substring(0, pos);

	    for (Node firstNode = node.getFirstChild(); null != firstNode; firstNode = firstNode.getNextSibling()) {
	    	if (firstNode.getNodeName().equals(nodeName)) {
	    		if (leaf) {
	    			NamedNodeMap attributes = firstNode.getAttributes();
	    			return (null == attributes) ? null :attributes.item(0);
	    		}
	    		// Recurses with the rest of the path into the first child that matches; if that
	    		// fails, later siblings with the same name are not tried.
	    		return findNode(firstNode, pathFragment.substring(pos + 1));
	    	}
	    }
		return null;
	}

	/**
	 * Resolution of a raster image, measured in dpi. 
	 */
	public static class ImageResolution
	{
		/**
		 * Millimetres per pixel as read from the standard metadata, NaN when unknown.
		 */
		private float horizontalPixelSize;
		private float verticalPixelSize;
		
		/**
		 * Gets the horizontal image resolution in dpi.
		 * @return the value or -1 if not available.
		 */
		public int getHorizontalDpi()
		{
			// Converts millimetres per pixel to dots per inch using 25.4 mm per inch. Example:
			// 0.2646 mm gives round(95.99) = 96.
			if (Float.isNaN(horizontalPixelSize))
				return -1;
			else
				return Math.round(25.4f / horizontalPixelSize);
		}

		/**
		 * Gets the vertical image resolution in dpi.
		 * @return the value or -1 if not available.
		 */
		public int getVerticalDpi()
		{
			// Same conversion for the vertical pixel size.
			if (Float.isNaN(verticalPixelSize))
				return -1;
			else
				return Math.round(25.4f / verticalPixelSize);
		}
	}
}
