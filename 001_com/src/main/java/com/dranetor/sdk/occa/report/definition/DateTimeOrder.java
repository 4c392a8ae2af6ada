/*
 * Lists four layouts for a date-time value (date then time, time then date, date only and time
 * only) as shared constants with codes 0 to 3. DateTimeFieldFormat starts with dateThenTime,
 * compares orders with == and rebuilds them from XML text through from_string, which accepts
 * exactly the names toString returns.
 */
package com.dranetor.sdk.occa.report.definition;

public final class DateTimeOrder
{
    public static final int _dateThenTime = 0;
    public static final int _timeThenDate = 1;
    public static final int _dateOnly = 2;
    public static final int _timeOnly = 3;

    public static final DateTimeOrder dateThenTime = new DateTimeOrder(_dateThenTime);
    public static final DateTimeOrder timeThenDate = new DateTimeOrder(_timeThenDate);
    public static final DateTimeOrder dateOnly = new DateTimeOrder(_dateOnly);
    public static final DateTimeOrder timeOnly = new DateTimeOrder(_timeOnly);

    private int code = _dateThenTime;
    private DateTimeOrder(int code)       
    {
        this.code = code;
    }

    
    /**
     * Maps 0 to 3 onto the constants; anything else, such as 4 or -1, throws
     * IndexOutOfBoundsException.
     */
    public static final DateTimeOrder from_int(int code)
    {
        switch(code)
        {
        case _dateThenTime:
            return dateThenTime;
        case _timeThenDate:
            return timeThenDate;
        case _dateOnly:
            return dateOnly;
        case _timeOnly:
            return timeOnly;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Case-sensitive; an unknown name throws IndexOutOfBoundsException and a null one
     * NullPointerException, so bad text stops DateTimeFieldFormat.readElement.
     */
    public static final DateTimeOrder from_string(String name)
    {
        if(name.equals("DateThenTime")) return dateThenTime;
        if(name.equals("TimeThenDate")) return timeThenDate;
        if(name.equals("DateOnly")) return dateOnly;
        if(name.equals("TimeOnly")) return timeOnly;
        throw new IndexOutOfBoundsException();
    }

    public java.lang.String toString()
    {
        switch(code)
        {
        case _dateThenTime: return "DateThenTime";
        case _timeThenDate: return "TimeThenDate";
        case _dateOnly: return "DateOnly";
        case _timeOnly: return "TimeOnly";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
