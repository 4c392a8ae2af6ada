/*
 * Type-safe enumeration of the four orders in which date and time parts can be shown, each a
 * singleton holding an int code from 0 to 3. from_int and from_string map a code or a name back to
 * the shared constant, while value and toString go the other way, and the names toString gives are
 * exactly those from_string accepts, so they read back to the same object. Because the constructor
 * is private and called only for the four constants, instances can be compared by reference.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 *  DateTimeOrder enumerated type.
 */
public final class DateTimeOrder {
    public static final int _dateThenTime = 0;
    public static final int _timeThenDate = 1;
    public static final int _dateOnly = 2;
    public static final int _timeOnly = 3;

    public static final DateTimeOrder dateThenTime = new DateTimeOrder(_dateThenTime);
    public static final DateTimeOrder timeThenDate = new DateTimeOrder(_timeThenDate);
    public static final DateTimeOrder dateOnly = new DateTimeOrder(_dateOnly);
    public static final DateTimeOrder timeOnly = new DateTimeOrder(_timeOnly);

    /**
     * Codes 0 to 3 map to the constants; anything else, including negatives, throws
     * IndexOutOfBoundsException.
     */
    public static final DateTimeOrder from_int(int i_int) {
        switch (i_int) {
            case _dateThenTime :
                return dateThenTime;
            case _timeThenDate :
                return timeThenDate;
            case _dateOnly:
                return dateOnly;
            case _timeOnly:
                return timeOnly;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "dateonly" throws IndexOutOfBoundsException, and a
     * null name throws NullPointerException from the equals call.
     */
    public static final DateTimeOrder from_string(String i_str) {
        if (i_str.equals("DateThenTime") ) {
            return dateThenTime;
        }
        if (i_str.equals("TimeThenDate")) {
            return timeThenDate;
        }
        if (i_str.equals("DateOnly")) {
            return dateOnly;
        }
        if (i_str.equals("TimeOnly")) {
            return timeOnly;
        }
        throw new java.lang.IndexOutOfBoundsException();
    }

    @Override public String toString()
    {
        switch ( code ) {
            case _dateThenTime:
                return "DateThenTime";
            case _timeThenDate:
                return "TimeThenDate";
            case _dateOnly:
                return "DateOnly";
            case _timeOnly:
                return "TimeOnly";
            default:
                return null;
        }
    }

    public int value()
    {
        return code ;
    }

    private DateTimeOrder( int code )
    {
        this.code = code;
    }

    private int code = 0;
}
