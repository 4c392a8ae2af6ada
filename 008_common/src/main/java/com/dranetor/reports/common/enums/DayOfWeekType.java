/*
 * Holds three day-of-week options as a class-based enum: each int code has one shared instance.
 * fromInt turns a stored code back into its instance, isValidValue checks a code before that call,
 * and value() gives the code back for storage. Because a known code always yields the same object,
 * callers can compare these instances with ==.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DayOfWeekType
{
    // enum values
    public static final int _shortDayOfWeek = 0;
    public static final int _longDayOfWeek = 1;
    public static final int _noDayOfWeek = 2;

    // enums
    public static final DayOfWeekType shortDayOfWeek = new DayOfWeekType(_shortDayOfWeek);
    public static final DayOfWeekType longDayOfWeek = new DayOfWeekType(_longDayOfWeek);
    public static final DayOfWeekType noDayOfWeek = new DayOfWeekType(_noDayOfWeek);

    private final int value;

    private DayOfWeekType(int v)
    {
        value = v;
    }

    /**
     * A known code returns its shared constant; for example, 1 yields longDayOfWeek.
     */
    public static DayOfWeekType fromInt(int v)
    {
        switch (v)
        {
            case _shortDayOfWeek:
                return shortDayOfWeek;
            case _longDayOfWeek:
                return longDayOfWeek;
            case _noDayOfWeek:
                return noDayOfWeek;
            // If Assert.assertTrue(false) returns, a fresh instance carrying the unknown code
            // comes back, and it is not == to any constant.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new DayOfWeekType(v);
        }
    }

    /**
     * Accepts exactly 0, 1 and 2, which are the codes fromInt maps without reaching its default
     * branch.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _shortDayOfWeek:
            case _longDayOfWeek:
            case _noDayOfWeek:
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
     * Returns the constant's name. An instance made by fromInt's default branch fails the
     * assertion and, if that returns, prints an empty string.
     */
    public String toString()
    {
        switch (value)
        {
            case _shortDayOfWeek:
                return "shortDayOfWeek";
            case _longDayOfWeek:
                return "longDayOfWeek";
            case _noDayOfWeek:
                return "noDayOfWeek";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }
}
