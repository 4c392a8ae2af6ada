/*
 * Holds three day-number options as a class-based enum with one shared instance per int code.
 * fromInt converts stored codes to those instances, isValidValue checks a code first, and value()
 * returns the code.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DayType
{
    // enum values
    public static final int _numericDay = 0;
    public static final int _leadingZeroNumericDay = 1;
    public static final int _noDay = 2;

    // enums
    public static final DayType numericDay = new DayType(_numericDay);
    public static final DayType leadingZeroNumericDay = new DayType(_leadingZeroNumericDay);
    public static final DayType noDay = new DayType(_noDay);

    private final int value;

    private DayType(int v)
    {
        value = v;
    }

    /**
     * Codes 0 to 2 map to their constants; for example, 0 yields numericDay.
     */
    public static DayType fromInt(int v)
    {
        switch (v)
        {
            case _numericDay:
                return numericDay;
            case _leadingZeroNumericDay:
                return leadingZeroNumericDay;
            case _noDay:
                return noDay;
            // For any other code the assertion fails, and if the call returns, a new instance
            // holding the code is returned, distinct from every constant.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new DayType(v);
        }
    }

    /**
     * True only for 0, 1 and 2, so a true result means fromInt will not hit its assertion.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _numericDay:
            case _leadingZeroNumericDay:
            case _noDay:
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
     * An unknown code fails the assertion and, if that returns, gives an empty string instead of a
     * name.
     */
    public String toString()
    {
        switch (value)
        {
            case _numericDay:
                return "numericDay";
            case _leadingZeroNumericDay:
                return "leadingZeroNumericDay";
            case _noDay:
                return "noDay";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }
}
