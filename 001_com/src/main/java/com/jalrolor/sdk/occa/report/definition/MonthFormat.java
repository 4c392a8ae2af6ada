/*
 * Defines a closed set of five MonthFormat values as shared instances, each holding an int code
 * from 0 to 4. from_int and from_string return the existing instance for a code or a name, and
 * value and toString give the code and name back. Because no other instance can be built, identity
 * comparison between MonthFormat values is enough, and the same five names must stay in step
 * between from_string and toString.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class MonthFormat
{
    /**
     * The underscore ints give each instance's code as a compile-time value, in the same order as
     * the instances below.
     */
    public static final int _numericMonth = 0;

    public static final int _leadingZeroNumericMonth = 1;

    public static final int _shortMonth = 2;

    public static final int _longMonth = 3;

    public static final int _noMonth = 4;

    public static final MonthFormat numericMonth = new MonthFormat( 0 );

    public static final MonthFormat leadingZeroNumericMonth = new MonthFormat( 1 );

    public static final MonthFormat shortMonth = new MonthFormat( 2 );

    public static final MonthFormat longMonth = new MonthFormat( 3 );

    public static final MonthFormat noMonth = new MonthFormat( 4 );

    private int code = 0;

    private MonthFormat( int from )
    {
        this.code = from;
    }

    /**
     * Returns the shared instance for a code; for example, 3 gives longMonth, while 5 or -1 throws
     * IndexOutOfBoundsException.
     */
    public static final MonthFormat from_int( int from )
    {
        switch ( from )
        {
            case 0:
                {
                    return numericMonth;
                }

            case 1:
                {
                    return leadingZeroNumericMonth;
                }

            case 2:
                {
                    return shortMonth;
                }

            case 3:
                {
                    return longMonth;
                }

            case 4:
                {
                    return noMonth;
                }
        }
        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Uses exact, case-sensitive matching, so from_string("ShortMonth").value() is 2, but
     * "shortmonth" throws IndexOutOfBoundsException; a null name fails on the first equals call.
     */
    public static final MonthFormat from_string( String from )
    {
        if ( from.equals( "NumericMonth" ) )
            {
                return numericMonth;
            }

        if ( from.equals( "LeadingZeroNumericMonth" ) )
            {
                return leadingZeroNumericMonth;
            }

        if ( from.equals( "ShortMonth" ) )
            {
                return shortMonth;
            }

        if ( from.equals( "LongMonth" ) )
            {
                return longMonth;
            }

        if ( from.equals( "NoMonth" ) )
            {
                return noMonth;
            }

        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Produces exactly the names from_string accepts, so from_string(x.toString()) returns x for
     * every instance.
     */
    public String toString()
    {
        switch ( this.code )
        {
            case 0:
                {
                    return "NumericMonth";
                }

            case 1:
                {
                    return "LeadingZeroNumericMonth";
                }

            case 2:
                {
                    return "ShortMonth";
                }

            case 3:
                {
                    return "LongMonth";
                }

            case 4:
                {
                    return "NoMonth";
                }
        }
        // Not reached, because the private constructor is only called with codes 0 to 4.
        return( null );
    }

    public int value()
    {
        return( this.code );
    }
}
