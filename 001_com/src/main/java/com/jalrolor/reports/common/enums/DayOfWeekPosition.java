package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Determines whether the day of week goes before or after the rest of the date.</p>
 */
public final class DayOfWeekPosition
{
    public final static int _leadingDayOfWeek = 0;
    public final static int _trailingDayOfWeek = 1;

    /**
     * Only two shared instances exist, one for code 0 and one for code 1.
     */
    private final int code;

    /**
     * Day of week goes before the rest of the date ("Sun, February 1, 1998")
     */
    public final static DayOfWeekPosition leadingDayOfWeek = new DayOfWeekPosition(_leadingDayOfWeek);
    /**
     * Day of week goes after the rest of the date ("February 1, 1998, Sun")
     */
    public final static DayOfWeekPosition trailingDayOfWeek = new DayOfWeekPosition(_trailingDayOfWeek);

    private DayOfWeekPosition(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static DayOfWeekPosition fromInt(int _code)
    {
        // Codes 0 and 1 return the shared constants; any other code asserts.
        switch(_code)
        {
        case _leadingDayOfWeek: return leadingDayOfWeek;
        case _trailingDayOfWeek: return trailingDayOfWeek;
        default:
            CrystalAssert.assertTrue(false);
        }
        // Reached only for codes other than 0 and 1. It builds an unshared instance that no
        // constant equals by identity.
        return new DayOfWeekPosition(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Accepts exactly the codes fromInt maps to constants.
        switch(_code)
        {
        case _leadingDayOfWeek: return true;
        case _trailingDayOfWeek: return true;
        default:
            return false;
        }
    }
    
    /**
     * Simply gives you the integer value for this object. Should only be used
     * where absolutely necessary, i.e. translating back to values in forms.
     * @return the integer value for this object.
     */
    public final int value()
    {
        return code;
    }

    /**
     * @return the string representation of this enumerated value.
     */
    @Override
    public String toString()
    {
        switch(code)
        {
        case _leadingDayOfWeek: return "leadingDayOfWeek";
        case _trailingDayOfWeek: return "trailingDayOfWeek";
        default:
            // Reachable only for instances built by fromInt's fallback; in that case "" is
            // returned.
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
