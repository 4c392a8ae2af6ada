package com.dranetor.sdk.occa.report.definition;

/**
 * Three era display choices (codes 0 to 2) as shared instances, with code and name lookups that
 * return those instances and a toString that mirrors from_string.
 */
public final class DateEraType {


    private int code = 0;


    public static final int _shortEra = 0;


    public static final int _longEra = 1;


    public static final int _noEra = 2;


    public static final DateEraType shortEra = new DateEraType( _shortEra );


    public static final DateEraType longEra = new DateEraType( _longEra );


    public static final DateEraType noEra = new DateEraType( _noEra );


    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException. For example, from_int(2) returns
     * noEra.
     */
    public static final DateEraType from_int (final int value)
    {
        switch (value)
        {
            case _shortEra:
                return shortEra;
            case _longEra:
                return longEra;
            case _noEra:
                return noEra;
        }
        throw new IndexOutOfBoundsException();
    }


    public int value ()
    {
        return this.code;
    }


    /**
     * Exact, case-sensitive match: "LongEra" gives longEra, whose value() is 1, and "longEra"
     * throws.
     */
    public static final DateEraType from_string (final String name)
    {
        if (name.equals("ShortEra"))
        {
            return shortEra;
        }
        if (name.equals("LongEra"))
        {
            return longEra;
        }
        if (name.equals("NoEra"))
        {
            return noEra;
        }
        throw new IndexOutOfBoundsException();
    }


    public String toString ()
    {
        switch (this.code)
        {
            case _shortEra:
            return "ShortEra";

            case _longEra:
            return "LongEra";

            case _noEra:
            return "NoEra";

        }
        return null;
    }


    /**
     * Private, so the three constants are the only instances.
     */
    private DateEraType (final int code)
    {
        this.code = code;
    }


}
