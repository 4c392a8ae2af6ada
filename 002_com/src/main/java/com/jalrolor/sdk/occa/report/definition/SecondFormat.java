/*
 * Maps the three seconds-display choices between integer codes, shared instances and their names.
 * from_int and from_string return the preset instances, and toString and value read the stored
 * code back. toString names match exactly what from_string accepts, so the two round-trip.
 */
package com.jalrolor.sdk.occa.report.definition;

/** SecondFormat is an enumeration that indicates whether seconds should be displayed or not
 */

public final class SecondFormat
{

    /** Show seconds */
    public static final int _numericSecond = 0x0;
    /** Show seconds, without leading zero */
    public static final int _noLeadingZeroNumericSecond = 0x1;
    /** Do not show seconds */
    public static final int _noSecond = 0x2;

    /** Show seconds */
    public static final SecondFormat numericSecond = new SecondFormat(_numericSecond);
    /** Show seconds, without leading zero */
    public static final SecondFormat noLeadingZeroNumericSecond = new SecondFormat(_noLeadingZeroNumericSecond);
    /** Do not show seconds */
    public static final SecondFormat noSecond = new SecondFormat(_noSecond);


    /**
     * Private, so the three constants are the only instances and callers can compare them with ==.
     */
    private SecondFormat(int value)
    {
        _value = value;
    }

    public static final SecondFormat from_int(int value)
    {
        switch (value)
        {
            case _numericSecond:
                return numericSecond;

            case _noLeadingZeroNumericSecond:
                return noLeadingZeroNumericSecond;

            case _noSecond:
                return noSecond;

            default:
                // Unknown codes, for example 3, throw instead of returning null.
                throw new IndexOutOfBoundsException();
        }
    }

    public static final SecondFormat from_string(String value)
    {
        // Matching is exact and case-sensitive; a null value throws NullPointerException here.
        if (value.equals("NumericSecond"))
        {
            return numericSecond;
        }

        if (value.equals("NoLeadingZeroNumericSecond"))
        {
            return noLeadingZeroNumericSecond;
        }

        if (value.equals("NoSecond"))
        {
            return noSecond;
        }
        else
        {
            throw new IndexOutOfBoundsException();
        }
    }

    public String toString()
    {
        switch (_value)
        {
            case _numericSecond:
                return "NumericSecond";

            case _noLeadingZeroNumericSecond:
                return "NoLeadingZeroNumericSecond";

            case _noSecond:
                return "NoSecond";

            default:
                // Only reachable if a code outside the three were stored, which the private
                // constructor prevents.
                return null;
        }
    }

    public int value()
    {
        return _value;
    }

    /**
     * Overwritten by the constructor, which always assigns the passed code.
     */
    private int _value = _numericSecond;
}
