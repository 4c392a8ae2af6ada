/*
 * Holds five line styles as a class-based enum with contiguous codes 0 to 4, one shared instance
 * each. fromInt maps codes to instances, isValidValue checks the code range, and toString names
 * each style.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class LineStyle
{
    public static final int _noLine = 0;
    public static final int _singleLine = 1;
    public static final int _doubleLine = 2;
    public static final int _dashLine = 3;
    public static final int _dotLine = 4;

    public static final LineStyle noLine = new LineStyle(_noLine);
    public static final LineStyle singleLine = new LineStyle(_singleLine);
    public static final LineStyle doubleLine = new LineStyle(_doubleLine);
    public static final LineStyle dashLine = new LineStyle(_dashLine);
    public static final LineStyle dotLine = new LineStyle(_dotLine);

        private final int value;

    private LineStyle(int v)
    {
        value = v;
    }

    /**
     * For example, 3 returns dashLine; each known code always yields the same shared object.
     */
    public static LineStyle fromInt(int v)
    {
        switch (v)
        {
            case _noLine:
                return noLine;
            case _singleLine:
                return singleLine;
            case _doubleLine:
                return doubleLine;
            case _dashLine:
                return dashLine;
            case _dotLine:
                return dotLine;
            // Codes outside 0 to 4 fail the assertion. If that returns, a fresh instance carrying
            // the code is returned, and it is not == to any constant.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new LineStyle(v);
        }
    }

    /**
     * Range test from 0 to _dotLine, so a new style needs a code above 4, and this bound must move
     * to match it.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= 0) && (v <= _dotLine);
    }

    public int value()
    {
        return value;
    }

    /**
     * Returns the style's name, or "?" without an assertion for an unknown code.
     */
    public String toString()
    {
        switch (value)
        {
            case _noLine:
                return "noLine";
            case _singleLine:
                return "singleLine";
            case _doubleLine:
                return "doubleLine";
            case _dashLine:
                return "dashLine";
            case _dotLine:
                return "dotLine";
            default:
                return "?";
        }
    }
}
