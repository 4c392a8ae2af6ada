/*
 * Chooses a leading or trailing position for the day of week, as two shared constants with codes 0
 * and 1. from_int and from_string map back to those same instances and throw
 * IndexOutOfBoundsException for anything else.
 */
package com.dranetor.sdk.occa.report.definition;

public final class DayOfWeekPosition
{
    public static final int _leadingPosition = 0;
    public static final int _trailingPosition = 1;

    public static final DayOfWeekPosition leadingPosition = new DayOfWeekPosition(_leadingPosition);
    public static final DayOfWeekPosition trailingPosition = new DayOfWeekPosition(_trailingPosition);

    private int code = _leadingPosition;
    private DayOfWeekPosition(int code)       
    {
        this.code = code;
    }

    public static final DayOfWeekPosition from_int(int code)
    {
        switch(code)
        {
        case _leadingPosition:
            return leadingPosition;
        case _trailingPosition:
            return trailingPosition;
        }
        throw new IndexOutOfBoundsException();
    }

    public static final DayOfWeekPosition from_string(String name)
    {
        if(name.equals("LeadingPosition")) return leadingPosition;
        if(name.equals("TrailingPosition")) return trailingPosition;
        throw new IndexOutOfBoundsException();
    }

    /**
     * Gives the names from_string accepts, so a value survives a toString and from_string round
     * trip; null needs a code that the private constructor never receives.
     */
    public java.lang.String toString()
    {
        switch(code)
        {
        case _leadingPosition: return "LeadingPosition";
        case _trailingPosition: return "TrailingPosition";
        }
        return null;
    }

    public int value()
    {
        return code;
    }
}
