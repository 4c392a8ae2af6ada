/*
 * Defines a closed set of three MinuteFormat values as shared instances, each holding an int code.
 * from_int and from_string map a code or a name to the matching instance, and value and toString
 * map back. A round trip therefore yields the same object, so == comparison is enough.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class MinuteFormat
{
    /**
     * The underscore constants repeat the codes of the instances below as compile-time ints.
     */
    public static final int _numericMinute = 0;

    public static final int _noLeadingZeroNumericMinute = 1;

    public static final int _noMinute = 2;

    public static final MinuteFormat numericMinute = new MinuteFormat( 0 );

    public static final MinuteFormat noLeadingZeroNumericMinute = new MinuteFormat( 1 );

    public static final MinuteFormat noMinute = new MinuteFormat( 2 );

    private int code = 0;

    private MinuteFormat( int from )
    {
        this.code = from;
    }

    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException; for example, 1 returns
     * noLeadingZeroNumericMinute.
     */
    public static final MinuteFormat from_int( int from )
    {
        switch ( from )
        {
            case 0:
                {
                    return numericMinute;
                }

            case 1:
                {
                    return noLeadingZeroNumericMinute;
                }

            case 2:
                {
                    return noMinute;
                }
        }
        throw( new IndexOutOfBoundsException() );
    }

    /**
     * Matches the exact, case-sensitive name that toString produces; an unknown name throws
     * IndexOutOfBoundsException, and a null name fails on the first equals call.
     */
    public static final MinuteFormat from_string( String from )
    {
        if ( from.equals( "NumericMinute" ) )
            {
                return numericMinute;
            }

        if ( from.equals( "NoLeadingZeroNumericMinute" ) )
            {
                return noLeadingZeroNumericMinute;
            }

        if ( from.equals( "NoMinute" ) )
            {
                return noMinute;
            }

        throw( new IndexOutOfBoundsException() );
    }

    public String toString()
    {
        switch ( this.code )
        {
            case 0:
                {
                    return "NumericMinute";
                }

            case 1:
                {
                    return "NoLeadingZeroNumericMinute";
                }

            case 2:
                {
                    return "NoMinute";
                }
        }
        // Not reached, since the constructor is private and only codes 0 to 2 are ever created.
        return( null );
    }

    public int value()
    {
        return( this.code );
    }
}
