/*
 * Holds nine fill styles plus a sentinel as a class-based enum. The sentinel,
 * firstInvalidFillStyle, has code 9, one past the last real style, and has its own instance. Codes
 * run 0 to 9 with no gaps, which lets isValidValue use a range test instead of listing cases.
 * fromInt maps each code to its shared instance and toString names it. The range test depends on
 * the codes staying contiguous and on the sentinel holding the highest one.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class FillStyle
{
    public static final int _nullFill = 0;
    public static final int _solid = 1;
    public static final int _horizontal = 2;
    public static final int _vertical = 3;
    public static final int _cross = 4;
    public static final int _bDiagonal = 5;
    public static final int _fDiagonal = 6;
    public static final int _diagCross = 7;
    public static final int _pattern = 8;
    /**
     * One past pattern (8); it marks the upper end of the code range.
     */
    public static final int _firstInvalidFillStyle = 9;

    public static final FillStyle nullFill = new FillStyle(_nullFill);
    public static final FillStyle solid = new FillStyle(_solid);
    public static final FillStyle horizontal = new FillStyle(_horizontal);
    public static final FillStyle vertical = new FillStyle(_vertical);
    public static final FillStyle cross = new FillStyle(_cross);
    public static final FillStyle bDiagonal = new FillStyle(_bDiagonal);
    public static final FillStyle fDiagonal = new FillStyle(_fDiagonal);
    public static final FillStyle diagCross = new FillStyle(_diagCross);
    public static final FillStyle pattern = new FillStyle(_pattern);
    public static final FillStyle firstInvalidFillStyle = new FillStyle(_firstInvalidFillStyle);

    private final int value;

    private FillStyle(int v)
    {
        value = v;
    }

    /**
     * Every code from 0 to 9 returns its shared instance, the sentinel included; for example, 8
     * yields pattern and 9 yields firstInvalidFillStyle.
     */
    public static FillStyle fromInt(int v)
    {
        switch (v)
        {
            case _nullFill:
                return nullFill;
            case _solid:
                return solid;
            case _horizontal:
                return horizontal;
            case _vertical:
                return vertical;
            case _cross:
                return cross;
            case _bDiagonal:
                return bDiagonal;
            case _fDiagonal:
                return fDiagonal;
            case _diagCross:
                return diagCross;
            case _pattern:
                return pattern;
            case _firstInvalidFillStyle:
                return firstInvalidFillStyle;
            // Reached only for codes below 0 or above 9. If the assertion call returns, the result
            // is a new instance that is not == to any constant.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new FillStyle(v);
        }
    }

    /**
     * Inclusive range from 0 to _firstInvalidFillStyle, so 9 passes, while -1 and 10 fail.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= 0) && (v <= _firstInvalidFillStyle);
    }

    public int value()
    {
        return value;
    }

    /**
     * Unlike the other methods, this one makes no assertion: the sentinel and any unknown code
     * both print "?".
     */
    public String toString()
    {
        switch (value)
        {
            case _nullFill:
                return "nullFill";
            case _solid:
                return "solid";
            case _horizontal:
                return "horizontal";
            case _vertical:
                return "vertical";
            case _cross:
                return "cross";
            case _bDiagonal:
                return "bDiagonal";
            case _fDiagonal:
                return "fDiagonal";
            case _diagCross:
                return "diagCross";
            case _pattern:
                return "pattern";
            case _firstInvalidFillStyle:
                return "?";
            default:
                return "?";
        }
    }
}
