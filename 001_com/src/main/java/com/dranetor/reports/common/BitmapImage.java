/*
 * Wraps a device independent bitmap as a Crystal image. The static factories check for an optional
 * two-byte file header and parse the bitmap. They work out the twip size and resolution once, and
 * the private constructor stores them in final fields. The dimension getters return copies, DIB
 * data requests drop the background colour, and quantizeTo8Bit passes this image to an 8-bit
 * quantizer.
 */
package com.dranetor.reports.common;

import com.dranetor.DIBitmap.DeviceIndependentBitmap;
import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.image.ImageQuantizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Crystal image backed by a device independent bitmap.
 */
public final class BitmapImage extends AbstractCrystalImage {

    private static final Logger logger = LogManager.getLogger("com.dranetor.common");

    private static final ImageFormat[] supportedFormats =
        {ImageFormat.DIB, ImageFormat.JPEG, ImageFormat.PNG};

    private static final boolean disabledFlag = false; 

    /**
     * Resolution used when the bitmap reports none, or reports zero on either axis.
     */
    private static final int defaultResolution = 96;

    /**
     * Bytes skipped when the two-byte file header is present, so the bitmap parser starts on the
     * data that follows it.
     */
    private static final int bmpHeaderSize = 14;

    private final Image image;
    private final TwipSize size;
    private final Dimension pixelSize;
    private final Dimension resolution;
    private final DeviceIndependentBitmap bitmap;

    public static boolean isBitmap(byte bytes[]) {
        return isBitmapAt(bytes, 0);
    }

    public static boolean isBitmapAt(byte bytes[], int offset) {
        return hasBitmapHeader(bytes, offset) 
            || DeviceIndependentBitmap.isDIB(bytes, offset, bytes.length - offset);
    }
 
    private static boolean hasBitmapHeader(byte bytes[], int offset) {
        // An array with fewer than two bytes from offset reports no header instead of throwing.
        if (bytes.length < offset + 2) {
            return false;
        }
        return bytes[offset] == 0x42 && bytes[offset + 1] == 0x4D;
    }

    public static ICrystalImage fromBytes(byte[] bytes) {
        return fromBytesAt(bytes, 0);
    }

    public static ICrystalImage fromBytesAt(byte[] bytes, int offset) {
        // Without this skip, the parser would start at the file header signature instead of at the
        // bitmap data.
        if (hasBitmapHeader(bytes, offset)) {
            offset += bmpHeaderSize;
        }
        try {
            DeviceIndependentBitmap bmp = 
                new DeviceIndependentBitmap(bytes, offset, bytes.length - offset);
            return new BitmapImage(bmp, bmp.getImage(), toTwipSize(bmp),
                new Dimension(bmp.getWidth(), bmp.getHeight()), readResolution(bmp));
        } catch (IOException ex) {
            // A parse failure is logged and gives null, so callers must check the result.
            logger.error("Failed to create Crystal Image, returning null image", ex);
            return null;
        }
    }

    private static Dimension readResolution(DeviceIndependentBitmap bmp) {
        Dimension resolution = bmp.getResolution();
        // A zero axis is replaced here because toTwipSize divides by it.
        if (resolution == null || resolution.width == 0 || resolution.height == 0) {
            resolution = new Dimension(defaultResolution, defaultResolution);
        }
        return resolution;
    }

    private static TwipSize toTwipSize(DeviceIndependentBitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Dimension resolution = readResolution(bmp);
        // Twips are pixels times 1440 over dpi, truncated. For example, 192 pixels at 96 dpi gives
        // 2880 twips.
        return new TwipSize (
            width * 1440 / resolution.width,
            height * 1440 / resolution.height);
    }

    private BitmapImage(DeviceIndependentBitmap bitmap,
                        Image image,
                        TwipSize size,
                        Dimension imageDimensions,
                        Dimension imageDPI) {
        super(supportedFormats);
        this.bitmap = bitmap;
        this.image = image;
        this.size = size;
        this.pixelSize = imageDimensions;
        this.resolution = imageDPI;
    }

    @Override
    public TwipSize getSize() {
        return this.size;
    }

    @Override
    public Dimension getPixelSize() {
        return new Dimension(this.pixelSize);
    }

    @Override
    public Dimension getResolution() {
        return new Dimension(this.resolution);
    }

    @Override
    public byte[] getDibData(Color bkgdColor) {
        // The background colour is ignored; null is always passed to the superclass.
        return super.getDibData((Color) null);
    }

    @Override
    public byte[] getDibData(Rectangle bounds, Color bkgdColor) {
        return super.getDibData(bounds, null);
    }

    public int[] getPixelData() {
        return this.bitmap.getPixelData();
    }

    @Override
    public Image getJavaAwtImage() {
        return this.image;
    }

    @Override
    public boolean isRasterImage() {
        // fromBytesAt always supplies a twip size, so images it builds report true.
        return this.size != null;
    }

    public BitmapImage quantizeTo8Bit() {
        ImageQuantizer q;
        try {
            q = new ImageQuantizer(8);
            q.setBitmap(this);
            return q.getQuantizedBitmap();
        } catch (IOException ex) {
            // A quantizer failure gives null without logging, unlike fromBytesAt.
            return null;
        }
    }
}
