/*
 * Holds four ways of marking negative numbers as a class-based enum with contiguous codes 0 to 3.
 * Each code has one shared instance; fromInt maps codes to them and isValidValue uses a range
 * test.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class NegativeType
{
    // enum values
    public static final int _none = 0;
    public static final int _leadingMinus = 1;
    public static final int _trailingMinus = 2;
    public static final int _bracketed = 3;

    // enums
    public static final NegativeType none = new NegativeType(_none);
    public static final NegativeType leadingMinus = new NegativeType(_leadingMinus);
    public static final NegativeType trailingMinus = new NegativeType(_trailingMinus);
    public static final NegativeType bracketed = new NegativeType(_bracketed);

    private final int value;

    private NegativeType(int v)
    {
        value = v;
    }

    /**
     * For example, 3 returns bracketed and 0 returns none.
     */
    public static NegativeType fromInt(int v)
    {
        switch (v)
        {
            case _none:
                return none;
            case _leadingMinus:
                return leadingMinus;
            case _trailingMinus:
                return trailingMinus;
            case _bracketed:
                return bracketed;
            // Codes outside 0 to 3 assert and, if that returns, get a new instance distinct from
            // all constants.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new NegativeType(v);
        }
    }

    /**
     * Range 0 to _bracketed inclusive; it relies on the codes staying contiguous with _bracketed
     * highest.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= 0) && (v <= _bracketed);
    }

    public int value()
    {
        return value;
    }

    /**
     * Unknown codes print "?" with no assertion.
     */
    public String toString()
    {
        switch (value)
        {
            case _none:
                return "none";
            case _leadingMinus:
                return "leadingMinus";
            case _trailingMinus:
                return "trailingMinus";
            case _bracketed:
                return "bracketed";
            default:
                return "?";
        }
    }
}
