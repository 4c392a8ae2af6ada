/*
 * Two-valued typesafe enumeration, COLOR with code 0 and BW with code 1, that converts between
 * instance, int code and name in both directions.
 */
package com.dranetor.sdk.occa.report.definition;

final class ChartColor
{
    public static final int COLOR_CODE = 0;
    public static final int BW_CODE = 1;
    public static final ChartColor COLOR = new ChartColor( COLOR_CODE );
    public static final ChartColor BW = new ChartColor( BW_CODE );

    /**
     * Private, so COLOR and BW are the only instances and == compares them.
     */
    private ChartColor( int value )
    {
        this.value = value;
    }
    private int value = 0;

    /**
     * Any code other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public static final ChartColor fromValue( int value )
    {
        switch( value ) {
            case COLOR_CODE:
                return COLOR;
            case BW_CODE:
                return BW;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Only the exact strings "Color" and "BW" match; any other string throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static final ChartColor fromName( String name )
    {
        if ( name.equals( "Color" ) ) {
            return COLOR;
        } else if ( name.equals( "BW" ) ) {
            return BW;
        } else {
            throw new IllegalArgumentException();
        }
    }

    public String toString()
    {
        switch( value ) {
            case COLOR_CODE:
                return "Color";
            case BW_CODE:
                return "BW";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
