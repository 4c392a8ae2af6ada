/*
 * Three-valued typesafe enumeration of data-point display modes, NONE, SHOW_LABEL and SHOW_VALUE,
 * with codes 0 to 2. Each mode converts between its single instance, its int code and its name,
 * and each conversion is the inverse of its opposite.
 */
package com.dranetor.sdk.occa.report.definition;

final class ChartDataPoint
{
    public static final int NONE_CODE = 0;
    public static final int SHOW_LABEL_CODE = 1;
    public static final int SHOW_VALUE_CODE = 2;
    public static final ChartDataPoint NONE = new ChartDataPoint( NONE_CODE );
    public static final ChartDataPoint SHOW_LABEL = new ChartDataPoint( SHOW_LABEL_CODE );
    public static final ChartDataPoint SHOW_VALUE = new ChartDataPoint( SHOW_VALUE_CODE );

    /**
     * Private, so the three constants are the only instances and == compares them.
     */
    private ChartDataPoint( int value )
    {
        this.value = value;
    }
    private int value = 0;

    /**
     * For example, fromValue(2) returns SHOW_VALUE, while 3 or -1 throws
     * IndexOutOfBoundsException.
     */
    public static final ChartDataPoint fromValue( int value )
    {
        switch( value ) {
            case NONE_CODE:
                return NONE;
            case SHOW_LABEL_CODE:
                return SHOW_LABEL;
            case SHOW_VALUE_CODE:
                return SHOW_VALUE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Names are case-sensitive and have no space, so "ShowLabel" matches but "showLabel" or "Show
     * Label" throws IllegalArgumentException; null throws NullPointerException.
     */
    public static final ChartDataPoint fromName( String name )
    {
        if ( name.equals( "None" ) ) {
            return NONE;
        } else if ( name.equals( "ShowLabel" ) ) {
            return SHOW_LABEL;
        } else if ( name.equals( "ShowValue" ) ) {
            return SHOW_VALUE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Gives the same names that fromName reads, so names round-trip.
     */
    public String toString()
    {
        switch( value ) {
            case NONE_CODE:
                return "None";
            case SHOW_LABEL_CODE:
                return "ShowLabel";
            case SHOW_VALUE_CODE:
                return "ShowValue";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
