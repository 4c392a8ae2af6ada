/*
 * Typesafe enumeration of a range bound: no bound, exclusive or inclusive, with integer codes 0, 1
 * and 2. The constructor is private, so only the three shared instances exist, and from_int and
 * from_string always return one of them, which lets values be compared by identity. toString and
 * from_string use the same three names, so they round-trip.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * Defines the valid bound types of a range value.
 *
 */
public final class RangeValueBoundType
{
    private int _value = 0;

    /**
     * The bound is unbounded
     */
    public final static int _noBound = 0;
    /**
     * The bound is unbounded
     */
    public final static RangeValueBoundType noBound = new RangeValueBoundType(_noBound);

    /**
     * The bound is exclusive
     */
    public final static int _exclusive = 1;
    /**
     * The bound is exclusive
     */
    public final static RangeValueBoundType exclusive = new RangeValueBoundType(_exclusive);

    /**
     * The bound is inclusive
     */
    public final static int _inclusive = 2;
    /**
     * The bound is inclusive
     */
    public final static RangeValueBoundType inclusive = new RangeValueBoundType(_inclusive);

    private RangeValueBoundType(int value)
    {
        _value = value;
    }

    public int value()
    {
        return _value;
    }

    /**
     * Maps a code back to its shared instance. For example, from_int(2) returns inclusive, while
     * from_int(3) throws IndexOutOfBoundsException.
     */
    public static final RangeValueBoundType from_int(int value)
    {
        switch (value)
        {
            case _noBound:
                return noBound;
            case _exclusive:
                return exclusive;
            case _inclusive:
                return inclusive;
        }

        throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch (_value)
        {
            case _noBound:
                return "Unbounded";
            case _exclusive:
                return "Exclusive";
            case _inclusive:
                return "Inclusive";
        }

        // Cannot be reached, because the private constructor is only ever called with the three
        // codes above.
        return null;
    }

    public static final RangeValueBoundType from_string(String value)
    {
        // Matches the exact, case-sensitive names produced by toString; "inclusive" in lower case
        // throws IndexOutOfBoundsException, and a null value throws NullPointerException.
        if (value.equals("Unbounded"))
            return noBound;
        else if (value.equals("Exclusive"))
            return exclusive;
        else if (value.equals("Inclusive"))
            return inclusive;
        else
            throw new IndexOutOfBoundsException();
    }
}
