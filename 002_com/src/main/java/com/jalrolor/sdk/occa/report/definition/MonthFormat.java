package com.jalrolor.sdk.occa.report.definition;

/**
 * This class controls how the months appear in a date field.
 *
 */
public final class MonthFormat
{
    // Codes for MonthFormat.
    public static final int _numericMonth = 0;
    /**
     * Codes run from 0 to 4 without gaps; from_int, toString and the constants below all rely on
     * this exact set, so a new code needs a case in each of them.
     */
    public static final int _leadingZeroNumericMonth = 1;
    public static final int _shortMonth = 2;
    public static final int _longMonth = 3;
    public static final int _noMonth = 4;

    // Fields for MonthFormat.
    /**
     * A numeric month.
     */
    public static final MonthFormat numericMonth = new MonthFormat(
        MonthFormat._numericMonth);
    /**
     * A numeric month with a leading zero.
     */
    public static final MonthFormat leadingZeroNumericMonth = new MonthFormat(
        MonthFormat._leadingZeroNumericMonth);
    /**
     * A short month.
     */
    public static final MonthFormat shortMonth = new MonthFormat(
        MonthFormat._shortMonth);
    /**
     * A long month.
     */
    public static final MonthFormat longMonth = new MonthFormat(
        MonthFormat._longMonth);
    /**
     * Don't show month.
     */
    public static final MonthFormat noMonth = new MonthFormat(
        MonthFormat._noMonth);

    /**
     * Create a <code>MonthFormat</code> by specifying an integer value.
     *
     * @param index
     *   an ordinal number.
     * @return
     *   The <code>MonthFormat</code>.
     */
    public static final MonthFormat from_int(
        int index)
    {
        // Each code maps to a single shared instance, so MonthFormat values can be compared with
        // == as well as by value().
        switch (index)
        {
        case MonthFormat._numericMonth:
            return MonthFormat.numericMonth;
        case MonthFormat._leadingZeroNumericMonth:
            return MonthFormat.leadingZeroNumericMonth;
        case MonthFormat._shortMonth:
            return MonthFormat.shortMonth;
        case MonthFormat._longMonth:
            return MonthFormat.longMonth;
        case MonthFormat._noMonth:
            return MonthFormat.noMonth;
        default:
            // Any code outside 0 to 4 is rejected here rather than mapped to a default format.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Create a <code>MonthFormat</code> by specifying a string.
     *
     * @param s
     *   the string that represents the <code>MonthFormat</code>.
     * @return
     *   The <code>MonthFormat</code>.
     */
    public static final MonthFormat from_string(
        String s)
    {
        // The match is exact and case-sensitive, and a null argument throws NullPointerException
        // because equals is called on it.
        if (s.equals("NumericMonth"))
        {
            return MonthFormat.numericMonth;
        }
        else if (s.equals("LeadingZeroNumericMonth"))
        {
            return MonthFormat.leadingZeroNumericMonth;
        }
        else if (s.equals("ShortMonth"))
        {
            return MonthFormat.shortMonth;
        }
        else if (s.equals("LongMonth"))
        {
            return MonthFormat.longMonth;
        }
        else if (s.equals("NoMonth"))
        {
            return MonthFormat.noMonth;
        }
        else
        {
            // An unknown name throws IndexOutOfBoundsException, the same exception from_int throws
            // for an unknown code.
            throw new IndexOutOfBoundsException();
        }
    }

    private int _value = 0;
    /**
     * The constructor is private, so the five constants are the only instances and _value always
     * holds one of the codes.
     */
    private MonthFormat(
        int value)
    {
        _value = value;
    }

    /**
     * Returns a string representing this <code>MonthFormat</code>.
     *
     * @return
     *   A string representing this <code>MonthFormat</code>.
     */
    public String toString()
    {
        // Every name returned here is accepted by from_string, so a value survives the round trip
        // through its string form.
        switch (_value)
        {
        case MonthFormat._numericMonth:
            return "NumericMonth";
        case MonthFormat._leadingZeroNumericMonth:
            return "LeadingZeroNumericMonth";
        case MonthFormat._shortMonth:
            return "ShortMonth";
        case MonthFormat._longMonth:
            return "LongMonth";
        case MonthFormat._noMonth:
            return "NoMonth";
        default:
            // This branch cannot be reached while the constructor stays private and only the
            // listed codes are used.
            return null;
        }
    }

    /**
     * Returns an integer representing this <code>MonthFormat</code>.
     *
     * @return
     *   An integer representing this <code>MonthFormat</code>.
     */
    public int value()
    {
        return _value;
    }
}
