/*
 * Gives three year display options as shared instances: shortYear (0), longYear (1) and noYear
 * (2). from_int and from_string map a code or name to its instance, and value and toString return
 * them.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * YearFormat enum
 */
public final class YearFormat
{


    public static final int _shortYear = 0;

    public static final int _longYear = 1;

    public static final int _noYear = 2;

    public static final YearFormat shortYear = new YearFormat(_shortYear);

    public static final YearFormat longYear = new YearFormat(_longYear);

    public static final YearFormat noYear = new YearFormat(_noYear);

    /**
     * The constructor always overwrites this initializer.
     */
    private int value = _shortYear;


    private YearFormat( int rhs )
    {
        value = rhs;
    }


    public static final YearFormat from_int(int value)
    {
        switch (value)
        {
            case _shortYear:
                return shortYear;
            case _longYear:
                return longYear;
            case _noYear:
                return noYear;
            default:
                // Codes other than 0, 1 or 2 throw, for instance from_int(3).
                throw new IndexOutOfBoundsException();
        }
    }


    public static final YearFormat from_string(String strValue)
    {
        // The match is exact and case-sensitive. An unknown name such as "Short" throws
        // IndexOutOfBoundsException, so callers catch the same exception type as for from_int.
        if ( strValue.equals("ShortYear") )
            return shortYear;

        if ( strValue.equals("LongYear") )
            return longYear;

        if ( strValue.equals("NoYear") )
            return noYear;
        throw new IndexOutOfBoundsException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case _shortYear:
                return "ShortYear";

            case _longYear:
                return "LongYear";

            case _noYear:
                return "NoYear";
            default:
                // Not reached by the three constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()
    {
        return value;
    }


}
