/*
 * Type-safe enumeration of the three orders of a date's year, month and day parts, with codes 0 to
 * 2 and the names that DateFieldFormat.readElement parses. The private constructor limits
 * instances to the three constants, so DateFieldFormat can compare them by reference.
 */
package com.dranetor.sdk.occa.report.definition;

public final class DateOrder
{

    public static final DateOrder from_int(int value)
    {
        switch(value)
        {
        default:
            break;

        case 0:
            return yearMonthDay;

        case 1:
            return dayMonthYear;

        case 2:
            return monthDayYear;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * An unknown name throws IndexOutOfBoundsException, not IllegalArgumentException; for example,
     * "DayMonthYear" gives dayMonthYear with value() 1.
     */
    public static final DateOrder from_string(String value)
    {
        if(value.equals("YearMonthDay"))
            return yearMonthDay;
        if(value.equals("DayMonthYear"))
            return dayMonthYear;
        if(value.equals("MonthDayYear"))
            return monthDayYear;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(code)
        {
        default:
            break;

        case 0:
            return "YearMonthDay";

        case 1:
            return "DayMonthYear";

        case 2:
            return "MonthDayYear";
        }
        return null;
    }

    public int value()
    {
        return code;
    }

    public static final int _yearMonthDay = 0;
    public static final int _dayMonthYear = 1;
    public static final int _monthDayYear = 2;
    public static final DateOrder yearMonthDay = new DateOrder(0);
    public static final DateOrder dayMonthYear = new DateOrder(1);
    public static final DateOrder monthDayYear = new DateOrder(2);
    private int code;

    private DateOrder(int _code)
    {
        code = 0;
        code = _code;
    }
}
