/*
 * Holds five month-display options as a class-based enum with codes 0 to 4 and one shared instance
 * per code. The options cover numeric, zero-padded numeric, short, long and none. fromInt maps
 * codes to instances, isValidValue lists the accepted codes, and value() returns the code for
 * storage.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class MonthType
{
    // enum values
    public static final int _numericMonth = 0;
    public static final int _leadingZeroNumericMonth = 1;
    public static final int _shortMonth = 2;
    public static final int _longMonth = 3;
    public static final int _noMonth = 4;

    // enums
    public static final MonthType numericMonth = new MonthType(_numericMonth);
    public static final MonthType leadingZeroNumericMonth = new MonthType(_leadingZeroNumericMonth);
    public static final MonthType shortMonth = new MonthType(_shortMonth);
    public static final MonthType longMonth = new MonthType(_longMonth);
    public static final MonthType noMonth = new MonthType(_noMonth);

    private final int value;

    private MonthType(int v)
    {
        value = v;
    }

    /**
     * Codes map in declaration order; for example, 3 returns longMonth and 1 returns
     * leadingZeroNumericMonth.
     */
    public static MonthType fromInt(int v)
    {
        switch (v)
        {
            case _numericMonth:
                return numericMonth;
            case _leadingZeroNumericMonth:
                return leadingZeroNumericMonth;
            case _shortMonth:
                return shortMonth;
            case _longMonth:
                return longMonth;
            case _noMonth:
                return noMonth;
            // If the failed assertion returns, the result is a new instance carrying the unknown
            // code, not == to any constant.
            default:
                // should never happen
                Assert.assertTrue(false);
                return new MonthType(v);
        }
    }

    /**
     * Lists each code rather than testing a range, so a new month option has to be added here as
     * well as in fromInt and toString.
     */
    public static boolean isValidValue(int v)
    {
        switch (v)
        {
            case _numericMonth:
            case _leadingZeroNumericMonth:
            case _shortMonth:
            case _longMonth:
            case _noMonth:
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
     * An unknown code asserts and, if that returns, prints an empty string.
     */
    public String toString()
    {
        switch (value)
        {
            case _numericMonth:
                return "numericMonth";
            case _leadingZeroNumericMonth:
                return "leadingZeroNumericMonth";
            case _shortMonth:
                return "shortMonth";
            case _longMonth:
                return "longMonth";
            case _noMonth:
                return "noMonth";
            default:
                Assert.assertTrue(false);
                return "";
        }
    }
}
