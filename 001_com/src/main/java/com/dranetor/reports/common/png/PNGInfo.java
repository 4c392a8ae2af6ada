package com.dranetor.reports.common.png;

import java.awt.Image;
import java.util.Date;

/**
 * Holds information passed to the PNG chunks by the <code>PNGEncoder.encode2()</code> method
 * so the chunks know how to write the image data to the image file.
 */
class PNGInfo {

    // properties needed by chunks

    private Image image; // the image to be encoded to the .png file
    private int width;
    private int height;
    private String text; // the text for the tEXt chunk
    private Date timestamp;

    private byte bitDepth;
    private byte colorType;
    private byte compression;
    private byte filter;
    private byte interlace;

    public static final byte BIT_DEPTH_8 = 8;

    /**
     * PNG color type 6 means truecolor with alpha, matching the RGBA bytes that PNGDataWriter
     * writes.
     */
    public static final byte COLOR_TYPE_RGBA = 6;

    public static final byte COMPRESSION_DEFLATE = 0;

    public static final byte INTERLACE_NONE = 0;

    public static final byte FILTER_NONE = 0;

    PNGInfo(Image image, int width, int height, String text, Date timestamp,
                byte bitDepth, byte colorType, byte compression, byte filter, byte interlace) {
        this.image       = image;
        this.width       = width;
        this.height      = height;
        this.text        = text;
        this.timestamp   = timestamp;
        this.bitDepth    = bitDepth;
        this.colorType   = colorType;
        this.compression = compression;
        this.filter      = filter;
        this.interlace   = interlace;
    }

    @Override
    public Object clone() {
        // Builds a new object without calling super.clone; the Image and Date are shared with the
        // copy.
        return new PNGInfo(this.image, this.width, this.height, this.text, this.timestamp,
                            this.bitDepth, this.colorType, this.compression,
                            this.filter, this.interlace);
    }

    Image getImage() {
        return this.image;
    }

    int getWidth() {
        return this.width;
    }

    int getHeight() {
        return this.height;
    }

    String getText() {
        return this.text;
    }

    Date getTimestamp() {
        return this.timestamp;
    }

    byte getBitDepth() {
        return this.bitDepth;
    }

    byte getColorType() {
        return this.colorType;
    }

    byte getCompression() {
        return this.compression;
    }

    byte getFilter() {
        return this.filter;
    }

    byte getInterlace() {
        return this.interlace;
    }

 }
