/*
 * Holds three minute-display options as a class-based enum, one shared instance per int code.
 * fromInt maps stored codes to instances, isValidValue screens codes, and value() returns the
 * code.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class MinuteType
{
    // enum values
    public static final int _numericMinute = 0;
    public static final int _numericMinuteNoLeadingZero = 1;
    public static final int _noMinute = 2;

    // enum values
    public static final MinuteType numericMinute = new MinuteType(_numericMinute);
    public static final MinuteType numericMinuteNoLeadingZero = new MinuteType(_numericMinuteNoLeadingZero);
    public static final MinuteType noMinute = new MinuteType(_noMinute);

    private final int value;

    private MinuteType(int v)
    {
        value = v;
    }

    /**
     * For example, 2 returns noMinute; repeated calls with the same known code return the same
     * object.
     */
    public static MinuteType fromInt(int v)
    {
        switch (v)
        {
            case _numericMinute:
                return numericMinute;
            case _numericMinuteNoLeadingZero:
                return numericMinuteNoLeadingZero;
            case _noMinute:
                return noMinute;
            // If the assertion returns, the unknown code is wrapped in a new instance that matches
            // no constant by identity.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new MinuteType(v);
        }
    }

    /**
     * Explicit cases: only 0, 1 and 2 pass, the same set fromInt accepts without asserting.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _numericMinute:
            case _numericMinuteNoLeadingZero:
            case _noMinute:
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
     * An unknown code fails the assertion and, if that returns, yields an empty string rather than
     * "?".
     */
    public String toString()
    {
        switch (value)
        {
            case _numericMinute:
                return "numericMinute";
            case _numericMinuteNoLeadingZero:
                return "numericMinuteNoLeadingZero";
            case _noMinute:
                return "noMinute";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }
}
