/*
 * Wraps four int codes, 0 to 3, named none, leadingMinus, trailingMinus and bracketed, each backed
 * by one shared NegativeType. fromInt maps a code to its instance, and isValidValue checks the
 * code with a range test.
 */
package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class NegativeType 
{
    public static final int _none = 0;
    public static final int _leadingMinus = 1;
    public static final int _trailingMinus = 2;
    public static final int _bracketed = 3;

    // Singleton instances
    public static final NegativeType none = new NegativeType(_none);
    public static final NegativeType leadingMinus = new NegativeType(_leadingMinus);
    public static final NegativeType trailingMinus = new NegativeType(_trailingMinus);
    public static final NegativeType bracketed= new NegativeType(_bracketed);

    // The actual code
    private final int code;


    private NegativeType(int value)
    {
        code = value;
    }
    
    public static NegativeType fromInt(int value) 
    {
        switch (value) 
        {
		    case _none: return none;
		    case _leadingMinus: return leadingMinus;
		    case _trailingMinus: return trailingMinus;
		    case _bracketed: return bracketed;
		}
		CrystalAssert.a(false);
		return new NegativeType(value);
    }
    /**
     * The range 0 to 3 matches fromInt's cases because the codes are contiguous, so
     * isValidValue(4) is false.
     */
    public static boolean isValidValue(int value)
    {
        return value >= _none && value <= _bracketed;
    }
    final public int value() { return code; }

    /**
     * Unlike fromInt, an unknown code here returns "?" without calling CrystalAssert.a, so a
     * fallback instance from fromInt prints as "?".
     */
    public String toString()
    {
        switch (code)
        {
            case _none:           return "none";
            case _leadingMinus:   return "leadingMinus";
            case _trailingMinus:  return "trailingMinus";
            case _bracketed:      return "bracketed";
        }
        return "?";
    }
}
