/*
 * Typesafe enumeration of three pie-slice detachment modes with codes 0 to 2, converting between
 * each single instance, its code and its name. fromValue and fromName are the inverses of getValue
 * and toString.
 */
package com.dranetor.sdk.occa.report.definition;

final class SliceDetachment
{
    public static final int NO_DETACHMENT_CODE = 0;
    public static final int SMALLEST_SLICE_CODE = 1;
    public static final int LARGEST_SLICE_CODE = 2;
    public static final SliceDetachment NO_DETACHMENT = new SliceDetachment( NO_DETACHMENT_CODE );
    public static final SliceDetachment SMALLEST_SLICE = new SliceDetachment( SMALLEST_SLICE_CODE );
    public static final SliceDetachment LARGEST_SLICE = new SliceDetachment( LARGEST_SLICE_CODE );

    /**
     * Private, so the three constants are the only instances and == compares them.
     */
    private SliceDetachment( int value )
    {
        this.value = value;
    }
    private int value = 0;

    /**
     * For example, fromValue(2) returns LARGEST_SLICE, while 3 or -1 throws
     * IndexOutOfBoundsException.
     */
    public static final SliceDetachment fromValue( int value )
    {
        switch( value ) {
            case NO_DETACHMENT_CODE:
                return NO_DETACHMENT;
            case SMALLEST_SLICE_CODE:
                return SMALLEST_SLICE;
            case LARGEST_SLICE_CODE:
                return LARGEST_SLICE;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive, so "NoDetachment" matches but "nodetachment" throws
     * IllegalArgumentException. A null name throws NullPointerException.
     */
    public static final SliceDetachment fromName( String name )
    {
        if ( name.equals( "NoDetachment" ) ) {
            return NO_DETACHMENT;
        } else if ( name.equals( "SmallestSlice" ) ) {
            return SMALLEST_SLICE;
        } else if ( name.equals( "LargestSlice" ) ) {
            return LARGEST_SLICE;
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the names that fromName reads back to the same constant.
     */
    public String toString()
    {
        switch( value ) {
            case NO_DETACHMENT_CODE:
                return "NoDetachment";
            case SMALLEST_SLICE_CODE:
                return "SmallestSlice";
            case LARGEST_SLICE_CODE:
                return "LargestSlice";
            default:
                return null;
        }
    }

    public int getValue()
    {
        return value;
    }
}
