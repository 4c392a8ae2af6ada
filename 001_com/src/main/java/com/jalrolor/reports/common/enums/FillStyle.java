package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Fill styles for areas.</p>
 */
public final class FillStyle
{
	public final static int _nullFill = 0;
	public final static int _solid = 1;
	public final static int _horizontal = 2;
	public final static int _vertical = 3;
	public final static int _cross = 4;
	public final static int _bDiagonal = 5;
	public final static int _fDiagonal = 6;
	public final static int _diagCross = 7;
	public final static int _pattern = 8;
	/**
	 * Code 9 serves as the upper bound, but it still has its own instance and passes isValidValue.
	 */
	public final static int _firstInvalidFillStyle = 9;

    /**
     * The constants cover codes 0 to 9, including 9 as the bound value.
     */
    private final int code;

    /**
     * No fill at all.
     */
    public final static FillStyle nullFill = new FillStyle(_nullFill);
    /**
     * Solid fill.
     */
    public final static FillStyle solid = new FillStyle(_solid);  
    /**
     * horizontal fill.
     */
    public final static FillStyle horizontal = new FillStyle(_horizontal);  
    /**
     * vertical fill.
     */
    public final static FillStyle vertical = new FillStyle(_vertical);  
    /**
     * cross fill.
     */
    public final static FillStyle cross = new FillStyle(_cross);  
    /**
     * bDiagonal fill.
     */
    public final static FillStyle bDiagonal = new FillStyle(_bDiagonal);  
    /**
     * fDiagonal fill.
     */
    public final static FillStyle fDiagonal = new FillStyle(_fDiagonal);  
    /**
     * diagCross fill.
     */
    public final static FillStyle diagCross = new FillStyle(_diagCross);  
    /**
     * pattern fill.
     */
    public final static FillStyle pattern = new FillStyle(_pattern);
    /**
     * firstInvalidFillStyle fill.
     */
    public final static FillStyle firstInvalidFillStyle = new FillStyle(_firstInvalidFillStyle); 

    private FillStyle(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static FillStyle fromInt(int _code)
    {
        // Codes 0 to 9 return shared instances; code 9 does not assert, even though it is named as
        // invalid.
        switch(_code)
        {
        case _nullFill: return nullFill;
        case _solid: return solid;
        case _horizontal: return horizontal;
        case _vertical: return vertical;
        case _cross: return cross;
        case _bDiagonal: return bDiagonal;
        case _fDiagonal: return fDiagonal;
        case _diagCross: return diagCross;
        case _pattern: return pattern;
        case _firstInvalidFillStyle: return firstInvalidFillStyle;
        default:
            CrystalAssert.assertTrue(false);
        }
        // Reached only for codes below 0 or above 9, after the assert; the new instance matches no
        // constant by identity.
        return new FillStyle(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // The range is inclusive at both ends, so 0 to 9 pass, including the bound code 9. Adding
        // a style means moving the bound value and this check together.
        return _code >= _nullFill && _code <=  _firstInvalidFillStyle;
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
        case _nullFill: return "nullFill";
        case _solid: return "solid";
        case _horizontal: return "horizontal";
        case _vertical: return "vertical";
        case _cross: return "cross";
        case _bDiagonal: return "bDiagonal";
        case _fDiagonal: return "fDiagonal";
        case _diagCross: return "diagCross";
        case _pattern: return "pattern";
        // The bound code prints the same "?" as an unknown code, so printed output cannot tell the
        // two apart.
        case _firstInvalidFillStyle: return "?";
        default:
            return "?";
        }
    }
}
