/*
 * Gives five scale levels, min (0), small (1), average (2), large (3) and max (4), as shared
 * instances created at class load. Codes and names convert both ways through fromInt, fromString,
 * value and toString. The names repeat those of SizeLevel, but the codes here rise from min to
 * max.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * ScaleLevel enum
 */

final class ScaleLevel
{


    public static final int minIndex = 0;

    public static final int smallIndex = 1;

    public static final int averageIndex = 2;

    public static final int largeIndex = 3;

    public static final int maxIndex = 4;


    public static final ScaleLevel min = new ScaleLevel(minIndex);

    public static final ScaleLevel small = new ScaleLevel(smallIndex);

    public static final ScaleLevel average = new ScaleLevel(averageIndex);

    public static final ScaleLevel large = new ScaleLevel(largeIndex);

    public static final ScaleLevel max = new ScaleLevel(maxIndex);

    /**
     * The constructor always overwrites this initializer.
     */
    private int value = minIndex;


    private ScaleLevel( int rhs )
    {
        value = rhs;
    }


    public static final ScaleLevel fromInt(int value)
    {
        switch (value)
        {
            case minIndex:
                return min;
            case smallIndex:
                return small;
            case averageIndex:
                return average;
            case largeIndex:
                return large;
            case maxIndex:
                return max;
            default:
                // Only codes 0 to 4 are accepted, so fromInt(7) throws IndexOutOfBoundsException.
                throw new IndexOutOfBoundsException();
        }
    }


    public static final ScaleLevel fromString(String strValue)
    {
        // The match is exact and case-sensitive, so a name such as "min" or "Medium" throws
        // IllegalArgumentException.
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
            case minIndex:
                return "Min";

            case smallIndex:
                return "Small";

            case averageIndex:
                return "Average";

            case largeIndex:
                return "Large";

            case maxIndex:
                return "Max";
            default:
                // Only an instance with a code outside 0 to 4 could land here, and the private
                // constructor is called only with those five codes.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
