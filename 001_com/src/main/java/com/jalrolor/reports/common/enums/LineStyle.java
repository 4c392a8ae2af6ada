package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Describes line styles for objects with borders.</p>
 */
public final class LineStyle
{
	public final static int _noLine = 0;
	public final static int _singleLine = 1;
	public final static int _doubleLine = 2;
	public final static int _dashLine = 3;
	public final static int _dotLine = 4;

    /**
     * Holds a code from 0 (noLine) to 4 (dotLine).
     */
    private final int code;

    /**
     * No border line at all.
     */
    public final static LineStyle noLine = new LineStyle(_noLine);
    /**
     * Single line.
     */
    public final static LineStyle singleLine = new LineStyle(_singleLine);  
    /**
     * Double line.
     */
    public final static LineStyle doubleLine = new LineStyle(_doubleLine);  
    /**
     * Dashed line.
     */
    public final static LineStyle dashLine = new LineStyle(_dashLine);  
    /**
     * Dotted line.
     */
    public final static LineStyle dotLine = new LineStyle(_dotLine);  

    private LineStyle(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static LineStyle fromInt(int _code)
    {
        // Known codes return the shared constants; an unknown code asserts and then gets a fresh
        // instance.
        switch(_code)
        {
        case _noLine: return noLine;
        case _singleLine: return singleLine;
        case _doubleLine: return doubleLine;
        case _dashLine: return dashLine;
        case _dotLine: return dotLine;
        default:
            CrystalAssert.assertTrue(false);
        }
        return new LineStyle(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // This inclusive range relies on the codes being contiguous from noLine to dotLine. A new
        // style must come after dotLine, or the bound must change with it.
        return _code >= _noLine && _code <=  _dotLine;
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
        case _noLine: return "noLine";
        case _singleLine: return "singleLine";
        case _doubleLine: return "doubleLine";
        case _dashLine: return "dashLine";
        case _dotLine: return "dotLine";
        default:
            // Unknown codes print "?" without asserting.
            return "?";
        }
    }
}
