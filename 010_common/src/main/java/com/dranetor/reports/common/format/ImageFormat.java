/*
 * Represents image formats as single-bit flags 0x01 to 0x10, each wrapped in a shared instance
 * with a display name and ordered by flag value. fromValue turns one flag into its instance and
 * toString gives the short uppercase name. compareTo lets instances be sorted, so DIB comes before
 * PNG.
 */
package com.dranetor.reports.common.format;

public final class ImageFormat implements Comparable
{
    /**
     * Each flag is a distinct power of two, so flags can be ORed into one int mask without
     * overlap. Only single flags convert back through fromValue.
     */
    public static final int DIB_FLAG = 0x01;

    public static final int JPEG_FLAG = 0x02;

    public static final int WMF_FLAG = 0x04;

    public static final int EMF_FLAG = 0x08;

    public static final int PNG_FLAG = 0x10;

    public final static ImageFormat DIB = new ImageFormat(DIB_FLAG);

    public final static ImageFormat JPEG = new ImageFormat(JPEG_FLAG);

    public final static ImageFormat WMF = new ImageFormat(WMF_FLAG);

    public final static ImageFormat EMF = new ImageFormat(EMF_FLAG);

    public final static ImageFormat PNG = new ImageFormat(PNG_FLAG);

    private final int value;

    private ImageFormat(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static final String INVALID_INDEX_MESSAGE = "Invalid enum index ";

    public static final String UNKNOWN_NAME = "unknown";

    public static final String DIB_NAME = "DIB";

    public static final String JPEG_NAME = "JPEG";

    public static final String WMF_NAME = "WMF";

    public static final String EMF_NAME = "EMF";

    public static final String PNG_NAME = "PNG";

    /**
     * A combined mask such as 0x03, or 0, matches no case and throws IndexOutOfBoundsException.
     * The exception message ends with the rejected value.
     */
    public static final ImageFormat fromValue(int value)
    {
        switch (value)
        {
            case ImageFormat.DIB_FLAG:
                return DIB;
            case ImageFormat.JPEG_FLAG:
                return JPEG;
            case ImageFormat.WMF_FLAG:
                return WMF;
            case ImageFormat.EMF_FLAG:
                return EMF;
            case ImageFormat.PNG_FLAG:
                return PNG;
            default:
                throw new IndexOutOfBoundsException(INVALID_INDEX_MESSAGE + value);
        }
    }

    public final String toString()
    {
        switch (value)
        {
            case DIB_FLAG:
                return DIB_NAME;
            case JPEG_FLAG:
                return JPEG_NAME;
            case WMF_FLAG:
                return WMF_NAME;
            case EMF_FLAG:
                return EMF_NAME;
            case PNG_FLAG:
                return PNG_NAME;
            default:
                return UNKNOWN_NAME;
        }
    }

    /**
     * Compares raw flag values, giving -1, 0 or 1. Any argument that is not an ImageFormat,
     * including null, fails the instanceof test and throws ClassCastException.
     */
    public int compareTo(Object object)
    {
        if (object instanceof ImageFormat)
        {
            ImageFormat other = (ImageFormat)object;
            return this.getValue() < other.getValue() ? -1 : (this.getValue() == other.getValue() ? 0 : 1);
        }
        else
        {
            throw new ClassCastException();
        }
    }

}
