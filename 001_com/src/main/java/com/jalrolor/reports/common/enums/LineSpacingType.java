package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Line spacing options for paragraphs.</p>
 */
public final class LineSpacingType
{
	public final static int _multiple = 0;
	public final static int _exact = 1;

    /**
     * Holds code 0 for multiple and 1 for exact.
     */
    private final int code;

    /**
     * Line spacing given as a multiple.
     */
    public final static LineSpacingType multiple = new LineSpacingType(_multiple);
    /**
     * Line spacing given as an exact size.
     */
    public final static LineSpacingType exact = new LineSpacingType(_exact);

    private LineSpacingType(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static LineSpacingType fromInt(int _code)
    {
        // Known codes return the shared constants; any other code asserts and then gets a new
        // instance.
        switch(_code)
        {
        case _multiple: return multiple;
        case _exact: return exact;
        default:
            CrystalAssert.assertTrue(false);
        }
        return new LineSpacingType(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // The inclusive range 0 to 1 matches exactly the codes fromInt maps.
        return _code >= _multiple && _code <= _exact;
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
        case _multiple: return "multiple";
        case _exact: return "exact";
        default:
            // Printing never asserts here; unknown codes give "?".
            return "?";
        }
    }
}
