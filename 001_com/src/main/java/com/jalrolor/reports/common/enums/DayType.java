package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Encapsulates possible types for display of the day of month.
 */
public final class DayType
{
	public final static int _numericDay = 0;
	public final static int _leadingZeroNumericDay = 1;
	public final static int _noDay = 2;

    /**
     * Holds code 0 for numeric, 1 for leading zero and 2 for none.
     */
    private final int code;

    /**
     * Numeric day, no leading zeros.
     */
    public final static DayType numericDay = new DayType(_numericDay);
    /**
     * Numeric day, leading zeros included.
     */
    public final static DayType leadingZeroNumericDay = new DayType(_leadingZeroNumericDay);
    /**
     * No day
     */
    public final static DayType noDay = new DayType(_noDay);

    private DayType(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static DayType fromInt(int _code)
    {
        // Known codes return the shared constants, so callers may compare them with ==.
        switch(_code)
        {
        case _numericDay: return numericDay;
        case _leadingZeroNumericDay: return leadingZeroNumericDay;
        case _noDay: return noDay;
        default:
            CrystalAssert.assertTrue(false);
        }
        // An unknown code leads to an assert; if execution continues, an unshared instance keeps
        // the code as is.
        return new DayType(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Accepts the codes 0 to 2, the same ones fromInt maps.
        switch(_code)
        {
        case _numericDay: return true;
        case _leadingZeroNumericDay: return true;
        case _noDay: return true;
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
        case _numericDay: return "numericDay";
        case _leadingZeroNumericDay: return "leadingZeroNumericDay";
        case _noDay: return "noDay";
        default:
            // Reached only for instances made by fromInt's fallback; the result is "".
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
