package com.dranetor.reports.common.image;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.JavaImage;
import com.dranetor.reports.common.io.EndianReader;
import com.dranetor.reports.common.io.EndianWriter;
import com.dranetor.reports.common.io.IEndianReader;
import com.dranetor.reports.common.io.IEndianWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RasterFormatException;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import sun.awt.image.ToolkitImage;

/**
 * Utilities that do operations on images.
 * 
 * This class is stateless.
 * 
 */
public final class ImageUtils
{
    private static final Logger logger = Logger.getLogger(ImageUtils.class.getName());

    // Private constructor - this class should be all static.
    private ImageUtils() {
    }


    /**
     * A Color class that is comparable and handles DIB colors.
     */
    public static final class DIBColor extends Color implements Comparable
    {
        /**
         * {Color}
         * @param r
         * @param g
         * @param b
         */
        public DIBColor(float r, float g, float b) {
            super(r, g, b);
        }

        /**
         * {Color}
         * @param r
         * @param g
         * @param b
         * @param a
         */
        public DIBColor(float r, float g, float b, float a) {
            super(r, g, b, a);
        }

        /**
         * {Color}
         * @param rgb
         */
        public DIBColor(int rgb) {
            super(rgb);
        }

        /**
         * {Color}
         * @param r
         * @param g
         * @param b
         */
        public DIBColor(int r, int g, int b) {
            super(r, g, b);
        }

        /**
         * {Color}
         * @param r
         * @param g
         * @param b
         * @param a
         */
        public DIBColor(int r, int g, int b, int a) {
            super(r, g, b, a);
        }


        /**
         * Reusable endian writer
         */
        private final IEndianWriter endianWriter = new EndianWriter();

        /**
         * Write out a DIB color.
         * @param stream stream to write
         * @param includeAlpha should the alpha value be written? Otherwise it is not written.
         * @exception IOException Thrown if an IO error occurs while writing to the stream.
         */
        public void write(OutputStream stream, boolean includeAlpha)
            throws IOException
        {
            this.endianWriter.attach(stream);
            this.write(endianWriter, includeAlpha);
            this.endianWriter.detach();
        }

        /**
         * Write out a DIB color.
         * @param endianWriter to write
         * @param includeAlpha should the alpha value be written? Otherwise it is not written.
         * @exception IOException Thrown if an IO error occurs while writing to the stream.
         */
        public void write(IEndianWriter endianWriter, boolean includeAlpha) throws IOException
        {
            endianWriter.writeIntAsByte(this.getRed());
            endianWriter.writeIntAsByte(this.getGreen());
            endianWriter.writeIntAsByte(this.getBlue());
            if (includeAlpha)
            {
                endianWriter.writeIntAsByte(this.getAlpha());
            }
        }

        /**
         * Read in a DIB color.
         * @param endianReader stream to read
         * @param bColorExists whether a fourth (alpha) byte follows; it is consumed and ignored,
         * the alpha of the result is always 0.
         * @exception IOException Thrown if an IO error occurs while reading from the stream.
         */
        static public DIBColor read(IEndianReader endianReader, boolean bColorExists) throws IOException
        {
            byte r = endianReader.readByte();
            byte g = endianReader.readByte();
            byte b = endianReader.readByte();
            int a = 0;
            if (bColorExists) endianReader.readByte();
            return new DIBColor(r & 0xFF, g & 0xFF, b & 0xFF, a);
        }

        /**
         * Write out a DIB color.
         * @param color color to write
         * @param endianWriter to write to
         * @param includeAlpha should the alpha value be written? Otherwise it is not written.
         * @exception IOException Thrown if an IO error occurs while writing to the stream.
         */
        public static void write(Color color, IEndianWriter endianWriter,
                                 boolean includeAlpha) throws IOException
        {
            endianWriter.writeIntAsByte(color.getRed());
            endianWriter.writeIntAsByte(color.getGreen());
            endianWriter.writeIntAsByte(color.getBlue());
            if (includeAlpha)
            {
                endianWriter.writeIntAsByte(color.getAlpha());
            }
        }

        /**
         * compareTo implementation - note that this class is intended for sorting only. The final sorting result is arbitrary.
         * @throws ClassCastException if o is not a Color
         */
        public int compareTo(Object o)
        {
            if ( o instanceof Color )
            {
                int iRGB = this.getRGB();
                int iRGB2 = ((Color)o).getRGB();
                if (iRGB < iRGB2)
                {
                    return -1;
                }
                else if (iRGB == iRGB2)
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }
            throw new ClassCastException();
        }
    }

    /**
     * Structure of Windows BITMAPFILEHEADER
     *
     */

    public static final class BITMAPFILEHEADER
    {
        public static final int SIZEOF_BITMAPFILEHEADER = 14;

        public short bfType = 0x4D42; // ("BM")
        public int bfSize;
        public short bfReserved1;
        public short bfReserved2 = 0;
        public int bfOffBits;

        public BITMAPFILEHEADER()
        {
            bfReserved1 = 0;
        }
        
        public void read ( InputStream inputStream )
            throws IOException
        {
            IEndianReader binReader = new EndianReader(inputStream);
            bfType = binReader.readShort();
            // The type is not checked.
            bfSize = binReader.readInt();
            inputStream.skip(4);    // skip 2 x int16 containing reserved fields
            bfOffBits = binReader.readInt();
            binReader.detach();
        }

        public void write ( OutputStream oStream ) throws IOException
        {
            IEndianWriter binWriter = new EndianWriter(oStream);

            binWriter.writeShort(bfType);
            binWriter.writeIntAsFourBytes(bfSize);
            binWriter.writeShort(bfReserved1);
            binWriter.writeShort(bfReserved2);
            binWriter.writeIntAsFourBytes(bfOffBits);
            binWriter.detach();
        }

    };

    /**
     * Structure of Windows BITMAPINFOHEADER or BITMAPV4HEADER or BITMAPV5HEADER
     *
     */
    public static final class BITMAPINFOHEADER
    {
        // defined constants.
        public static final int SIZEOF_BITMAPINFOHEADER = 40;

        // values assigned to BITMAPINFOHEADER biCompression member.
        public static final int BI_RGB = 0x0000;
        public static final int BI_RLE8 = 0x0001;
        public static final int BI_RLE4 = 0x0002;
        public static final int BI_BITFIELDS = 0x0003;


        public int biSize = SIZEOF_BITMAPINFOHEADER;
        public int biWidth;
        public int biHeight;
        public short biPlanes = 1; // must be 1
        public short biBitCount;
        public int biCompression;
        public int biSizeImage;
        public int biXPelsPerMeter;
        public int biYPelsPerMeter = 0;
        public int biClrUsed;
        public int biClrImportant;

        public BITMAPINFOHEADER()
        {
            biXPelsPerMeter = 0;
            biClrImportant = 0;
            biClrUsed = 0;
        }
        
        public void read( InputStream inputStream )
            throws IOException
        {
            IEndianReader binReader = new EndianReader(inputStream);
            biSize = binReader.readInt();
            biWidth = binReader.readInt();
            biHeight = binReader.readInt();
            biPlanes = binReader.readShort();
            biBitCount = binReader.readShort();
            biCompression = binReader.readInt();
            biSizeImage = binReader.readInt();
            biXPelsPerMeter = binReader.readInt();
            biYPelsPerMeter = binReader.readInt();
            biClrUsed = binReader.readInt();
            biClrImportant = binReader.readInt();
            binReader.detach();
        }

        public void write(OutputStream oStream ) throws IOException
        {
            IEndianWriter binWriter = new EndianWriter(oStream);

            binWriter.writeIntAsFourBytes(biSize);
            binWriter.writeIntAsFourBytes(biWidth);
            binWriter.writeIntAsFourBytes(biHeight);
            binWriter.writeShort(biPlanes);
            binWriter.writeShort(biBitCount);
            binWriter.writeIntAsFourBytes(biCompression);
            binWriter.writeIntAsFourBytes(biSizeImage);
            binWriter.writeIntAsFourBytes(biXPelsPerMeter);
            binWriter.writeIntAsFourBytes(biYPelsPerMeter);
            binWriter.writeIntAsFourBytes(biClrUsed);
            binWriter.writeIntAsFourBytes(biClrImportant);
            binWriter.detach();
        }
    };

    public static byte[] loadBitmapFromFile ( String fileName )
        throws FileNotFoundException, IOException
    {
        FileInputStream fileInputStream = new FileInputStream( fileName );
        InputStream inputStream = new BufferedInputStream( fileInputStream );
        BITMAPFILEHEADER bmpFileHeader;
        try
        {
            bmpFileHeader = new BITMAPFILEHEADER();
            bmpFileHeader.read ( inputStream );

            long dataSize = (long) bmpFileHeader.bfSize - BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER;
            long remaining = fileInputStream.getChannel().size() - BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER;
            if (dataSize < 0 || dataSize > remaining)
            {
                throw new IOException("Invalid bitmap file size");
            }

            byte[] bmpPixalData = new byte[(int) dataSize];

            inputStream.read(bmpPixalData);
            return bmpPixalData;
        }
        finally
        {
            inputStream.close();
        }
    }

    /**
     * Utility to write out a uncompressed bitmap.
     * @param bIncludeFileHeader true to add a Bitmap File header.
     * @param infoHeader MS-Windows bitmap info header.
     * @param bits MS-Windows bitmap bits
     * @param outputStream stream to write to
     * @exception IOException Thrown if an error occurs while writing.
     * @exception IllegalArgumentException if infoHeader or bits is NULL
     * @see #readBITMAPINFOHEADERfromBitmap
     */
    public static void writeBitmapToStream(boolean bIncludeFileHeader,
                                           BITMAPINFOHEADER infoHeader,
                                           byte[] bits,
                                           OutputStream outputStream)
        throws FileNotFoundException, IOException
    {
        if ((null == infoHeader) || (null == bits))
        {
            throw new CrystalIllegalArgumentException("JRC00004542");  // cannot write null bitmaps
        }
        if (bIncludeFileHeader)
        {
            BITMAPFILEHEADER fileHeader = new BITMAPFILEHEADER();
            fileHeader.bfOffBits = BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER + BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER;
            
            int colorCount = 0;
            switch (infoHeader.biBitCount)
            {
                case 1: 
                case 4: 
                case 8: 
                    colorCount = 1 << infoHeader.biBitCount;
                    break;
                // case 16,24,32: no palette
            }
            // check for palettes
            if ( infoHeader.biClrUsed != 0 ) colorCount = infoHeader.biClrUsed;
            fileHeader.bfOffBits += colorCount * 4;
            fileHeader.bfSize = fileHeader.bfOffBits + infoHeader.biSizeImage;
            fileHeader.write(outputStream);
        }
        
        infoHeader.write(outputStream);
        outputStream.write(bits);
    }

    /**
     * Given a pointer to bitmap data, read a DIB Info Header.
     * @param bitmapBuffer bitmap buffer
     * @return the bitmap info header read out of the buffer or null if invalid or
     * NULL bitmapbuffer.
     */
    public static BITMAPINFOHEADER readBITMAPINFOHEADERfromBitmap(byte[] bitmapBuffer)
    {
        return readBITMAPINFOHEADERfromBitmap(bitmapBuffer, 0, bitmapBuffer.length);
    }

    /**
     * Given a pointer to bitmap data, read a DIB Info Header.
     * @param bitmapBuffer bitmap buffer
     * @param offset offset within the bitmap buffer where the bitmap data starts
     * @param iLength length of the bitmap data in the bitmap buffer
     * @return the bitmap info header read out of the buffer or null if invalid or
     * NULL bitmapbuffer.
     */
    public static BITMAPINFOHEADER readBITMAPINFOHEADERfromBitmap(byte[] bitmapBuffer,
                                                                  int offset, int iLength)
    {
        if ((null == bitmapBuffer) || (iLength < BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER) ||
            (bitmapBuffer.length < offset))
        {
             return null;
        }
        else
        {
            BITMAPINFOHEADER bih = new BITMAPINFOHEADER();
            ByteArrayInputStream in = new ByteArrayInputStream(bitmapBuffer);
            try
            {
                in.skip(offset);
                bih.read(in);
                in.close();
                return bih;
            }
            catch (IOException e)
            {
                return null;
            }
        }
    }

    /**
     * Convert a DIB bitmap to JPEG format.
     * @param bitmapBuffer a device indepedent bitmap (DIB)
     * @param bFlipImage whether to flip the image on output
     * @param iCompressionQuality 0-100, with 100 being the best quality
     * @exception IllegalArgumentException if bitmapBuffer is null or empty
     * @return the JPEG formatted image data, or null if writing failed.
     * @see #readBITMAPINFOHEADERfromBitmap
     */

    public static byte[] convertDIBtoJPEG(byte[] bitmapBuffer,
                                          boolean bFlipImage, int iCompressionQuality)
    {
        if (null == bitmapBuffer || 0 == bitmapBuffer.length)
        {
            throw new CrystalIllegalArgumentException("JRC00004543", "Cannot convert NULL image");
        }
        ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream(bitmapBuffer.length/2);
        try
        {
            convertDIBtoJPEG(bitmapBuffer, bFlipImage, iCompressionQuality, baOutputStream);
        }
        catch (IOException IOe)
        {
            return null;
        }
        return baOutputStream.toByteArray();
    }

    /**
         * Encode a BufferedImage into a JPEG using the specified compression quality.
         * 
         * @param bufImage the image to encode
         * @param iCompressionQuality the compression quality, 0-100, with 100 being the
         * best quality.
         * @param bFlipImage reverse the image vertically on output.
         * @param outputStream the output stream of JPEG encoded data
         * @throws IOException
         * @see #convertDIBtoJPEG(byte[], boolean, int, OutputStream)
         * 
         */
    public static void writeImageToJpegFormat(BufferedImage bufImage, int iCompressionQuality,
                                           boolean bFlipImage, OutputStream outputStream)
        throws IOException
    {
            // Grab an ImageWriter to be able to write images in JPEG format
            ImageWriter jpegWriter = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageOutputStream ios = null;
            try
            {
                // Set up the default write params
                ImageWriteParam param = jpegWriter.getDefaultWriteParam();
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(iCompressionQuality/100f);
                
                // And 'attached' the image writer to the output stream
                ios = ImageIO.createImageOutputStream(outputStream);
                jpegWriter.setOutput(ios);
                
                // if necessary, flip the image on write
                BufferedImage bufImageWrite = bufImage;
                if (bFlipImage)
                {
                    bufImageWrite = flipImage(bufImage);
                }
                jpegWriter.write(null, new IIOImage(bufImageWrite, null, null), param);
            }
            finally
            {
                jpegWriter.dispose();
                if (ios != null)
                {
                    ios.close();
                }
            }
        }

    /**
     * Returns a vertically mirrored copy of the image and flushes the original.
     */
    private static BufferedImage flipImage(BufferedImage bufImage)
    {
        AffineTransform	imageTransform = new AffineTransform();
        imageTransform.concatenate( AffineTransform.getScaleInstance(1f, -1f) );
        imageTransform.concatenate( AffineTransform.getTranslateInstance(0, -bufImage.getHeight()) );
        BufferedImage bufImageWrite = new BufferedImage(bufImage.getColorModel(), bufImage.getRaster().createCompatibleWritableRaster(),
                                                        bufImage.isAlphaPremultiplied(), null);
        Graphics2D Gr2d = bufImageWrite.createGraphics();
        Gr2d.transform(imageTransform);
        Gr2d.drawImage(bufImage, 0, 0, null);
        Gr2d.dispose();
        bufImage.flush();
        return bufImageWrite;
    }

    public static void convertDIBtoJPEG(byte[] bitmapBuffer,
                                        boolean bFlipImage, int iCompressionQuality,
                                        OutputStream outputStream)
        throws IOException
    {
        if (null == bitmapBuffer || 0 == bitmapBuffer.length)
        {
            throw new CrystalIllegalArgumentException("JRC00004544", "Cannot convert NULL image");
        }
        BITMAPINFOHEADER bmInfoHeader = readBITMAPINFOHEADERfromBitmap(bitmapBuffer);
        if ((null != bmInfoHeader) &&
            (BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER == bmInfoHeader.biSize))
        {
            Raster rst;

            int iNumPlanes = 4;
            int planes = 5;
            int iPixelStride = bmInfoHeader.biBitCount >> 3;
            int iRowBytes = bmInfoHeader.biWidth * (bmInfoHeader.biBitCount >> 3);
            // round the row length up to a multiple of 4 bytes
            int iScanlineStride = (iRowBytes >> 2 << 2) + ((iRowBytes & 3) != 0 ? 4 : 0);
            int iDataOffset = bmInfoHeader.biSize + (4 * (1 << bmInfoHeader.biBitCount));
            int iBankOffset = iScanlineStride * bmInfoHeader.biHeight;
            int imageType = 0;
            DataBufferByte dbByte = null;
            ComponentSampleModel smCompModel = null;
            IndexColorModel cmIndexModel = null;

            if (0 != bmInfoHeader.biClrUsed)
            {
                //The biClrUsed member of the BITMAPINFOHEADER structure
                //contains the number of colors in the color table that are actually used by the DIB
                iDataOffset = bmInfoHeader.biSize + 4 * bmInfoHeader.biClrUsed;
            }

            switch (bmInfoHeader.biBitCount)
            {
            case 1:
                {   // bitonal
                     int iStride = (bmInfoHeader.biWidth >> 3) + ((0 != (bmInfoHeader.biWidth & 3)) ? 1 : 0);
                     imageType = BufferedImage.TYPE_BYTE_BINARY;
                     // no sample model is built, so this format is rejected below
                     break;
                }
            case 4:
                {   // planed indexed color
                    int iStride = (bmInfoHeader.biWidth >> 1) + ((0 != (bmInfoHeader.biWidth & 1)) ? 1 : 0);
                    imageType = BufferedImage.TYPE_BYTE_BINARY;
                    break;
                }
            case 8:
                {   //packed indexed color
                    // the palette has 256 entries unless biClrUsed says otherwise
                    imageType = BufferedImage.TYPE_BYTE_INDEXED;
                    int iColormapSize = 256;
                    if (0 != bmInfoHeader.biClrUsed)
                    {
                        iColormapSize = bmInfoHeader.biClrUsed;
                        //The biClrUsed member of the BITMAPINFOHEADER structure
                        //contains the number of colors in the color table that are actually used by the DIB
                        iDataOffset = bmInfoHeader.biSize + 4 * iColormapSize;
                    }

                    byte red[] = new byte[iColormapSize];
                    byte green[] = new byte[iColormapSize];
                    byte blue[] = new byte[iColormapSize];

                    int iByteOffset = bmInfoHeader.biSize;
                    // Parse out the color structure (blue, green, red, reserved)
                    for (int i = 0; i < iColormapSize; i++)
                    {
                        blue[i] = bitmapBuffer[iByteOffset++];
                        green[i] = bitmapBuffer[iByteOffset++];
                        red[i] = bitmapBuffer[iByteOffset++];
                        iByteOffset++;
                    }

                    cmIndexModel = new IndexColorModel(8, iColormapSize, red, green, blue);
                    int bandOffsets[] = {0};
                    smCompModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                                                           bmInfoHeader.biWidth, bmInfoHeader.biHeight,
                                                           iPixelStride, iScanlineStride, bandOffsets);
                    dbByte = new DataBufferByte(bitmapBuffer, iBankOffset, iDataOffset);
                break;
                }
            case 16:
                {   // 16-bit color - no sample model is built, so this format is rejected below
                    imageType = BufferedImage.TYPE_USHORT_565_RGB;
                break;
                }
            case 24:
                {
                    imageType = BufferedImage.TYPE_3BYTE_BGR;
                    int iByteOffset = bmInfoHeader.biSize;
                    int bandOffsets[] = {2, 1, 0};
                    smCompModel = new ComponentSampleModel(DataBuffer.TYPE_BYTE,
                                                           bmInfoHeader.biWidth, bmInfoHeader.biHeight,
                                                           iPixelStride, iScanlineStride, bandOffsets);
                    dbByte = new DataBufferByte(bitmapBuffer, iBankOffset, iByteOffset);
                    break;
                }
            case 32:
                {
                    imageType = BufferedImage.TYPE_3BYTE_BGR;
                    int iByteOffset = bmInfoHeader.biSize;
                    int bandOffsets[] = {2, 1, 0};
                    smCompModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                                                           bmInfoHeader.biWidth, bmInfoHeader.biHeight,
                                                           iPixelStride, iScanlineStride, bandOffsets);
                    dbByte = new DataBufferByte(bitmapBuffer, iBankOffset, iByteOffset);
                    break;
                }
            default:
            {
                throw new RasterFormatException("invalid bitcount");
            }
            }

            if ((null == smCompModel) || (null == dbByte))
            {
                throw new RasterFormatException("Unknown/unimplemented data format");
            }

            // Wrap the bitmap bits in a raster and copy them into a BufferedImage.
            rst = Raster.createRaster(smCompModel, dbByte, new Point(0,0));

            BufferedImage bufImage = null;
            if (null == cmIndexModel)
            {
                bufImage = new BufferedImage(bmInfoHeader.biWidth, bmInfoHeader.biHeight, imageType);
            }
            else
            {
                bufImage = new BufferedImage(bmInfoHeader.biWidth, bmInfoHeader.biHeight,
                                             imageType, cmIndexModel);
            }

            bufImage.setData(rst); 
            try
            {
                writeImageToJpegFormat (bufImage, iCompressionQuality, bFlipImage, outputStream);
            }
            finally
            {
                bufImage.flush();
            }
        }
        else
        {
            throw new RasterFormatException("Invalid bitmap");

        }
    }

    /*
     * bitmapWidthBytes - calculate the width of a bitmap, in bytes.
     *	Returns the bytes for i pixels of j bits each,
     *	rounded up to full dwords.
     *
     *	i.pixels == pixel width
     *	j.planes = total number of planes * bits/pixel
     *
     */
    public static long bitmapWidthBytes(int i, int j)
    {
        long width = (long)((double)(i*j)/8.0 + 0.9);

        // align on 4 byte boundary 
        if (0 != (width & 0x00000003))
        {
            width += (0x00000004 - (width & 0x00000003));
        }
        return width;
    }

    static public final byte[] bitMasks =
    {
        (byte)0x80,
        (byte)0x40,
        (byte)0x20,
        (byte)0x10,
        (byte)0x08,
        (byte)0x04,
        (byte)0x02,
        (byte)0x01
    };

    static public void setBit(byte[] buffer, int bitNumber, boolean value)
    {
        byte bitMask = bitMasks[bitNumber % 8];
        if (value)
        {
            buffer[bitNumber / 8] |= bitMask;
        }
        else
        {
            buffer[bitNumber / 8] &= (~bitMask);
        }
    }

    static public final int bitCountFromColorCount(int iColorCount)
    {
        if  (iColorCount <= 2)
        {
            return 1;
        }
        else if (iColorCount <= 16)
        {
            return 4;
        }
        else if (iColorCount <= 256)
        {
            return 8;
        }
        else if (iColorCount <= 65536)
        {
            return 16;
        }
        return 24;
    }

    static public final int getColorTableSizeFromBitCount (int iBitCount)
    {
        switch (iBitCount)
        {
        case 1:
            return 2;
        case 4:
            return 16;
        case 8:
            return 256;
        case 16:
        case 24:
        case 32:
            return 0;
        }
        // any other bit depth is invalid
        throw new CrystalIllegalArgumentException("JRC00004545");
    }

    /**
    * Packs the low four bits of each component into a 16-bit value
    * (alpha in the highest nibble, blue in the lowest).
    */
    static public final int makeBGRInt(int b, int g, int r, int a)
    {
        return (((a<<12)&0xf000) | ((r<<(0+8))&0xf00) | ((g<<(8-4))&0xf0) | (b&0xf));
    }

    /**
    * Packs the low four bits of each component into a 16-bit value
    * (red in the highest nibble, alpha in the lowest).
    */
    static public final int makeRGBInt(int r,int g,int b,int a)
    {
        return (((r<<12)&0xf000) | ((g<<(0+8))&0xf00) | ((b<<(8-4))&0xf0) | (a&0xf));
    }

    static public boolean isEqualImageData(byte[] imageData1, byte[] imageData2)
    {
        if (imageData1 == null || imageData2 == null)
         return false;

        else if (imageData1.length != imageData2.length)
        {
            return false;
        }
        else
        {
            for (int i=0; i < imageData1.length;i++)
                if (imageData1[i] != imageData2[i]) return false;
        }
        return true;
    }

    /**
     * Create a new simple image of a specific size with a single line of text in a particular font in the center of the Image.
     * @param text The text to draw on the image, as a single line.
     * @param font The font in which to draw the text.
     * @param iImageWidth The width of the image to create (in TWIPS).
     * @param iImageHeight The height of the image to create (in TWIPS).
     * @return A simple image containing the specified text.
     * @throws NullPointerException if text is null
     */
    static public ICrystalImage createSimpleBitmapWithText(String text, Font font,
                                                           int iImageWidth,
                                                           int iImageHeight)
    {
        int res = CrystalGraphicsUtil.GetScreenResolution();
        iImageWidth = CrystalGraphicsUtil.TwipsToPixelsInt(res, iImageWidth);
        iImageHeight = CrystalGraphicsUtil.TwipsToPixelsInt(res, iImageHeight);
        BufferedImage bufferedImage = new BufferedImage(iImageWidth, iImageHeight, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D vGraphics = bufferedImage.createGraphics();
        // fill the canvas with white
        vGraphics.setBackground(Color.WHITE);
        vGraphics.clearRect(0, 0, iImageWidth, iImageHeight);
        vGraphics.setFont(font);

        // select the pen color to black
        vGraphics.setColor(Color.BLACK);
        FontMetrics fontMetrics = vGraphics.getFontMetrics();
        Rectangle rect = fontMetrics.getStringBounds(text, vGraphics).getBounds();
        int xPos = (int) Math.floor((iImageWidth / 2) - rect.getCenterX());
        if (xPos < 0) xPos = 0;
        int yPos = (int) Math.ceil(rect.getHeight());
        if (yPos > iImageHeight) yPos = iImageHeight;
        //just draw one line of the text
        vGraphics.drawString(text, xPos, yPos);
        return new JavaImage(bufferedImage);
    }

    /**
     * Convenience method to read an image using ImageIO.
     * 
     * The given input stream itself is not closed; the caller is responsible for closing it.
     * 
     * @param imageInput must not be null
     * @return a JavaImage object or null if it was unable to read the image.
     */
    static public JavaImage readImageUsingImageIO(InputStream imageInput) {
    	
    	if(imageInput == null) {
    		throw new CrystalIllegalArgumentException("JRC00005287");
    	}

        ImageReader imageReader = null;
        ImageInputStream iis;
        try {
            iis = ImageIO.createImageInputStream(imageInput);
        }
        catch (IOException e) {
            logger.error("Image data not recognized by ImageIO", e);
            return null;
        }
        try {
	        // Return an iterator over all readers.
	        Iterator iter = ImageIO.getImageReaders(iis);
	
	        if (!iter.hasNext()) {
	            return null;
	        }
	
	        // Get the first image reader
	        imageReader = (ImageReader) iter.next();
	
	        // only read forward through the stream
	        final boolean seekForwardOnly = true;
	
	        // keep the metadata, it is needed below
	        final boolean ignoreMetadata = false;
	
	        imageReader.setInput(iis, seekForwardOnly, ignoreMetadata);
	
	        BufferedImage bufferedImage;
	        try {
                bufferedImage = imageReader.read(0);
            }
            catch (IOException e) {
                logger.info("Image data not recognized by ImageIO", e);
                return null;
            }
	        
	        ImageInfo info;
	        try {
                info = ImageInfo.createFromImageMetadata(imageReader.getImageMetadata(0));
            }
            catch (IOException e) {
                logger.info("Failed to read image metadata", e);
                info = null;
            }
	        
	        return new JavaImage(bufferedImage, info);
        }
        finally
        {
            if (iis != null) {
                try {
                    iis.close();
                }
                catch (IOException e) {
                    logger.info("Could not close image input stream.", e);
                }
            }
            if (imageReader != null) {
                imageReader.dispose();
            }
	    }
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
     * Retrieves information about an image using the ImageIO API.
     */
    
    public static class ImageInfo
    {
        /** Valid horizontal value could be NaN */
        private final float m_horizontalPixelSizeMM;
        
        /** Valid vertical value could be NaN */
        private final float m_verticalPixelSizeMM;

        static ImageInfo createFromImageMetadata(IIOMetadata metadata) {
            Node metadataRoot = metadata.getAsTree("javax_imageio_1.0");
            float horizontal = getNodeFloat(findAttributeNode(metadataRoot, "Dimension.HorizontalPixelSize"));
            float vertical = getNodeFloat(findAttributeNode(metadataRoot, "Dimension.VerticalPixelSize"));
            return new ImageInfo(horizontal, vertical);
        }

        private ImageInfo(float horizontalPixelSizeMM, float verticalPixelSizeMM) {
            m_horizontalPixelSizeMM = horizontalPixelSizeMM;
            m_verticalPixelSizeMM = verticalPixelSizeMM;
        }

        /**
         * @return the horizontal pixels per inch, or -1 if not known.
         */
        public int getHorizontalDPI() {
            return Float.isNaN(m_horizontalPixelSizeMM) ? -1 : Math.round((25.4f / m_horizontalPixelSizeMM));
        }

        /**
         * @return the vertical pixels per inch, or -1 if not known.
         */
        public int getVerticalDPI() {
            return Float.isNaN(m_verticalPixelSizeMM) ? -1 : Math.round((25.4f / m_verticalPixelSizeMM));
        }

    }

    public static ImageInfo getImageInfo(byte[] imageData) {
        return getImageInfo(new ByteArrayInputStream(imageData));
    }

    public static ImageInfo getImageInfo(InputStream imageInput) {
        ImageInputStream iis = null;
        ImageReader imageReader = null;
        try {
            iis = ImageIO.createImageInputStream(imageInput);
            // Return an iterator over all readers.
            Iterator iter = ImageIO.getImageReaders(iis);
            if (!iter.hasNext()) {
                return null;
            }
            // Get the first image reader
            imageReader = (ImageReader) iter.next();
            imageReader.setInput(iis);
            return ImageInfo.createFromImageMetadata(imageReader.getImageMetadata(0));
        }
        catch (Exception e) {
            logger.error("Failed to read image metadata", e);
            return null;
        }
        finally
        {
            if (iis != null) {
                try {
                    iis.close();
                }
                catch (IOException e) {
                    logger.info("Could not close image input stream.", e);
                }
            }
            if (imageReader != null) {
                imageReader.dispose();
            }
        }
    }
    
    private static float getNodeFloat(Node node)
    {
        if (node == null) {
            return Float.NaN;
        }
        try {
            return Float.parseFloat(node.getNodeValue());
        }
        catch (NumberFormatException nfe_x) {
            return Float.NaN;
        }
    }
    
    private static Node findAttributeNode(Node node, String path)
    {
        if (path == null || node == null) return null;
        if (path.length() == 0) return null;
        int dotPos = path.indexOf('.');
        final boolean attribute = dotPos<0;
        String nodeName = attribute ? path : path.substring(0,dotPos);
        for (Node current = node.getFirstChild(); current!=null; current=current.getNextSibling())
        {
            if (current.getNodeName().equals(nodeName))
            {
                if (attribute)
                {
                    NamedNodeMap attrs = current.getAttributes();
                    return  attrs==null ? null : attrs.item(0);
                }
                else
                {
                    return findAttributeNode(current,path.substring(dotPos+1));
                }
            }
        }
        return null;
    }

    public static BITMAPFILEHEADER createBITMAPFILEHEADERfromRepositoryBitmap(byte[] imageData)
    {
        // in:
        // * imageData - image data as stored in repository (Bitmap info header followed
        // by pixel data).
        // out:
        // * BITMAPFILEHEADER initialized based on BITMAPINFOHEADER within imageData.
        
        if (null == imageData || imageData.length < BITMAPINFOHEADER.SIZEOF_BITMAPINFOHEADER)
    {
            return null;
    }
        // 1. read the info header
        BITMAPINFOHEADER infoHeader = new BITMAPINFOHEADER();
        ByteArrayInputStream in = new ByteArrayInputStream(imageData);
        try
        {
            infoHeader.read(in);
            in.close();
        }
        catch (IOException e)
        {
            return null;
        }
        
        // 2. generate the size of the pixel data - if there is no size in biSizeImage
        // then calculate how much image data there is.
        int pixDataSize = infoHeader.biSizeImage;

        if (0 == pixDataSize)
        {   // uncompressed, rows padded to 32 bits
            pixDataSize = ((infoHeader.biWidth * infoHeader.biBitCount + 31 & ~31) >> 3) * infoHeader.biHeight;
        }
        
        // 3. Initialize the BITMAPFILEHEADER
        BITMAPFILEHEADER fileHeader = new BITMAPFILEHEADER();
        fileHeader.bfSize = pixDataSize + infoHeader.biSize + BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER;
        fileHeader.bfOffBits = BITMAPFILEHEADER.SIZEOF_BITMAPFILEHEADER + infoHeader.biSize; 

        int colorCount = 0;
        switch (infoHeader.biBitCount)
        {
            case 1:
            case 4:
            case 8:
                colorCount = 1 << infoHeader.biBitCount;
                break;
            // case 16,24,32: no palette
        }
        // check for palettes
        if ( infoHeader.biClrUsed != 0 ) colorCount = infoHeader.biClrUsed;
        fileHeader.bfSize += colorCount * 4;
        fileHeader.bfOffBits += colorCount * 4;

        return fileHeader;
    }

    /** Return true if the given image is transparent. */
    public static boolean isImageTransparent(Image image)
    {
        ColorModel cm = getImageColorModel(image);
        image.flush();
        return cm.getTransparency() != ColorModel.OPAQUE;
    }

    private static ColorModel getImageColorModel(Image image)
    {
        if (image instanceof RenderedImage) {
            return ((RenderedImage) image).getColorModel();
        }
        else if (image instanceof ToolkitImage) {
            return ((ToolkitImage) image).getColorModel();
        }
        else {
        
            PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
        
            try {
                pg.grabPixels();
            }
            catch (InterruptedException e) {
                logger.info("Fetching of image pixel data interrupted.", e);
            }
        
            return pg.getColorModel();
        }
    }

}
