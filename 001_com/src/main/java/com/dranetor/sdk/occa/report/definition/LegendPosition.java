/*
 * Typesafe enumeration of six legend positions with codes -1 to 4, where CUSTOM is -1. Each
 * position converts between its single instance, its int code and its name, and fromValue and
 * fromName are the inverses of getValue and toString.
 */
package com.dranetor.sdk.occa.report.definition;

final class LegendPosition
{
    /**
     * CUSTOM's code is negative, so the codes cannot be used as array indexes. The valid range
     * -1..4 is still contiguous.
     */
    public static final int CUSTOM_CODE = -1;
    public static final int UPPER_RIGHT_CODE = 0;
    public static final int BOTTOM_CENTER_CODE = 1;
    public static final int TOP_CENTER_CODE = 2;
    public static final int RIGHT_CODE = 3;
    public static final int LEFT_CODE = 4;
    public static final LegendPosition CUSTOM = new LegendPosition( CUSTOM_CODE );
    public static final LegendPosition UPPER_RIGHT = new LegendPosition( UPPER_RIGHT_CODE );
    public static final LegendPosition BOTTOM_CENTER = new LegendPosition( BOTTOM_CENTER_CODE );
    public static final LegendPosition TOP_CENTER = new LegendPosition( TOP_CENTER_CODE );
    public static final LegendPosition RIGHT = new LegendPosition( RIGHT_CODE );
    public static final LegendPosition LEFT = new LegendPosition( LEFT_CODE );

    /**
     * Private, so the six constants are the only instances and == compares them.
     */
    private LegendPosition( int value )
    {
        this.value = value;
    }
    private int value = 0;

    /**
     * For example, fromValue(-1) returns CUSTOM and fromValue(3) returns RIGHT, while -2 or 5
     * throws IndexOutOfBoundsException.
     */
    public static final LegendPosition fromValue( int value )
    {
        switch( value ) {
            case CUSTOM_CODE:
                return CUSTOM;
            case UPPER_RIGHT_CODE:
                return UPPER_RIGHT;
            case BOTTOM_CENTER_CODE:
                return BOTTOM_CENTER;
            case TOP_CENTER_CODE:
                return TOP_CENTER;
            case RIGHT_CODE:
                return RIGHT;
            case LEFT_CODE:
                return LEFT;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "UpperRight" matches but "upperright" throws
     * IllegalArgumentException. A null name throws NullPointerException.
     */
    public static final LegendPosition fromName( String name )
    {
        if ( name.equals( "Custom" ) ) {
            return CUSTOM;
        } else if ( name.equals( "UpperRight" ) ) {
            return UPPER_RIGHT;
        } else if ( name.equals( "BottomCenter" ) ) {
            return BOTTOM_CENTER;
        } else if ( name.equals( "TopCenter" ) ) {
            return TOP_CENTER;
        } else if ( name.equals( "Right" ) ) {
            return RIGHT;
        } else if ( name.equals( "Left" ) ) {
            return LEFT;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the same names that fromName reads, so names round-trip.
     */
    public String toString()
    {
        switch( value ) {
            case CUSTOM_CODE:
                return "Custom";
            case UPPER_RIGHT_CODE:
                return "UpperRight";
            case BOTTOM_CENTER_CODE:
                return "BottomCenter";
            case TOP_CENTER_CODE:
                return "TopCenter";
            case RIGHT_CODE:
                return "Right";
            case LEFT_CODE:
                return "Left";
            default:
                return null;
        }
    }

    /**
     * Can return -1 for CUSTOM, so anything storing this code must accept negative values.
     */
    public int getValue()
    {
        return value;
    }
}
