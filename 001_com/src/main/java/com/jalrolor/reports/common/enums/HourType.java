package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Encapsulates possible types for display of the hour.
 */
public final class HourType
{
	public final static int _numericHour = 0;
	public final static int _numericHourNoLeadingZero = 1;
	public final static int _noHour = 2;

    /**
     * Holds code 0 for a leading-zero hour, 1 for no leading zero and 2 for no hour.
     */
    private final int code;

    /**
     * Numeric hour, leading zeros included.
     */
    public final static HourType numericHour = new HourType(_numericHour);
    /**
     * Numeric hour, no leading zeros.
     */
    public final static HourType numericHourNoLeadingZero = new HourType(_numericHourNoLeadingZero);
    /**
     * No hour
     */
    public final static HourType noHour = new HourType(_noHour);

    private HourType(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static HourType fromInt(int _code)
    {
        // Known codes return the shared constants, so == comparison works for them.
        switch(_code)
        {
        case _numericHour: return numericHour;
        case _numericHourNoLeadingZero: return numericHourNoLeadingZero;
        case _noHour: return noHour;
        default:
            CrystalAssert.assertTrue(false);
        }
        // An unknown code asserts and then yields an unshared instance.
        return new HourType(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Accepts the same codes, 0 to 2, that fromInt maps.
        switch(_code)
        {
        case _numericHour: return true;
        case _numericHourNoLeadingZero: return true;
        case _noHour: return true;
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
        case _numericHour: return "numericHour";
        case _numericHourNoLeadingZero: return "numericHourNoLeadingZero";
        case _noHour: return "noHour";
        default:
            // Only fallback instances reach this point; they get "".
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
