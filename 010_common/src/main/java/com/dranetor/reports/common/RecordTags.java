/*
 * Names numbers used in archive record calls. The printer settings classes and FormatRegistry pass
 * 1792 and 101 as literals rather than through these constants, so editing a value here changes
 * none of those calls.
 */
package com.dranetor.reports.common;

public class RecordTags
{
    private RecordTags()
    {
    }

    public static final int RECORD_START = 100;
    public static final int RECORD_END = 101;
    public static final int MASK_16BIT = 65535;
    public static final int BLOCK_MARKER = 1792;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int EIGHT = 8;
    public static final int NINE = 9;
}
