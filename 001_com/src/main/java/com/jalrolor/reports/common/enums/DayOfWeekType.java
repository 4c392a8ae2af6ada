package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Determines whether the day of week has a full name or a short name.</p>
 */
public final class DayOfWeekType
{
	public final static int _shortDayOfWeek = 0;
	public final static int _longDayOfWeek = 1;
	public final static int _noDayOfWeek = 2;

    /**
     * Holds 0 for short, 1 for long and 2 for none; only these three codes get shared instances.
     */
    private final int code;

    /**
     * Short name for day of week ("Sun")
     */
    public final static DayOfWeekType shortDayOfWeek = new DayOfWeekType(_shortDayOfWeek);
    /**
     * Long name for day of week ("Sunday")
     */
    public final static DayOfWeekType longDayOfWeek = new DayOfWeekType(_longDayOfWeek);
    /**
     * No day of week name.
     */
    public final static DayOfWeekType noDayOfWeek = new DayOfWeekType(_noDayOfWeek);

    private DayOfWeekType(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static DayOfWeekType fromInt(int _code)
    {
        // Known codes return the shared constants, so == comparison against them is valid.
        switch(_code)
        {
        case _shortDayOfWeek: return shortDayOfWeek;
        case _longDayOfWeek: return longDayOfWeek;
        case _noDayOfWeek: return noDayOfWeek;
        default:
            CrystalAssert.assertTrue(false);
        }
        // For an unknown code, once the assert returns, a fresh instance carrying that code is
        // produced, and it matches no constant by identity.
        return new DayOfWeekType(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Accepts the same set of codes, 0 through 2, that fromInt maps.
        switch(_code)
        {
        case _shortDayOfWeek: return true;
        case _longDayOfWeek: return true;
        case _noDayOfWeek: return true;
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
        case _shortDayOfWeek: return "shortDayOfWeek";
        case _longDayOfWeek: return "longDayOfWeek";
        case _noDayOfWeek: return "noDayOfWeek";
        default:
            // Only fallback instances from fromInt reach this point, and they get "".
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
