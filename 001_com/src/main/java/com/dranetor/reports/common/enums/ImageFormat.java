package com.dranetor.reports.common.enums;

/**
 * Image formats, identified by the int values of the various constants.
 */
public enum ImageFormat implements EnumValueProvider
{
    /**
     * The values are distinct powers of two, which lets them be combined as bit flags. fromInt
     * takes only a single exact value, not a combination.
     */
    DIB(1),
    JPEG(2),
    WMF(4),
    EMF(8),
    PNG(16);

    private final int value;

    private ImageFormat(int value)
    {
        this.value=value;
    }

    public int intValue()
    {
        return value;
    }

    public static ImageFormat fromInt(int value)
    {
        // The lookup matches on intValue(), not on ordinal. For example, 4 gives WMF, whose
        // ordinal is 2.
        return EnumHelper.getValue(ImageFormat.class, value);
    }
}
