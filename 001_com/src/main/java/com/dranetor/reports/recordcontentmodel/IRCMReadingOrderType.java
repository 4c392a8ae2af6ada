package com.dranetor.reports.recordcontentmodel;

/**
 * The reading order of text.
 */
public class
IRCMReadingOrderType {
    /**
     * Only two orders exist; val is 0 for left-to-right and 1 for right-to-left, and code
     * comparing val relies on these numbers staying fixed.
     */
    public static final int _leftToRightOrder = 0;
    public static final int _rightToLeftOrder = 1;

    /**
     * Construct a value of a type.
     */
    protected IRCMReadingOrderType(int enum_) {
        val = enum_;
    }

    /**
     * The text is read left-to-right.
     */
    public static final IRCMReadingOrderType leftToRightOrder = new IRCMReadingOrderType(_leftToRightOrder);
    /**
     * The text is read right-to-left.
     */
    public static final IRCMReadingOrderType rightToLeftOrder = new IRCMReadingOrderType(_rightToLeftOrder);

    /**
     * An integer value that uniquely identifies an enum value.
     */
    public final int val;
}
