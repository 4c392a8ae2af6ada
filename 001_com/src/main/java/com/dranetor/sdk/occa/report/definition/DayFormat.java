/*
 * Models how the day of a date is shown (as a number, as a number with a leading zero, or not at
 * all) as three shared constants with codes 0 to 2. Each constant can be looked up from its int
 * code or its name.
 */
package com.dranetor.sdk.occa.report.definition;

public final class DayFormat
{
    public static final int _numericDay = 0;
    public static final int _leadingZeroNumericDay = 1;
    public static final int _noDay = 2;

    public static final DayFormat numericDay = new DayFormat(_numericDay);
    public static final DayFormat leadingZeroNumericDay = new DayFormat(_leadingZeroNumericDay);
    public static final DayFormat noDay = new DayFormat(_noDay);

    private int code = _numericDay;
    private DayFormat(int code)       
    {
        this.code = code;
    }

    /**
     * Any code outside 0 to 2 throws IndexOutOfBoundsException.
     */
    public static final DayFormat from_int(int code)
    {
        switch(code)
        {
        case _numericDay:
            return numericDay;
        case _leadingZeroNumericDay:
            return leadingZeroNumericDay;
        case _noDay:
            return noDay;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * An exact, case-sensitive match on the names toString produces; anything else throws
     * IndexOutOfBoundsException.
     */
    public static final DayFormat from_string(String name)
    {
        if(name.equals("NumericDay")) return numericDay;
        if(name.equals("LeadingZeroNumericDay")) return leadingZeroNumericDay;
        if(name.equals("NoDay")) return noDay;
        throw new IndexOutOfBoundsException();
    }

    public java.lang.String toString()
    {
        switch(code)
        {
        case _numericDay: return "NumericDay";
        case _leadingZeroNumericDay: return "LeadingZeroNumericDay";
        case _noDay: return "NoDay";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
