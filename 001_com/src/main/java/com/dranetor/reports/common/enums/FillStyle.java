package com.dranetor.reports.common.enums;

/**
 * Fill styles, identified by the int values of the various constants.
 */
public enum FillStyle implements EnumValueProvider
{
    /**
     * firstInvalidFillStyle is a sentinel value one past the last real style.
     */
    nullFill(0), solid(1), horizontal(2), vertical(3), cross(4), bDiagonal(5), fDiagonal(6), diagCross(7), pattern(8), firstInvalidFillStyle(9);

    private final int value;

    private FillStyle(int i)
    {
        value = i;
    }

    public static FillStyle fromInt(int i)
    {
        // The lookup is by intValue() through EnumHelper, not by ordinal. These happen to coincide
        // here because the values run 0 to 8 in declaration order.
        return EnumHelper.getValue(FillStyle.class, i);
    }

    public int intValue()
    {
        return value;
    }
}
