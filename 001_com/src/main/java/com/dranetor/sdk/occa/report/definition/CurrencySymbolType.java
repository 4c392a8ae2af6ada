package com.dranetor.sdk.occa.report.definition;

/**
 * Three currency-symbol choices (codes 0 to 2) as shared instances, with from_int and from_string
 * lookups and a toString that gives back the same name from_string accepts.
 */
public final class CurrencySymbolType {


    private int code = 0;


    public static final int _noSymbol = 0;


    public static final int _fixedSymbol = 1;


    public static final int _floatingSymbol = 2;


    public static final CurrencySymbolType noSymbol = new CurrencySymbolType( _noSymbol );


    public static final CurrencySymbolType fixedSymbol = new CurrencySymbolType( _fixedSymbol );


    public static final CurrencySymbolType floatingSymbol = new CurrencySymbolType( _floatingSymbol );


    /**
     * A code outside 0 to 2 throws IndexOutOfBoundsException. For example, from_int(2) returns
     * floatingSymbol.
     */
    public static final CurrencySymbolType from_int (final int value)
    {
        switch (value)
        {
            case _noSymbol:
                return noSymbol;
            case _fixedSymbol:
                return fixedSymbol;
            case _floatingSymbol:
                return floatingSymbol;
        }
        throw new IndexOutOfBoundsException();
    }


    public int value ()
    {
        return this.code;
    }


    /**
     * Exact, case-sensitive match, so "FixedSymbol" gives fixedSymbol, whose value() is 1. Any
     * other string throws.
     */
    public static final CurrencySymbolType from_string (final String name)
    {
        if (name.equals("NoSymbol"))
        {
            return noSymbol;
        }
        if (name.equals("FixedSymbol"))
        {
            return fixedSymbol;
        }
        if (name.equals("FloatingSymbol"))
        {
            return floatingSymbol;
        }
        throw new IndexOutOfBoundsException();
    }


    public String toString ()
    {
        switch (this.code)
        {
            case _noSymbol:
            return "NoSymbol";

            case _fixedSymbol:
            return "FixedSymbol";

            case _floatingSymbol:
            return "FloatingSymbol";

        }
        return null;
    }


    /**
     * Private, so only the three constants exist and == comparison is reliable.
     */
    private CurrencySymbolType (final int code)
    {
        this.code = code;
    }


}
