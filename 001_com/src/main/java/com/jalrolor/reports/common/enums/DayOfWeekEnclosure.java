package com.jalrolor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>Determines how a day of week name is enclosed.</p>
 */
public final class DayOfWeekEnclosure
{
    public final static int _none = 0;
    public final static int _inParentheses = 1;
    public final static int _inFWParentheses = 2;
    public final static int _inSquareBrackets = 3;
    public final static int _inFWSquareBrackets = 4;

    /**
     * Each instance wraps one code, and the shared instances below are the only ones fromInt hands
     * out for codes 0 to 4.
     */
    private final int code;

    /**
     * No notation
     */
    public final static DayOfWeekEnclosure none = new DayOfWeekEnclosure(_none);  
    /**
     * Surround day of week with parentheses ("(Mon)")
     */
    public final static DayOfWeekEnclosure inParentheses = new DayOfWeekEnclosure(_inParentheses);
    /**
     * Surround day of week with "fullwidth" parentheses
     */
    public final static DayOfWeekEnclosure inFWParentheses = new DayOfWeekEnclosure(_inFWParentheses);  
    /**
     * Surround day of week with square brackets ("[Mon]")
     */
    public final static DayOfWeekEnclosure inSquareBrackets = new DayOfWeekEnclosure(_inSquareBrackets);
    /**
     * Surround day of week with "fullwidth" square brackets
     */
    public final static DayOfWeekEnclosure inFWSquareBrackets = new DayOfWeekEnclosure(_inFWSquareBrackets);

    /**
     * Private, so that outside code can only get instances through the constants or fromInt.
     */
    private DayOfWeekEnclosure(int _code)
    {
        this.code = _code;
    }

    /**
     * Translate from integer value to obect value.
     * @param _code the integer to convert
     * @return the converted object value
     */
    public static DayOfWeekEnclosure fromInt(int _code)
    {
        // Codes 0 to 4 return the shared instance, so identity comparison with == works for them.
        switch(_code)
        {
        case _none: return none;
        case _inParentheses: return inParentheses;
        case _inFWParentheses: return inFWParentheses;
        case _inSquareBrackets: return inSquareBrackets;
        case _inFWSquareBrackets: return inFWSquareBrackets;
        default:
            // When the assert does not stop execution, control falls through to build a new
            // unshared instance.
            CrystalAssert.assertTrue(false);
        }
        // Reached only for unknown codes; the new instance is never == to any constant and its
        // toString returns "".
        return new DayOfWeekEnclosure(_code);
    }

    
    /**
     * Test whether an integer represents a valid enumerated value.
     * @param _code the integer to test
     * @return whether the integer represents a valid enumerated value
     */
    public static boolean isValidValue(int _code)
    {
        // Must list exactly the same codes as fromInt, so that a code passing this test never hits
        // fromInt's assert.
        switch(_code)
        {
        case _none: return true;
        case _inParentheses: return true;
        case _inFWParentheses: return true;
        case _inSquareBrackets: return true;
        case _inFWSquareBrackets: return true;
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
        case _none: return "none";
        case _inParentheses: return "inParentheses";
        case _inFWParentheses: return "inFWParentheses";
        case _inSquareBrackets: return "inSquareBrackets";
        case _inFWSquareBrackets: return "inFWSquareBrackets";
        default:
            // An out-of-range code is possible only through fromInt's fallback instance.
            CrystalAssert.assertTrue(false);
        }
        return "";
    }
}
