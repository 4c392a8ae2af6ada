package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

/**
 * Defines the format of an image
 */
public final class ImageFormat implements Comparable
{
    /**
     * value for DIB image format
     */
    public static final int _DIB = 1;

    /**
     * value for JPEG image format
     */
    public static final int _JPEG = 2;

    /**
     * value for WMF image format
     */
    public static final int _WMF = 4;

    /**
     * value for EMF image format
     */
    public static final int _EMF = 8;

    /**
     * value for PNG image format
     */
    public static final int _PNG = 16;

    /**
     * ImageFormat for dib image
     */
    public static final ImageFormat DIB = new ImageFormat(_DIB);

    /**
     * ImageFormat for JPEG image format
     */
    public static final ImageFormat JPEG = new ImageFormat(_JPEG);

    /**
     * ImageFormat for WMF image format
     */
    public static final ImageFormat WMF = new ImageFormat(_WMF);

    /**
     * ImageFormat for EMF image format
     */
    public static final ImageFormat EMF = new ImageFormat(_EMF);

    /**
     * ImageFormat for PNG image format
     */
    public static final ImageFormat PNG = new ImageFormat(_PNG);

    private final int value;

    private ImageFormat(int v)
    {
        value = v;
    }

    /** Returns the value of this image format.
     */
    public int value()
    {
        return value;
    }

    /**
     * Convert an integer value to the corresponding type. Invalid values
     * fail an assertion and yield a new ImageFormat holding that value.
     *
     * @param v the integer to convert
     * @return the corresponding ImageFormat.
     */
    public static final ImageFormat fromInt(int v)
    {
        switch (v)
        {
            case _DIB:
                return ImageFormat.DIB;
            case _JPEG:
                return ImageFormat.JPEG;
            case _WMF:
                return ImageFormat.WMF;
            case _EMF:
                return ImageFormat.EMF;
            case _PNG:
                return ImageFormat.PNG;

            default:
                // should never happen
                Assert.assertTrue(false);
                return new ImageFormat(v);
        }
    }

    /**
     * Public string constants; toString returns these exact strings, so changing one changes every
     * printed format name.
     */
    public static final String invalid_index_msg = "Invalid enum index ";

    public static final String _unknownStr = "unknown";
    public static final String _DIBStr = "DIB";
    public static final String _JPEGStr = "JPEG";
    public static final String _WMFStr = "WMF";
    public static final String _EMFStr = "EMF";
    public static final String _PNGStr = "PNG";

    /**
     * Returns String representation.
     */
    public final String toString()
    {
        switch (value)
        {
            case _DIB:
                return _DIBStr;
            case _JPEG:
                return _JPEGStr;
            case _WMF:
                return _WMFStr;
            case _EMF:
                return _EMFStr;
            case _PNG:
                return _PNGStr;

            // should never happen
            default:
                return _unknownStr;
        }
    }

    /**
     * Orders by numeric code, so DIB < JPEG < WMF < EMF < PNG. A non-ImageFormat argument throws
     * ClassCastException; null also fails the instanceof test and throws the same.
     */
    public int  compareTo( Object obj )
    {
        if (!(obj instanceof ImageFormat)) throw new ClassCastException();
        ImageFormat otherval = (ImageFormat)obj;
        return (value() < otherval.value() ? -1 :
               (value() == otherval.value() ? 0 : 1));
    }
}
