/*
 * Models a closed set of three date-default choices as a type-safe enumeration. Each choice is one
 * shared instance holding an int code, and from_int and from_string map codes and names back to
 * those same instances. The constructor is private and only the three constants are built, so
 * callers can compare values with == and persist them through value() or toString().
 */
package com.dranetor.sdk.occa.report.definition;

public final class DateSystemDefaultType
{
    public static final int _useLongDate = 0;
    public static final int _useShortDate = 1;
    public static final int _notUsingDefaults = 2;

    public static final DateSystemDefaultType useLongDate = new DateSystemDefaultType(
                                                                    _useLongDate);
    public static final DateSystemDefaultType useShortDate = new DateSystemDefaultType(
                                                                    _useShortDate);
    public static final DateSystemDefaultType notUsingDefaults = new DateSystemDefaultType(
                                                                    _notUsingDefaults);

    private int code = _useLongDate;
    private DateSystemDefaultType(int code)       
    {
        this.code = code;
    }

    /**
     * Returns the shared constant for 0, 1 or 2; any other code throws IndexOutOfBoundsException
     * instead of returning null.
     */
    public static final DateSystemDefaultType from_int(int code)
    {
        switch(code)
        {
        case _useLongDate:
            return useLongDate;
        case _useShortDate:
            return useShortDate;
        case _notUsingDefaults:
            return notUsingDefaults;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matching is exact and case-sensitive, so "longdate" throws IndexOutOfBoundsException, and a
     * null name throws NullPointerException from equals.
     */
    public static final DateSystemDefaultType from_string(String name)
    {
        if(name.equals("LongDate")) return useLongDate;
        if(name.equals("ShortDate")) return useShortDate;
        if(name.equals("NotUsingDefaults")) return notUsingDefaults;
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns exactly the names from_string accepts, so toString followed by from_string gives
     * back the same instance.
     */
    public java.lang.String toString()
    {
        switch(code)
        {
        case _useLongDate: return "LongDate";
        case _useShortDate: return "ShortDate";
        case _notUsingDefaults: return "NotUsingDefaults";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
