package com.jalrolor.reports.common.png;

import java.awt.Image;
import java.util.Date;

/**
 * Settings shared by all chunks of one encode. There are no setters, so values are fixed once
 * built.
 */
class PNGInfo {

    private Image image;

    private int width;

    private int height;

    private String text;

    private Date timestamp;

    private byte bitDepth;

    private byte colorType;

    private byte compression;

    private byte filter;

    private byte interlace;

    /**
     * These constants are the codes written into IHDR, so their values must not change.
     */
    public final static byte BIT_DEPTH_8 = 8;

    /** RGB with alpha */
    public final static byte COLOR_TYPE_RGBA = 6;

    public final static byte COMPRESSION_DEFLATE = 0;

    public final static byte INTERLACE_NONE = 0;

    public final static byte FILTER_NONE = 0;

    /**
     * No-arg constructor is not usable.
     */
    private PNGInfo() {

    }

    /**
     * Constructs a PNGInfo with the values of the parameters as the immutable
     * internal values for the PNGInfo image file.
     */
    PNGInfo(Image image, int width, int height, String text, Date ts, byte bitDepth, byte colorType, byte compression,
           byte filter, byte interlace) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.text = text;
        this.timestamp = ts;
        this.bitDepth = bitDepth;
        this.colorType = colorType;
        this.compression = compression;
        this.filter = filter;
        this.interlace = interlace;
    }

    /**
     * Returns a new PNGInfo with the same values, sharing the same Image.
     */
    public Object clone() {
        // The copy shares the same Image and Date objects.
        return new PNGInfo(image, width, height, text, timestamp, bitDepth, colorType, compression, filter, interlace);
    }

    /**
     * Returns the Image this PNGInfo object describes.
     */
    Image getImage() {
        return image;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getText() {
        return text;
    }

    Date getTimestamp() {
        return timestamp;
    }

    byte getBitDepth() {
        return bitDepth;
    }

    byte getColorType() {
        return colorType;
    }

    byte getCompression() {
        return compression;
    }

    byte getFilter() {
        return filter;
    }

    byte getInterlace() {
        return interlace;
    }
}
