/*
 * Typesafe enumeration of five marker sizes with codes 0 to 4, converting between each single
 * instance, its code and its name. Some names, such as "Small" and "Large", are shared with
 * BarSize, but the two types are distinct and cannot be mixed.
 */
package com.dranetor.sdk.occa.report.definition;

final class MarkerSize
{
    /**
     * The codes ascend in the declared order Small, MediumSmall, Medium, MediumLarge, Large, so
     * MEDIUM has code 2 and LARGE has code 4.
     */
    public static final int SMALL_CODE = 0;
    public static final int MEDIUM_SMALL_CODE = 1;
    public static final int MEDIUM_CODE = 2;
    public static final int MEDIUM_LARGE_CODE = 3;
    public static final int LARGE_CODE = 4;
    public static final MarkerSize SMALL = new MarkerSize( SMALL_CODE );
    public static final MarkerSize MEDIUM_SMALL = new MarkerSize( MEDIUM_SMALL_CODE );
    public static final MarkerSize MEDIUM = new MarkerSize( MEDIUM_CODE );
    public static final MarkerSize MEDIUM_LARGE = new MarkerSize( MEDIUM_LARGE_CODE );
    public static final MarkerSize LARGE = new MarkerSize( LARGE_CODE );

    /**
     * Private, so the five constants are the only instances and == compares them.
     */
    private MarkerSize( int value )
    {
        this.value = value;
    }
    /**
     * Always overwritten by the constructor body.
     */
    private int value = 0;

    /**
     * For example, fromValue(1) returns MEDIUM_SMALL, while codes outside 0..4 throw
     * IndexOutOfBoundsException.
     */
    public static final MarkerSize fromValue( int value )
    {
        switch( value ) {
            case SMALL_CODE:
                return SMALL;
            case MEDIUM_SMALL_CODE:
                return MEDIUM_SMALL;
            case MEDIUM_CODE:
                return MEDIUM;
            case MEDIUM_LARGE_CODE:
                return MEDIUM_LARGE;
            case LARGE_CODE:
                return LARGE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Names are case-sensitive and have no space, so "MediumSmall" matches but "Medium Small"
     * throws IllegalArgumentException; null throws NullPointerException.
     */
    public static final MarkerSize fromName( String name )
    {
        if ( name.equals( "Small" ) ) {
            return SMALL;
        } else if ( name.equals( "MediumSmall" ) ) {
            return MEDIUM_SMALL;
        } else if ( name.equals( "Medium" ) ) {
            return MEDIUM;
        } else if ( name.equals( "MediumLarge" ) ) {
            return MEDIUM_LARGE;
        } else if ( name.equals( "Large" ) ) {
            return LARGE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the names that fromName accepts, so names round-trip.
     */
    public String toString()
    {
        switch( value ) {
            case SMALL_CODE:
                return "Small";
            case MEDIUM_SMALL_CODE:
                return "MediumSmall";
            case MEDIUM_CODE:
                return "Medium";
            case MEDIUM_LARGE_CODE:
                return "MediumLarge";
            case LARGE_CODE:
                return "Large";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
