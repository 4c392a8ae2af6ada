package com.dranetor.reports.common;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.quantizer.OctreeQuantizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Represents a raster based image backed by a device independent bitmap.
 */
public final class RasterImage extends BaseCrystalImage
{
    private static final Logger LOG2 = Logger.getLogger("com.dranetor.common");
    private static final ImageFormat[] SUPPORTED_FORMATS = { ImageFormat.DIB, ImageFormat.JPEG, ImageFormat.PNG };
    private static final boolean FLAG = false;
    /**
     * 0x60 is 96, used in both directions when the bitmap gives no resolution or a zero one.
     */
    private static final int DEFAULT_RESOLUTION = 0x60;
    /**
     * Size of the file header fromBytesAt skips before the bitmap data.
     */
    private static final int BMP_HEADER_SIZE = 0xe;

    private final Image awtImage;
    private final TwipSize size;
    private final Dimension pixelSize;
    private final Dimension resolution;
    private final DeviceIndependentBitmap bitmap;

    /**
     * Checks to see if the specified raw data does seem like it is a bitmap.
     * @param stream The raw data to check
     * @return true if the data looks like it's a bitmap, false otherwise.
     */
    public static boolean isBitmapData(byte[] stream)
    {
        return isBitmapAt(stream, 0);
    }

    /**
     * Checks to see if raw bitmap data for the specified array is within it at some offset.
     * @param stream The raw data to check
     * @param offset The offset inside that stream to check the bitmap data.
     * @return true if the data looks like it's a bitmap, false otherwise.
     */
    public static boolean isBitmapAt(byte[] stream, int offset)
    {
        // True for either a two-byte file-header signature at offset or data
        // DeviceIndependentBitmap accepts as a bitmap.
        return isBmpHeaderAt(stream, offset) || DeviceIndependentBitmap.isDIB(stream, offset, stream.length - offset);
    }

    private static boolean isBmpHeaderAt(byte[] stream, int offset)
    {
        // Short arrays return false instead of throwing.
        if (stream.length < offset + 2) return false;

        return stream[offset] == (byte) 0x42 && stream[offset + 1] == (byte) 0x4D; 
    }
        
    /**
     * Attempts to read an image from the specified raw data. Using this function is identical to calling
     * {@link #fromBytesAt(byte[],int)} with an offset of zero.
     * @param stream the data to read an image from
     * @return an memory image for the image if the data has an image, otherwise <code>null</code> if the
     * data does not.
     * @see #fromBytesAt(byte[],int)
     */
    public static ICrystalImage fromBytes(byte[] stream)
    {
        return fromBytesAt(stream, 0);
    }

    /**
     * Attempts to read an image from the specified raw data at some offset. A BMP file header at that
     * offset is skipped.
     * @param stream the data to read an image from
     * @param offset the offset in that data at which the bitmap data can be found.
     * @return an memory image for the image if the data has an image, otherwise <code>null</code> if the
     * data does not.
     */
    public static ICrystalImage fromBytesAt(byte[] stream, int offset)
    {
        // Skipping the file header hands DeviceIndependentBitmap the bitmap data that follows it.
        if (isBmpHeaderAt(stream, offset)) offset += BMP_HEADER_SIZE;

        try
        {
            DeviceIndependentBitmap bitmap = new DeviceIndependentBitmap(stream, offset, stream.length - offset);
            return new RasterImage(bitmap, bitmap.getImage(), twipSizeOf(bitmap), new Dimension(bitmap.getWidth(), bitmap.getHeight()), resolutionOf(bitmap));
        }
        catch (IOException e)
        {
            // Read failures are logged and turned into null, so callers must handle a null image.
            LOG2.error("Failed to create Crystal Image, returning null image", e);
            return null;
        }
    }

    private static Dimension resolutionOf(DeviceIndependentBitmap bitmap)
    {
        Dimension resolution = bitmap.getResolution();

        // Replacing a zero resolution keeps twipSizeOf from dividing by zero.
        if (resolution == null || resolution.width == 0 || resolution.height == 0)
        {
            // no info available, assume default
            return new Dimension(DEFAULT_RESOLUTION, DEFAULT_RESOLUTION);
        }

        return resolution;
    }

    private static TwipSize twipSizeOf(DeviceIndependentBitmap bitmap)
    {
        int pixelWidth = bitmap.getWidth();
        int pixelHeight = bitmap.getHeight();
        Dimension resolution = resolutionOf(bitmap);

        // 1440 twips per inch, with resolution taken as pixels per inch; integer division
        // truncates. 200 px at 96 gives 3000 twips, 100 px gives 1500.
        return new TwipSize(1440 * pixelWidth / resolution.width, 1440 * pixelHeight / resolution.height);
    }
    
    private RasterImage(DeviceIndependentBitmap bitmap, Image awtImage, TwipSize size, Dimension pixelSize, Dimension resolution)
    {
        super(SUPPORTED_FORMATS);

        this.bitmap = bitmap;
        this.awtImage = awtImage;
        this.size = size;
        this.pixelSize = pixelSize;
        this.resolution = resolution;
    }

    /** {@inheritDoc} */
    public TwipSize getSize()
    {
        return size;
    }

    /** {@inheritDoc} */
    public Dimension getPixelSize()
    {
        // Returns a copy so callers cannot change the stored dimensions.
        return new Dimension(pixelSize);
    }

    /** {@inheritDoc} */
    public Dimension getResolution()
    {
        return new Dimension(resolution);
    }
    
    /** {@inheritDoc} */
    public byte[] getDibData(Color semiTransparentColor)
    {
        // The semi-transparent colour is ignored; null is passed up instead.
        return super.getDibData((Color) null);
    }
    
    /** {@inheritDoc} */
    public byte[] getDibData(Rectangle cropArea, Color semiTransparentColor)
    {
        return super.getDibData(cropArea, null);
    }

    /** {@inheritDoc} */
    public int[] getPixelData()
    {
        return bitmap.getPixelData();
    }

    /** {@inheritDoc} */
    public Image getJavaAwtImage()
    {
        return awtImage;
    }

    /** {@inheritDoc} */
    public boolean isRasterImage()
    {
        // Instances built by fromBytesAt always have a size and so report true.
        return size != null;
    }

    /**
     * Attempts to recompress the specified image. This function will fail
     * (return null) on any underlying IO exceptions.
     * @return a new, recompressed RasterImage or null if the recompression process failed.
     */
    public RasterImage recompress()
    {
        try
        {
            // An IOException while quantizing or rebuilding gives null.
            OctreeQuantizer quantizer = new OctreeQuantizer(8);
            quantizer.quantizeRaster(this);
            return quantizer.toRasterImage();
        }
        catch (IOException e)
        {
            return null;
        }
    }
}
