package com.jalrolor.sdk.occa.report.definition;

/**
 * This class contains the possible values for the NegativeType property.
 * The names of the fields describe how negative signs
 * are represented. For example, <code>NegativeType.trailingMinus</code> shows
 * negative numbers followed by a minus sign, such as 100-.
 *
 */
public final class NegativeType
{
    // Codes for NegativeType.
    public static final int _notNegative  = 0;
    /**
     * Codes run from 0 to 3 without gaps; from_int, toString and the constants all rely on this
     * exact set.
     */
    public static final int _leadingMinus = 1;
    public static final int _trailingMinus = 2;
    public static final int _bracketed    = 3;

    // Fields for NegativeType.
    /**
     * A constant indicating that negative numbers do not appear in fields.
     */
    public static final NegativeType notNegative = new NegativeType(
        NegativeType._notNegative);
    /**
     * A constant indicating that negative numbers begin with a minus sign.
     */
    public static final NegativeType leadingMinus = new NegativeType(
        NegativeType._leadingMinus);
    /**
     * A constant indicating that negative numbers end with a minus sign.
     */
    public static final NegativeType trailingMinus = new NegativeType(
        NegativeType._trailingMinus);
    /**
     * A constant indicating that negative numbers appear within parentheses.
     */
    public static final NegativeType bracketed = new NegativeType(
        NegativeType._bracketed);

    /**
     * Creates a <code>NegativeType</code> by specifying a number.
     *
     * @param index
     *   an ordinal number.
     * @return
     *   The <code>NegativeType</code>.
     */
    public static final NegativeType from_int(
        int index)
    {
        // Each code maps to a single shared instance, so NegativeType values can be compared with
        // ==.
        switch (index)
        {
        case NegativeType._notNegative:
            return NegativeType.notNegative;
        case NegativeType._leadingMinus:
            return NegativeType.leadingMinus;
        case NegativeType._trailingMinus:
            return NegativeType.trailingMinus;
        case NegativeType._bracketed:
            return NegativeType.bracketed;
        default:
            // Any code outside 0 to 3 is rejected here rather than mapped to a default.
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Creates a <code>NegativeType</code> by specifying a string.
     *
     * @param s
     *   the string that represents the <code>NegativeType</code>.
     * @return
     *   The <code>NegativeType</code>.
     */
    public static final NegativeType from_string(
        String s)
    {
        // The match is exact and case-sensitive, and a null argument throws NullPointerException.
        if (s.equals("NotNegative"))
        {
            return NegativeType.notNegative;
        }
        else if (s.equals("LeadingMinus"))
        {
            return NegativeType.leadingMinus;
        }
        else if (s.equals("TrailingMinus"))
        {
            return NegativeType.trailingMinus;
        }
        else if (s.equals("Bracketed"))
        {
            return NegativeType.bracketed;
        }
        else
        {
            // An unknown name throws IndexOutOfBoundsException, the same as an unknown code in
            // from_int.
            throw new IndexOutOfBoundsException();
        }
    }

    private int _value = 0;

    /**
     * The constructor is private, so only the four constants exist and _value is always a known
     * code.
     */
    private NegativeType(
        int value)
    {
        _value = value;
    }

    /**
     * Returns a string representing this <code>NegativeType</code>.
     *
     * @return
     *   A string representing this <code>NegativeType</code>.
     */
    public String toString()
    {
        // Every name returned here is accepted by from_string, so values round-trip through their
        // string form.
        switch (_value)
        {
        case NegativeType._notNegative:
            return "NotNegative";
        case NegativeType._leadingMinus:
            return "LeadingMinus";
        case NegativeType._trailingMinus:
            return "TrailingMinus";
        case NegativeType._bracketed:
            return "Bracketed";
        default:
            // This branch cannot be reached while only the listed codes are used.
            return null;
        }
    }

    /**
     * Returns an integer representing this <code>NegativeType</code>.
     *
     * @return
     *   An integer representing this <code>NegativeType</code>.
     */
    public int value()
    {
        return _value;
    }
}
