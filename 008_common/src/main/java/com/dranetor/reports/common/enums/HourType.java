/*
 * Holds three hour-display options as a class-based enum, one shared instance per int code.
 * fromInt maps stored codes to instances, isValidValue screens codes beforehand, and value()
 * returns the code.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class HourType
{
    // enum values
    public static final int _numericHour = 0;
    public static final int _numericHourNoLeadingZero = 1;
    public static final int _noHour = 2;

    // enum values
    public static final HourType numericHour = new HourType(_numericHour);
    public static final HourType numericHourNoLeadingZero = new HourType(_numericHourNoLeadingZero);
    public static final HourType noHour = new HourType(_noHour);

    private final int value;

    private HourType(int v)
    {
        value = v;
    }

    /**
     * For example, 1 returns numericHourNoLeadingZero; every known code returns the same shared
     * object each time.
     */
    public static HourType fromInt(int v)
    {
        switch (v)
        {
            case _numericHour:
                return numericHour;
            case _numericHourNoLeadingZero:
                return numericHourNoLeadingZero;
            case _noHour:
                return noHour;
            // If the failed assertion returns, the unknown code is wrapped in a new instance that
            // differs by identity from all three constants.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new HourType(v);
        }
    }

    /**
     * Only 0, 1 and 2 are valid, which are exactly the codes fromInt handles without asserting.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _numericHour:
            case _numericHourNoLeadingZero:
            case _noHour:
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
     * An unknown code triggers the assertion and, if execution continues, returns an empty string.
     */
    public String toString()
    {
        switch (value)
        {
            case _numericHour:
                return "numericHour";
            case _numericHourNoLeadingZero:
                return "numericHourNoLeadingZero";
            case _noHour:
                return "noHour";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }

}
