/*
 * Typesafe enumeration of four marker shapes with the sparse codes 1, 4, 5 and 8, converting
 * between each single instance, its code and its name.
 */
package com.dranetor.sdk.occa.report.definition;

final class MarkerShape
{
    /**
     * The codes have gaps, so 0, 2, 3, 6 and 7 are invalid even though they fall inside the range.
     * Looping from 1 to 8 through fromValue would therefore throw.
     */
    public static final int RECTANGLE_CODE = 1;
    public static final int CIRCLE_CODE = 4;
    public static final int DIAMOND_CODE = 5;
    public static final int TRIANGLE_CODE = 8;
    public static final MarkerShape RECTANGLE = new MarkerShape( RECTANGLE_CODE );
    public static final MarkerShape CIRCLE = new MarkerShape( CIRCLE_CODE );
    public static final MarkerShape DIAMOND = new MarkerShape( DIAMOND_CODE );
    public static final MarkerShape TRIANGLE = new MarkerShape( TRIANGLE_CODE );

    /**
     * Private, so the four constants are the only instances and == compares them.
     */
    private MarkerShape( int value )
    {
        this.value = value;
    }
    /**
     * Always overwritten by the constructor body.
     */
    private int value = RECTANGLE_CODE;

    /**
     * fromValue(5) returns DIAMOND, but fromValue(2) throws IndexOutOfBoundsException even though
     * 2 lies between valid codes.
     */
    public static final MarkerShape fromValue( int value )
    {
        switch( value ) {
            case RECTANGLE_CODE:
                return RECTANGLE;
            case CIRCLE_CODE:
                return CIRCLE;
            case DIAMOND_CODE:
                return DIAMOND;
            case TRIANGLE_CODE:
                return TRIANGLE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Case-sensitive exact match; any other string throws IllegalArgumentException, and null
     * throws NullPointerException.
     */
    public static final MarkerShape fromName( String name )
    {
        if ( name.equals( "Rectangle" ) ) {
            return RECTANGLE;
        } else if ( name.equals( "Circle" ) ) {
            return CIRCLE;
        } else if ( name.equals( "Diamond" ) ) {
            return DIAMOND;
        } else if ( name.equals( "Triangle" ) ) {
            return TRIANGLE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the names that fromName accepts.
     */
    public String toString()
    {
        switch( value ) {
            case RECTANGLE_CODE:
                return "Rectangle";
            case CIRCLE_CODE:
                return "Circle";
            case DIAMOND_CODE:
                return "Diamond";
            case TRIANGLE_CODE:
                return "Triangle";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
