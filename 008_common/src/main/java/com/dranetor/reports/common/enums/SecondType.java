/*
 * Holds three second-display options as a class-based enum, one shared instance per int code.
 * fromInt turns stored codes into instances, isValidValue screens codes first, and value() returns
 * the code.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class SecondType
{
    // enum values
    public static final int _numericSecond = 0;
    public static final int _numericSecondNoLeadingZero = 1;
    public static final int _noSecond = 2;

    // enum values
    public static final SecondType numericSecond = new SecondType(_numericSecond);
    public static final SecondType numericSecondNoLeadingZero =
        new SecondType(_numericSecondNoLeadingZero);
    public static final SecondType noSecond = new SecondType(_noSecond);

    private final int value;

    private SecondType(int v)
    {
        value = v;
    }

    /**
     * For example, 1 returns numericSecondNoLeadingZero; each known code always maps to the same
     * shared object, so == comparisons against the constants hold.
     */
    public static SecondType fromInt(int v)
    {
        switch (v)
        {
            case _numericSecond:
                return numericSecond;
            case _numericSecondNoLeadingZero:
                return numericSecondNoLeadingZero;
            case _noSecond:
                return noSecond;
            // If the failed assertion returns, a new instance wrapping the unknown code comes
            // back, and it is not == to any of the three constants.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new SecondType(v);
        }
    }

    /**
     * Only 0, 1 and 2 pass, matching the cases fromInt handles without asserting.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _numericSecond:
            case _numericSecondNoLeadingZero:
            case _noSecond:
                return true;
            default:
                return false;
        }
    }

    public int value()
    {
        return value;
    }

    /**
     * An unknown code reaches the assertion and, if that returns, produces an empty string.
     */
    public String toString()
    {
        switch (value)
        {
            case _numericSecond:
                return "numericSecond";
            case _numericSecondNoLeadingZero:
                return "numericSecondNoLeadingZero";
            case _noSecond:
                return "noSecond";
            default:
                // should never happen
                Assert.assertTrue(false);
                return "";
        }
    }
}
