package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Encapsulates possible types for display of the era.
 */
public final class EraType
{
	public final static int _shortEra = 0;
	public final static int _longEra = 1;
	public final static int _noEra = 2;

    /**
     * Holds code 0 for short, 1 for long and 2 for no era.
     */
    private final int code;

    /**
     * Short name for era
     */
    public final static EraType shortEra = new EraType(_shortEra);
    /**
     * Long name for era
     */
    public final static EraType longEra = new EraType(_longEra);
    /**
     * No era.
     */
    public final static EraType noEra = new EraType(_noEra);

    private EraType(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static EraType fromInt(int _code)
    {
        // Known codes return the shared constants, so == comparisons stay valid.
        switch(_code)
        {
        case _shortEra: return shortEra;
        case _longEra: return longEra;
        case _noEra: return noEra;
        default:
            CrystalAssert.assertTrue(false);
        }
        // An unknown code leads to a fresh instance after the assert; that instance matches no
        // constant by identity.
        return new EraType(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Kept in step with fromInt, accepting codes 0 to 2.
        switch(_code)
        {
        case _shortEra: return true;
        case _longEra: return true;
        case _noEra: return true;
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
        case _shortEra: return "shortEra";
        case _longEra: return "longEra";
        case _noEra: return "noEra";
        default:
            // Only fallback instances reach this point; they get "".
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
