package com.dranetor.sdk.occa.report.definition;

/**
 * Fixed set of four currency-position choices, each a shared instance carrying an int code from 0
 * to 3. from_int and from_string map codes or exact names to those shared instances, and toString
 * gives back the same name, so the name round-trips.
 */
public final class CurrencyPositionFormat {


    private int code = 0;


    public static final int _leadingCurrencyInsideNegative = 0;


    public static final int _leadingCurrencyOutsideNegative = 1;


    public static final int _trailingCurrencyInsideNegative = 2;


    public static final int _trailingCurrencyOutsideNegative = 3;


    public static final CurrencyPositionFormat leadingCurrencyInsideNegative = new CurrencyPositionFormat( _leadingCurrencyInsideNegative );


    public static final CurrencyPositionFormat leadingCurrencyOutsideNegative = new CurrencyPositionFormat( _leadingCurrencyOutsideNegative );


    public static final CurrencyPositionFormat trailingCurrencyInsideNegative = new CurrencyPositionFormat( _trailingCurrencyInsideNegative );


    public static final CurrencyPositionFormat trailingCurrencyOutsideNegative = new CurrencyPositionFormat( _trailingCurrencyOutsideNegative );


    /**
     * Each valid code returns the matching shared constant, so instances can be compared with ==.
     * Any code outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public static final CurrencyPositionFormat from_int (final int value)
    {
        switch (value)
        {
            case _leadingCurrencyInsideNegative:
                return leadingCurrencyInsideNegative;
            case _leadingCurrencyOutsideNegative:
                return leadingCurrencyOutsideNegative;
            case _trailingCurrencyInsideNegative:
                return trailingCurrencyInsideNegative;
            case _trailingCurrencyOutsideNegative:
                return trailingCurrencyOutsideNegative;
        }
        throw new IndexOutOfBoundsException();
    }


    public int value ()
    {
        return this.code;
    }


    /**
     * The match is exact and case-sensitive: "leadingCurrencyInsideNegative", with a lowercase
     * first letter, throws IndexOutOfBoundsException. A null name throws a NullPointerException at
     * the first equals call.
     */
    public static final CurrencyPositionFormat from_string (final String name)
    {
        if (name.equals("LeadingCurrencyInsideNegative"))
        {
            return leadingCurrencyInsideNegative;
        }
        if (name.equals("LeadingCurrencyOutsideNegative"))
        {
            return leadingCurrencyOutsideNegative;
        }
        if (name.equals("TrailingCurrencyInsideNegative"))
        {
            return trailingCurrencyInsideNegative;
        }
        if (name.equals("TrailingCurrencyOutsideNegative"))
        {
            return trailingCurrencyOutsideNegative;
        }
        throw new IndexOutOfBoundsException();
    }


    /**
     * Every instance is built from one of the four codes, so one of the cases always matches and
     * the null fallback is not reached. For example, from_int(3).toString() gives
     * "TrailingCurrencyOutsideNegative".
     */
    public String toString ()
    {
        switch (this.code)
        {
            case _leadingCurrencyInsideNegative:
            return "LeadingCurrencyInsideNegative";

            case _leadingCurrencyOutsideNegative:
            return "LeadingCurrencyOutsideNegative";

            case _trailingCurrencyInsideNegative:
            return "TrailingCurrencyInsideNegative";

            case _trailingCurrencyOutsideNegative:
            return "TrailingCurrencyOutsideNegative";

        }
        return null;
    }


    /**
     * Private, so the four constants are the only instances.
     */
    private CurrencyPositionFormat (final int code)
    {
        this.code = code;
    }


}
