/*
 * Defines a closed set of four NegativeType values as shared instances, with codes 0 to 3.
 * from_int and from_string look up the existing instance by code or by name, and value and
 * toString return them. With a private constructor, no other instances exist, so == comparison is
 * enough.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class NegativeType
{
    /**
     * The underscore ints give each instance's code as a compile-time value.
     */
    public static final int _notNegative = 0;

    public static final int _leadingMinus = 1;

    public static final int _trailingMinus = 2;

    public static final int _bracketed = 3;

    public static final NegativeType notNegative = new NegativeType( 0 );

    public static final NegativeType leadingMinus = new NegativeType( 1 );

    public static final NegativeType trailingMinus = new NegativeType( 2 );

    public static final NegativeType bracketed = new NegativeType( 3 );

    private int code = 0;

    private NegativeType( int from )
    {
        this.code = from;
    }

    /**
     * Returns the shared instance for a code; for example, 2 gives trailingMinus, and anything
     * outside 0 to 3 throws IndexOutOfBoundsException.
     */
    public static final NegativeType from_int( int from )
    {
        switch ( from )
        {
            case 0:
                {
                    return notNegative;
                }

            case 1:
                {
                    return leadingMinus;
                }

            case 2:
                {
                    return trailingMinus;
                }

            case 3:
                {
                    return bracketed;
                }
        }
        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Uses exact, case-sensitive matching; "Bracketed" returns bracketed, whose value() is 3, an
     * unknown name throws IndexOutOfBoundsException, and a null name fails on the first equals
     * call.
     */
    public static final NegativeType from_string( String from )
    {
        if ( from.equals( "NotNegative" ) )
            {
                return notNegative;
            }

        if ( from.equals( "LeadingMinus" ) )
            {
                return leadingMinus;
            }

        if ( from.equals( "TrailingMinus" ) )
            {
                return trailingMinus;
            }

        if ( from.equals( "Bracketed" ) )
            {
                return bracketed;
            }

        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Returns the same names from_string accepts, so the two stay inverse to each other.
     */
    public String toString()
    {
        switch ( this.code )
        {
            case 0:
                {
                    return "NotNegative";
                }

            case 1:
                {
                    return "LeadingMinus";
                }

            case 2:
                {
                    return "TrailingMinus";
                }

            case 3:
                {
                    return "Bracketed";
                }
        }
        // Not reached, because only codes 0 to 3 are ever constructed.
        return( null );
    }

    public int value()
    {
        return( this.code );
    }
}
