package com.dranetor.reports.common.enums;

/**
 * This class is used to identify the different possible line widths.
 * The named widths are given in points, ten units to a half point.
 */
public final class LineWidthType
{
    /**
     * Line width is a hair-line.  This value is 0.
     */
    public static final int _hairline = 0;
    /**
     * Border width is 0.5 point.  This value is 10.
     */
    public static final int _halfpoint = 10;
    /**
     * Border width is 1 point.  This value is 20.
     */
    public static final int _onepoint = 20;
    /**
     * Border width is 1.5 point.  This value is 30.
     */
    public static final int _onehalfpoint = 30;
    /**
     * Border width is 2 points.  This value is 40.
     */
    public static final int _twopoint = 40;
    /**
     * Border width is 2.5 points.  This value is 50.
     */
    public static final int _twohalfpoint = 50;
    /**
     * Border width is 3 points.  This value is 60.
     */
    public static final int _threepoint = 60;
    /**
     * Border width is 3.5 points.  This value is 70.
     */
    public static final int _threehalfpoint = 70;

    /**
     * These fields are not final, so reassigning one would change what fromInt returns for that
     * width.
     */
    public static LineWidthType hairline = new LineWidthType(_hairline);
    public static LineWidthType halfpoint = new LineWidthType(_halfpoint);
    public static LineWidthType onepoint = new LineWidthType(_onepoint);
    public static LineWidthType onehalfpoint = new LineWidthType(_onehalfpoint);
    public static LineWidthType twopoint = new LineWidthType(_twopoint);
    public static LineWidthType twohalfpoint = new LineWidthType(_twohalfpoint);
    public static LineWidthType threepoint = new LineWidthType(_threepoint);
    public static LineWidthType threehalfpoint = new LineWidthType(_threehalfpoint);

    private final int width;

    private LineWidthType(int lineWidth)
    {
        width = lineWidth;
    }

    /**
     * Example: 20 returns the shared onepoint instance, while 25 gets a new instance of width 25.
     * Zero is accepted as hairline and does not throw.
     */
    public static LineWidthType fromInt(int value)
    {
        switch(value)
        {
        case _hairline:
            return hairline;
        case _halfpoint:
            return halfpoint;
        case _onepoint:
            return onepoint;
        case _onehalfpoint:
            return onehalfpoint;
        case _twopoint:
            return twopoint;
        case _twohalfpoint:
            return twohalfpoint;
        case _threepoint:
            return threepoint;
        case _threehalfpoint:
            return threehalfpoint;
        default:
            // Only negative widths are rejected. Any non-negative value that is not listed still
            // gets a fresh object after the switch.
            if(value < 0)
            {
                throw new IllegalArgumentException("Line width must be positive number!");
            }
        }
        // This is reached only through the default branch, so listed widths never create a new
        // object here.
        return new LineWidthType(value);
    }

    public int value()
    {
        return width;
    }

    public String toString()
    {
        // Unlisted widths, such as 25, print "?" instead of a point value.
        switch (width)
        {
        case _hairline:
            return "Hairline";
        case _halfpoint:
            return "0.5 pt";
        case _onepoint:
            return "1 pt";
        case _onehalfpoint:
            return "1.5 pt";
        case _twopoint:
            return "2 pt";
        case _twohalfpoint:
            return "2.5 pt";
        case _threepoint:
            return "3 pt";
        case _threehalfpoint:
            return "3.5 pt";
        default:
            return "?";
        }
    }

}
