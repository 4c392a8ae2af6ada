/*
 * Holds two line-spacing modes as a class-based enum with codes 0 and 1, one shared instance each.
 * fromInt maps codes to instances, and isValidValue checks codes with a range test.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class LineSpacingType
{
    // enum values
    public static final int _multiple = 0;
    public static final int _exact = 1;

    public static final LineSpacingType multiple = new LineSpacingType(_multiple);
    public static final LineSpacingType exact = new LineSpacingType(_exact);

    private final int value;

    private LineSpacingType(int v)
    {
        value = v;
    }

    /**
     * 0 yields multiple and 1 yields exact; anything else asserts and, if that returns, gets a new
     * instance.
     */
    public static LineSpacingType fromInt(int v)
    {
        switch (v)
        {
            case _multiple:
                return multiple;
            case _exact:
                return exact;
            default:
                // should never happen
                Assert.assertTrue(false);
                return new LineSpacingType(v);
        }
    }

    /**
     * Range test from 0 to _exact; it stays correct only while the codes are contiguous and _exact
     * is the highest.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= 0) && (v <= _exact);
    }

    public int value()
    {
        return value;
    }

    /**
     * Unknown codes print "?" without asserting.
     */
    public String toString()
    {
        switch (value)
        {
            case _multiple:
                return "multiple";
            case _exact:
                return "exact";
            default:
                return "?";
        }
    }
}
