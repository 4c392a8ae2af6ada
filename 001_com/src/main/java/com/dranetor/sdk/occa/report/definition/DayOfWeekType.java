/*
 * Picks the day-of-week form (short, long or none) as three shared constants with codes 0 to 2,
 * each reachable from its int code or its name, so values can be compared with ==.
 */
package com.dranetor.sdk.occa.report.definition;

public final class DayOfWeekType
{
    public static final int _shortType = 0;
    public static final int _longType = 1;
    public static final int _noType = 2;

    public static final DayOfWeekType shortType = new DayOfWeekType(_shortType);
    public static final DayOfWeekType longType = new DayOfWeekType(_longType);
    public static final DayOfWeekType noType = new DayOfWeekType(_noType);

    private int code = _shortType;
    private DayOfWeekType(int code)       
    {
        this.code = code;
    }

    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException.
     */
    public static final DayOfWeekType from_int(int code)
    {
        switch(code)
        {
        case _shortType:
            return shortType;
        case _longType:
            return longType;
        case _noType:
            return noType;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matching is case-sensitive: "ShortType" works, while "shortType" throws
     * IndexOutOfBoundsException.
     */
    public static final DayOfWeekType from_string(String name)
    {
        if(name.equals("ShortType")) return shortType;
        if(name.equals("LongType")) return longType;
        if(name.equals("NoType")) return noType;
        throw new IndexOutOfBoundsException();
    }

    public java.lang.String toString()
    {
        switch(code)
        {
        case _shortType: return "ShortType";
        case _longType: return "LongType";
        case _noType: return "NoType";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
