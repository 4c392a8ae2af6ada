/*
 * Typesafe enumeration of the two time bases, 12-hour and 24-hour, held as shared singletons with
 * codes 0 and 1. from_int and from_string return the shared instance for a code or name and throw
 * IndexOutOfBoundsException for anything else, and value and toString reverse them, so the name
 * written by toString is read back by from_string.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * enumerated constants used to identify the preferred format presentation base
 */
public final class TimeBase
{
    /** 12 hour time base */
    public static final int _12Hour = 0;

    /** 24 hour time base */
    public static final int _24Hour = 1;

    /** 12 hour time base */
    public static final TimeBase TwelveHour = new TimeBase(_12Hour);

    /** 24 hour time base */
    public static final TimeBase TwentyFourHour = new TimeBase(_24Hour);

    public static final TimeBase from_int(int i) throws java.lang.IndexOutOfBoundsException
    {
        switch (i) {
            case _12Hour:
                return TwelveHour;
            case _24Hour:
                return TwentyFourHour;
            default:
                throw new java.lang.IndexOutOfBoundsException();
        }
    }

    /**
     * The names start with a digit and must match exactly, so "12hour" throws; a null s throws
     * NullPointerException.
     */
    public static final TimeBase from_string(String s) throws java.lang.IndexOutOfBoundsException
    {
        if (s.equals("12Hour"))
            return TwelveHour;
        if (s.equals("24Hour"))
            return TwentyFourHour;
        throw new java.lang.IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (modeCode) {
            case _12Hour:
                return "12Hour";
            case _24Hour:
                return "24Hour";
            default:
                return null;
        }
    }

    public int value()
    {
        return modeCode;
    }

    private TimeBase(int code)
    {
        modeCode = code;
    }

    private int modeCode = 0;
}
