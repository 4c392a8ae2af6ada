package com.dranetor.reports.common.image;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.JavaImage;
import com.dranetor.reports.common.JpegEncoder;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.io.EndianReader;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianReader;
import com.dranetor.reports.common.io.IEndianWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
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
 * Contains useful data structures and methods for dealing with images.
 */
public final class ImageUtils
{
    // Disable the instantiation of this class
    private ImageUtils()
    {
    }

    /**
     * A class for a DIB color object 
     */
    public static final class DIBColor extends Color implements Comparable
    {
        /**
         * Constructor that takes red, green and blue floats
         */
        public DIBColor(float r, float g, float b)
        {
            super(r, g, b);
        }

        /**
         * Constructor that takes red, green, blue and alpha floats
         */
        public DIBColor(float r, float g, float b, float a)
        {
            super(r, g, b, a);
        }

        /**
         * Constructor that takes an int
         */
        public DIBColor(int rgb)
        {
            super(rgb);
        }

        /**
         * Constructor that takes red, green and blue ints
         */
        public DIBColor(int r, int g, int b)
        {
            super(r, g, b);
        }

        /**
         * Constructor that takes red, green, blue and alpha ints
         */
        public DIBColor(int r, int g, int b, int a)
        {
            super(r, g, b, a);
        }
        
        private final IEndianWriter endianWriter = new EndianWriter();

        /**
         * Writes the RGB components of this DIB object as bytes.
         * @param os the <code>OutputStream</code> to write data to.
         * @param alpha include alpha component if true, otherwise ignore.
         */
        public void write3(OutputStream os, boolean alpha)
            throws IOException
        {
            endianWriter.attachOutputStream(os);
            writeComponents(endianWriter, alpha);
            endianWriter.detachStream();
        }
        
        public void writeComponents(IEndianWriter writer, boolean alpha)
            throws IOException
        {
            writer.writeByteFromInt(getRed());
            writer.writeByteFromInt(getGreen());
            writer.writeByteFromInt(getBlue());

            if (alpha)
            {
                writer.writeByteFromInt(getAlpha());
            }
        }

        /**
         * Reads a <code>DIBColor</code> from the given reader. An alpha byte, if
         * present, is skipped and the resulting alpha is always 0.
         */
        public static DIBColor readColor(IEndianReader reader, boolean alpha)
            throws IOException
        {
            int red = reader.readByte() & 0xFF;
            int green = reader.readByte() & 0xFF;
            int blue = reader.readByte() & 0xFF;
            int alphaValue = 0;
            if (alpha)
            {
                reader.readByte();
            }
            return new DIBColor(red, green, blue, alphaValue);
        }
        
        /**
         * Writes a <code>Color</code> to the given writer.
         */
        public static void writeColor(Color color, IEndianWriter writer, boolean alpha)
            throws IOException
        {
            writer.writeByteFromInt(color.getRed());
            writer.writeByteFromInt(color.getGreen());
            writer.writeByteFromInt(color.getBlue());
            if (alpha)
            {
                writer.writeByteFromInt(color.getAlpha());
            }
        }

        /**
         * Default comparator. Allows you to sort a list of <code>DIBColor</code>
         * objects in a predictable order.
         */
        public int compareTo(Object o)
        {
            if (!(o instanceof Color))
            {
                throw new ClassCastException();
            }
            int thisRGB = getRGB();
            int oRGB = ((Color) o).getRGB();
            return (thisRGB < oRGB ? -1 : (thisRGB == oRGB ? 0 : 1));
        }
    }

    /**
     * A class to hold information about a bitmap file header
     */
    public static final class BITMAPFILEHEADER
    {
        public static final int SIZEOF_BITMAPFILEHEADER = 14;

        public short fileType;
        public int fileSize;
        public short reserved1;
        public short reserved2;
        public int pixelDataOffset;

        /**
         * Constructor that returns a <code>BITMAPFILEHEADER</code>.
         */
        public BITMAPFILEHEADER()
        {
            fileType = 0x4D42; // "BM"
            reserved1 = 0;
            reserved2 = 0;
        }

        /**
         * Read a <code>BITMAPFILEHEADER</code> from the given
         * <code>InputStream</code>.
         */
        public void read2(InputStream is)
            throws IOException
        {
            IEndianReader reader = new EndianReader(is);
            fileType = (short)reader.readChar();
            fileSize = reader.readInt();
            is.skip(4); // skip the two reserved fields.
            pixelDataOffset = reader.readInt();
            reader.close();
        }

        /**
         * Writes this BITMAPFILEHEADER to the given <code>OutputStream</code>.
         */
        public void write2(OutputStream os)
            throws IOException
        {
            IEndianWriter writer = new EndianWriter(os);
            writer.writeShortValue((short)fileType);
            writer.writeInt(fileSize);
            writer.writeShortValue((short)reserved1);
            writer.writeShortValue((short)reserved2);
            writer.writeInt(pixelDataOffset);
            writer.detachStream();
        }
    }

    /**
     * A class to describe a bitmap info header in a very COM-esque way.
     */
    public static final class BITMAPINFOHEADER
    {
        public static final int SIZEOF_BITMAPINFOHEADER = 40;

        public static final int BI_RGB = 0;
        public static final int BI_RLE8 = 1;
        public static final int BI_RLE4 = 2;
        public static final int BI_BITFIELDS = 3;

        public int biSize;
        public int biWidth;
        public int biHeight;
        public short biPlanes;
        public short biBitCount;
        public int biCompression;
        public int biSizeImage;
        public int biXPelsPerMeter;
        public int biYPelsPerMeter;
        public int biClrUsed;
        public int biClrImportant;

        /**
         * The constructor to create a basic <code>BITMAPINFOHEADER</code> object.
         */
        public BITMAPINFOHEADER()
        {
            biSize = SIZEOF_BITMAPINFOHEADER;
            biPlanes = 1;
            biYPelsPerMeter = 0;

            biXPelsPerMeter = 0;
            biClrImportant = 0;
            biClrUsed = 0;
        }

        /**
         * Read data into <code>BITMAPINFOHEADER</code> object from given
         * <code>inputstream</code>.
         */
        public void read(InputStream is)
            throws IOException
        {
            IEndianReader reader = new EndianReader(is);
            biSize = reader.readInt();
            biWidth = reader.readInt();
            biHeight = reader.readInt();
            biPlanes = reader.readChar();
            biBitCount = reader.readChar();
            biCompression = reader.readInt();
            biSizeImage = reader.readInt();
            biXPelsPerMeter = reader.readInt();
            biYPelsPerMeter = reader.readInt();
            biClrUsed = reader.readInt();
            biClrImportant = reader.readInt();
            reader.close();
        }

        /**
         * Write the data stored in <code>BITMAPINFOHEADER</code> to given
         * <code>OutputStream</code>.
         */
        public void write(OutputStream os)
            throws IOException
        {
            IEndianWriter writer = new EndianWriter(os);
            writer.writeInt(biSize);
            writer.writeInt(biWidth);
            writer.writeInt(biHeight);
            writer.writeShortValue((short)biPlanes);
            writer.writeShortValue((short)biBitCount);
            writer.writeInt(biCompression);
            writer.writeInt(biSizeImage);
            writer.writeInt(biXPelsPerMeter);
            writer.writeInt(biYPelsPerMeter);
            writer.writeInt(biClrUsed);
            writer.writeInt(biClrImportant);
            writer.detachStream();
        }
    }

    /**
     * A method which reads a data stream with a <code>BITMAPFILEHEADER</code>
     * in it. It reads the data into a byte array object.
     */
    public static byte[] readBitmapData(String filename)
        throws FileNotFoundException, IOException
    {
        long actualFileSize = new File(filename).length();
        InputStream stream = new BufferedInputStream(new FileInputStream(filename));
        try
        {
            BITMAPFILEHEADER bmpFileHeader = new BITMAPFILEHEADER();
            bmpFileHeader.read2(stream);

            if (bmpFileHeader.fileSize < BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER
                || bmpFileHeader.fileSize > actualFileSize)
            {
                throw new IOException("Invalid bitmap file size");
            }

            byte[] bmpData = new byte[bmpFileHeader.fileSize - bmpFileHeader.SIZEOF_BITMAPFILEHEADER];
            stream.read(bmpData);
        
            return bmpData;
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * A method which writes file header and info header, then data, to an
     * output stream
     */
    public static void writeBitmap(boolean writeHeader, BITMAPINFOHEADER infoHeader, byte[] data, OutputStream os)
        throws FileNotFoundException, IOException
    {
        if (null == infoHeader || null == data)
        {
            throw new IllegalArgumentException();
        }

        if (writeHeader)
        {
            BITMAPFILEHEADER fileHeader = new BITMAPFILEHEADER();
            fileHeader.fileSize = BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER + BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER +
                                  infoHeader.biSizeImage;
            fileHeader.pixelDataOffset = BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER +
                                         BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER;
            // figure out how many entries in (possible) color table. 
            int colors = 0;
            switch (infoHeader.biBitCount)
            {
                case 1:
                case 4:
                case 8:
                    colors = 1 << infoHeader.biBitCount;
                    break;
            }
            if (infoHeader.biClrUsed != 0)
            {
                colors = infoHeader.biClrUsed;
            }
            fileHeader.pixelDataOffset += colors * (1 + 1 + 1 + 1);
            fileHeader.fileSize += colors * (1 + 1 + 1 + 1);
            fileHeader.write2(os);
        }

        infoHeader.write(os);
        os.write(data);
    }

    /**
     * Given DIB data in a byte array, parse out the <code>BITMAPINFOHEADER</code>
     */
    public static BITMAPINFOHEADER parseInfoHeader(byte[] data)
    {
        return parseInfoHeaderAt(data, 0, data.length);
    }

    /**
     * Given a window of DIB data in a byte array, parse out the <code>BITMAPINFOHEADER</code>
     */
    public static BITMAPINFOHEADER parseInfoHeaderAt(byte[] data, int start, int length)
    {
        if (null == data                 || 
            length < BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER ||
            data.length < start)
        {
            return null;
        }

        BITMAPINFOHEADER bmi = new BITMAPINFOHEADER();
        ByteArrayInputStream instream = new ByteArrayInputStream(data);
        try
        {
            instream.skip(start);
            bmi.read(instream);
            instream.close();
        }
        catch (IOException e)
        {
            bmi = null;
        }
        return bmi;
    }


    /**
     * Takes a byte array that contains a DIB, with an infoheader and a color
     * table, and returns it encoded as a JPEG byte array.
     */
    public static byte[] toJpegBytes(byte[] bmp, boolean jpegOrJfif, int quality)
    {
        if (null == bmp || 0 == bmp.length)
        {
            throw new IllegalArgumentException("Cannot convert NULL image");
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream(bmp.length / 2);
        try
        {
            writeJpeg(bmp, jpegOrJfif, quality, os);
        }
        catch (IOException e)
        {
            return null;
        }
        return os.toByteArray();
    }
    
    
    /**
     * Takes a byte array that contains a DIB, with an infoheader and a color
     * table, and writes it as a JPEG to an outputstream object.
     */
    public static void writeJpeg(byte[] bmp, boolean jpegOrJfif, int quality, OutputStream out)
        throws IOException
    {
        if (null == bmp || 0 == bmp.length)
        {
            throw new IllegalArgumentException("Cannot convert NULL image");
        }

        BITMAPINFOHEADER header = parseInfoHeader(bmp);
        if (null == header || header.SIZEOF_BITMAPINFOHEADER != header.biSize)
        {
            throw new RasterFormatException("Invalid bitmap");
        }

        // figure out the data buffer from the original bmp layout
        int dibRealWidth = header.biWidth * (header.biBitCount >> 3);
        int dibTabPadding = (dibRealWidth & 3) == 0 ? 0 : 4;
        int dibScanline = ((dibRealWidth >> 2) << 2) + dibTabPadding;
        int pixelstride = header.biBitCount >> 3;
        int imageOffset = header.biSize + (1 << header.biBitCount) * 4;
        int imageSize = dibScanline * header.biHeight;

        // assign the buffer objects
        int bestType = 0;
        DataBufferByte b = null;
        ComponentSampleModel csm = null;
        IndexColorModel palette = null;
        
        // per scanline pad size (computed but not used)
        int pad;
        
        // the pixel data starts after the color table actually used
        if (0 != header.biClrUsed)
        {
            imageOffset = header.biSize + header.biClrUsed * 4;
        }
        switch (header.biBitCount)
        {
        case 1:
            pad = (header.biWidth >> 3) + ((header.biWidth & 3) != 0 ? 1 : 0);
            bestType = BufferedImage.TYPE_BYTE_BINARY;
            break;

        case 4:
            pad = (header.biWidth >> 1) + ((header.biWidth & 1) != 0 ? 1 : 0);
            bestType = BufferedImage.TYPE_BYTE_BINARY;
            break;

        case 8:
            bestType = BufferedImage.TYPE_BYTE_INDEXED;
            // read in a palette
            byte[] r, gg, b2;
            int entries = 256;
            if (0 != header.biClrUsed)
            {
                entries = header.biClrUsed;
                imageOffset = header.biSize + entries * 4;
            }
            r = new byte[entries];
            gg = new byte[entries];
            b2 = new byte[entries];
            int off = header.biSize;
            for (int i = 0; i < entries; i++)
            {
                r[i] = bmp[off + 2];
                gg[i] = bmp[off + 1];
                b2[i] = bmp[off + 0];
                off += 4;
            }
            palette = new IndexColorModel(8, entries, r, gg, b2);
            int[] offset = new int[] { 0 };
            csm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.biWidth, header.biHeight, pixelstride, dibScanline, offset);
            b = new DataBufferByte(bmp, imageSize, imageOffset);
            break;
            
        case 16:
            bestType = BufferedImage.TYPE_USHORT_565_RGB;
            break;

        case 24:
            bestType = BufferedImage.TYPE_3BYTE_BGR;
            imageOffset = header.biSize;
            offset = new int[] { 2, 1, 0 };
            csm = new ComponentSampleModel(DataBuffer.TYPE_BYTE, header.biWidth, header.biHeight, pixelstride, dibScanline, offset);
            b = new DataBufferByte(bmp, imageSize, imageOffset);
            break;

        case 32:
            bestType = BufferedImage.TYPE_4BYTE_ABGR;
            imageOffset = header.biSize;
            int[] offs = new int[] { 2, 1, 0, 3 };
            csm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, header.biWidth, header.biHeight, pixelstride, dibScanline, offs);
            b = new DataBufferByte(bmp, imageSize, imageOffset);
            break;

        default:
            throw new RasterFormatException("invalid bitcount");
        }
        
        // if no format could be figured out...
        if (null == csm || null == b)
        {
            throw new RasterFormatException("Unknown/unimplemented data format");
        }

        // make a new image
        Raster newraster = Raster.createRaster(csm, b, new Point(0, 0));
        BufferedImage image2 = null;
        if (null == palette)
        {
            image2 = new BufferedImage(header.biWidth, header.biHeight, bestType);
        }
        else
        {
            image2 = new BufferedImage(header.biWidth, header.biHeight, bestType, palette);
        }
        image2.setData(newraster);

        // write out a new Jpeg file
        JpegEncoder jpg = new JpegEncoder(image2, quality, out, jpegOrJfif, new TwipSize(header.biWidth, header.biHeight));
        jpg.encode();
    }
    
    // the following are convenience functions for working with fixed-width bitmaps.
    
    /**
     * Find out the width of scanline in bytes
     */
    public static long scanLineSize(int width, int bitCount)
    {
        // the size is rounded up to a multiple of 4 bytes
        long pad = (long)((width * bitCount / 8.0) + 0.9);
        if ((pad & 3) != 0)
        {
            pad += 4 - (pad & 3);
        }
        return pad;
    }

    /**
     * For easy bit manipulation, the following constants and method
     */
    public static final byte[] BIT_MASKS = new byte[] {
        (byte) 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01,
    };

    /**
     * For easy bit manipulation, the following constants and method
     */
    public static void setBit(byte[] data, int bitOffset, boolean val)
    {
        byte mask = BIT_MASKS[bitOffset % 8];
        if (val)
        {
            data[bitOffset / 8] |= mask;
        }
        else
        {
            data[bitOffset / 8] &= ~mask;
        }
    }

    /**
     * Find out how many bits are needed to represent the number of
     * colors that will use the same palette
     */
    public static final int getBitCountForColors(int colors)
    {
        if (colors <= 2)
        {
            return 1;
        }
        if (colors <= 2 * 2 * 2 * 2)
        {
            return 4;
        }
        if (colors <= 2 * 2 * 2 * 2 * 2 * 2 * 2 * 2)
        {
            return 8;
        }
        if (colors <= 256 * 256)
        {
            return 16;
        }
        return 24;
    }

    /**
     * Return the number of colors that this bit-depth can use
     */
    public static final int getColorsForBitCount(int bitCount)
    {
        switch (bitCount)
        {
        case 1:
            return 2;
        case 4:
            return 2 * 2 * 2 * 2; // 16
        case 8:
            return 256;
        case 16:
        case 24:
        case 32: // have alpha
            return 0;
        }
        throw new IllegalArgumentException();
    }

    public static final int packNibbles(int lower, int mid, int mid2, int higher)
    {
        return 0xF000 & (higher << 12) | 0x0F00 & (mid2 << 8) | 0x00F0 & (mid << 4) | 0x000F & lower;
    }
    
    /**
     * Pack a set of 16 bits into a u_int
     */
    public static final int packNibblesInOrder(int higher, int mid2, int mid, int lower)
    {
        return 0xF000 & (higher << 12) | 0x0F00 & (mid2 << 8) | 0x00F0 & (mid << 4) | 0x000F & lower;
    }

    /**
     * Test two byte arrays for equality
     */
    public static boolean bytesEqual(byte[] a, byte[] b)
    {
        if (null == a || null == b)
        {
            return false;
        }
        if (a.length != b.length)
        {
            return false;
        }
        for (int test = 0; test < a.length; ++test)
        {
            if (a[test] != b[test])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates a text image from the given <code>String</code>.
     *
     * The created image is <code>TYPE_3BYTE_BGR</code>.
     *
     * @currently only creates single line images (long text will go
     * past the width of the image)
     */
    public static ICrystalImage createTextImage(String text, Font font,
                                                       int width, int height)
    {
        //convert size to pixels
        int sr = CrystalGraphicsUtil.GetScreenResolution();
        int pxWidth = CrystalGraphicsUtil.TwipsToPixelsInt(sr, width);
        int pxHeight = CrystalGraphicsUtil.TwipsToPixelsInt(sr, height);

        // create a java 2d image
        BufferedImage bufImg = new BufferedImage(pxWidth, pxHeight, BufferedImage.TYPE_3BYTE_BGR);
        // get a graphics context
        Graphics2D context = bufImg.createGraphics();
        // clear the image
        context.setBackground(Color.white);
        context.clearRect(0, 0, pxWidth, pxHeight);
        // set font to use
        context.setFont(font);
        // set color for text
        context.setColor(Color.black);
        // get a rectangle for the text
        Rectangle fontRect = context.getFontMetrics().getStringBounds(text, context).getBounds();
        // determine where to start the string (left/lower corner)
        int x = (int) Math.floor(pxWidth / 2 - fontRect.getCenterX());
        if (x < 0)
        {
            x = 0;
        }
        int y = (int) Math.ceil(fontRect.getHeight());
        if (y > pxHeight)
        {
            y = pxHeight;
        }
        context.drawString(text, x, y);

        return new JavaImage(bufImg);
    }
    
    /**
     * Simple class to store image info that can be retrieved using
     * {@link ImageUtils#readImageInfoFromStream(java.io.InputStream)}.
     */
    public static class ImageInfo
    {
        private float horizontalPixelSize;
        private float verticalPixelSize;
        
        /**
         * Returns the horizontal resolution of the image in DPI, or -1
         * if it could not be determined.
         */
        public int getHorizontalDpi()
        {
            if (Float.isNaN(horizontalPixelSize))
            {
                return -1;
            }
            // horizontalPixelSize is expressed in millimetres, so the DPI is 25.4/horizontalPixelSize
            // (1 inch = 25.4mm)
            return Math.round(25.4f / horizontalPixelSize);
        }
        
        /**
         * Returns the vertical resolution of the image in DPI, or -1
         * if it could not be determined.
         */
        public int getVerticalDpi()
        {
            if (Float.isNaN(verticalPixelSize))
            {
                return -1;
            }
            // verticalPixelSize is expressed in millimetres, so the DPI is 25.4/verticalPixelSize
            // (1 inch = 25.4mm)
            return Math.round(25.4f / verticalPixelSize);
        }
    }
    
    /**
     * Read image info from the specified byte array.
     * 
     * @param data The image data.
     * @return The information about the image, or <code>null</code> if it could not be
     * determined (for example because of an unknown image format).
     */
    public static ImageInfo readImageInfo(byte[] data)
    {
        return readImageInfoFromStream(new ByteArrayInputStream(data));
    }
    
    /**
     * Read image info from the specified stream.
     * 
     * @param stream The input stream of a valid image.
     * @return The information about the image, or <code>null</code> if it could not be
     * determined (for example because of an unknown image format).
     */
    public static ImageInfo readImageInfoFromStream(InputStream stream)
    {
        ImageInputStream imageInputStream = null;
        try
        {
            imageInputStream = ImageIO.createImageInputStream(stream);
            ImageInfo info = new ImageInfo();
            Iterator it = ImageIO.getImageReaders(imageInputStream);
            if (!it.hasNext())
            {
                return null;
            }
            ImageReader reader = (ImageReader) it.next();
            try
            {
                reader.setInput(imageInputStream);
                IIOMetadata metadata = reader.getImageMetadata(0);
                // The pixel sizes are read from the standard (format independent) metadata tree.
                Node nativeTree = metadata.getAsTree("javax_imageio_1.0");
                info.horizontalPixelSize = parseFloatValue(findNode(nativeTree, "Dimension.HorizontalPixelSize"));
                info.verticalPixelSize = parseFloatValue(findNode(nativeTree, "Dimension.VerticalPixelSize"));
                return info;
            }
            finally
            {
                reader.dispose();
            }
        }
        catch (Exception ioe)
        {
            return null;
        }
        finally
        {
            if (imageInputStream != null)
            {
                try
                {
                    imageInputStream.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }
        }
    }
    
    /**
     * Parses the value of the given node as a float, or returns NaN.
     */
    private static float parseFloatValue(Node node)
    {
        if (node == null)
        {
            return Float.NaN;
        }
        try
        {
            float value = Float.parseFloat(node.getNodeValue());
            return value;
        }
        catch (NumberFormatException e)
        {
            // ignore
            return Float.NaN;
        }
    }
    
    /**
     * Follows a dot separated path of child node names and returns the first
     * attribute of the last node found.
     */
    private static Node findNode(Node node, String nodePath)
    {
        if (nodePath == null || node == null)
        {
            return null;
        }
        if (nodePath.length() == 0)
        {
            return null;
        }
        int pos = nodePath.indexOf('.');
        boolean leaf = (pos < 0);
        String searchedNodeName = leaf ? nodePath : nodePath.substring(0, pos);
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeName().equals(searchedNodeName))
            {
                if (leaf)
                {
                    NamedNodeMap attrMap = child.getAttributes();
                    return attrMap == null ? null : attrMap.item(0);
                }
                return findNode(child, nodePath.substring(pos + 1));
            }
        }
        return null;
    }

    /**
     * build a file header from given bitmap, if possible. useful for handling BMP files
     */
    public static BITMAPFILEHEADER buildFileHeader(byte[] bytes)
    {
        if (null == bytes || bytes.length < BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER)
        {
            return null;
        }

        BITMAPINFOHEADER header = new BITMAPINFOHEADER();
        InputStream in2 = new ByteArrayInputStream(bytes);
        try
        {
            header.read(in2);
            in2.close();
        }
        catch (IOException e)
        {
            return null;
        }
        int imageSize = header.biSizeImage;
        if (0 == header.biSizeImage)
        {
            // scanlines are padded to 32 bits
            int lineSize = header.biWidth * header.biBitCount;
            int lineSize32 = (((lineSize + 31) & ~31) >> 3);
            imageSize = lineSize32 * header.biHeight;
        }

        // build the fileheader
        BITMAPFILEHEADER fileheader = new BITMAPFILEHEADER();
        fileheader.fileSize = imageSize + header.biSize + BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER;
        fileheader.pixelDataOffset = BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER + header.biSize;

        // figure out how many entries in (possible) color table. 
        int colors = 0;
        switch (header.biBitCount)
        {
        case 1:
        case 4:
        case 8:
            colors = 1 << header.biBitCount;
            break;
        }
        if (header.biClrUsed != 0)
        {
            colors = header.biClrUsed;
        }
        fileheader.fileSize += colors * (1 + 1 + 1 + 1);
        fileheader.pixelDataOffset += colors * (1 + 1 + 1 + 1);

        return fileheader;
    }
}
