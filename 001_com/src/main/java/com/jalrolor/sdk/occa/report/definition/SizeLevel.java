/*
 * Gives five size levels as shared instances whose codes run backwards in steps of 16: min is 64,
 * small 48, average 32, large 16 and max 0. fromInt and fromString map a code or name to its
 * instance, and value and toString return them. fromInt accepts only those exact multiples.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * Generic size levels
 */

final class SizeLevel
{


    /**
     * The largest code belongs to the smallest level, so comparing codes numerically orders the
     * levels from max to min.
     */
    public static final int minValue = 64;

    public static final int smallValue = 48;

    public static final int averageValue = 32;

    public static final int largeValue = 16;

    public static final int maxValue = 0;

    public static final SizeLevel min = new SizeLevel(minValue);

    public static final SizeLevel small = new SizeLevel(smallValue);

    public static final SizeLevel average = new SizeLevel(averageValue);

    public static final SizeLevel large = new SizeLevel(largeValue);

    public static final SizeLevel max = new SizeLevel(maxValue);

     /**
      * The constructor always replaces this initializer.
      */
     private int value = minValue;

    private SizeLevel( int rhs )
    {
        value = rhs;
    }


    public static final SizeLevel fromInt(int value)
    {
        switch (value)
        {
            case minValue:
                return min;
            case smallValue:
                return small;
            case averageValue:
                return average;
            case largeValue:
                return large;
            case maxValue:
                return max;
            default:
                // Codes between the steps throw, for instance fromInt(40) or fromInt(65).
                throw new IndexOutOfBoundsException();
        }
    }


    public static final SizeLevel fromString(String strValue)
    {
        // The match is exact and case-sensitive, and unknown names throw IllegalArgumentException.
        if ( strValue.equals("Min") )
            return min;
        if ( strValue.equals("Small") )
            return small;
        if ( strValue.equals("Average") )
            return average;
        if ( strValue.equals("Large") )
            return large;
        if ( strValue.equals("Max") )
            return max;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case minValue:
                return "Min";

            case smallValue:
                return "Small";

            case averageValue:
                return "Average";

            case largeValue:
                return "Large";

            case maxValue:
                return "Max";

            default:
                // Not reached by any of the five constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
