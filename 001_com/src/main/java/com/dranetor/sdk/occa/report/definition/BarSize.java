/*
 * Typesafe enumeration of five bar sizes, each one shared instance holding an int code from 0 to
 * 4. fromValue turns a code into its instance and fromName turns a name into it; toString and
 * getValue give the name and the code back. So fromName(x.toString()) and fromValue(x.getValue())
 * both return x itself.
 */
package com.dranetor.sdk.occa.report.definition;

final class BarSize
{
    public static final int MIN_CODE = 0;
    public static final int SMALL_CODE = 1;
    public static final int AVERAGE_CODE = 2;
    public static final int LARGE_CODE = 3;
    public static final int MAX_CODE = 4;
    public static final BarSize MIN = new BarSize( MIN_CODE );
    public static final BarSize SMALL = new BarSize( SMALL_CODE );
    public static final BarSize AVERAGE = new BarSize( AVERAGE_CODE );
    public static final BarSize LARGE = new BarSize( LARGE_CODE );
    public static final BarSize MAX = new BarSize( MAX_CODE );

    /**
     * Private, so the five constants are the only instances and == is enough to compare them.
     */
    private BarSize( int value )
    {
        this.value = value;
    }
    /**
     * The constructor body always overwrites this initial 0, so MIN is not a fallback for the
     * other constants.
     */
    private int value = 0;

    /**
     * Any code outside 0..4, such as 5 or -1, throws IndexOutOfBoundsException instead of
     * returning null.
     */
    public static final BarSize fromValue( int value )
    {
        switch( value ) {
            case MIN_CODE:
                return MIN;
            case SMALL_CODE:
                return SMALL;
            case AVERAGE_CODE:
                return AVERAGE;
            case LARGE_CODE:
                return LARGE;
            case MAX_CODE:
                return MAX;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "small" throws IllegalArgumentException, and a null
     * name throws NullPointerException from equals.
     */
    public static final BarSize fromName( String name )
    {
        if ( name.equals( "Min" ) ) {
            return MIN;
        } else if ( name.equals( "Small" ) ) {
            return SMALL;
        } else if ( name.equals( "Average" ) ) {
            return AVERAGE;
        } else if ( name.equals( "Large" ) ) {
            return LARGE;
        } else if ( name.equals( "Max" ) ) {
            return MAX;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the same spellings that fromName accepts, so a saved name reads back to the same
     * constant.
     */
    public String toString()
    {
        switch( value ) {
            case MIN_CODE:
                return "Min";
            case SMALL_CODE:
                return "Small";
            case AVERAGE_CODE:
                return "Average";
            case LARGE_CODE:
                return "Large";
            case MAX_CODE:
                return "Max";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
