/*
 * Represents five graded sizes, small (0) through large (4), as shared instances whose integer
 * codes rise with the size. fromInt and fromString turn a stored code or name into the matching
 * instance, and value and toString give the code and name back. Both directions must agree for a
 * value to read back as itself.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * RelativeSize enum
 */

final class RelativeSize
{


    public static final int smallIndex = 0;

    public static final int mediumSmallIndex = 1;

    public static final int mediumIndex = 2;

    public static final int mediumLargeIndex = 3;

    public static final int largeIndex = 4;


    public static final RelativeSize small = new RelativeSize(smallIndex);

    public static final RelativeSize mediumSmall = new RelativeSize(mediumSmallIndex);

    public static final RelativeSize medium = new RelativeSize(mediumIndex);

    public static final RelativeSize mediumLarge = new RelativeSize(mediumLargeIndex);

    public static final RelativeSize large = new RelativeSize(largeIndex);

    /**
     * The constructor always replaces this initializer, and the five constants are the only
     * instances.
     */
    private int value = smallIndex;


    private RelativeSize( int rhs )
    {
        value = rhs;
    }


    public static final RelativeSize fromInt(int value)
    {
        switch (value)
        {
            case smallIndex:
                return small;
            case mediumSmallIndex:
                return mediumSmall;
            case mediumIndex:
                return medium;
            case mediumLargeIndex:
                return mediumLarge;
            case largeIndex:
                return large;
            default:
                // Codes outside 0 to 4 throw, for instance fromInt(-1) or fromInt(5).
                throw new IndexOutOfBoundsException();
        }
    }


    public static final RelativeSize fromString(String strValue)
    {
        // Names are compared exactly and case-sensitively. An unknown name throws
        // IllegalArgumentException, and null throws NullPointerException.
        if ( strValue.equals("Small") )
            return small;
        if ( strValue.equals("MediumSmall") )
            return mediumSmall;
        if ( strValue.equals("Medium") )
            return medium;
        if ( strValue.equals("MediumLarge") )
            return mediumLarge;
        if ( strValue.equals("Large") )
            return large;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case smallIndex:
                return "Small";

            case mediumSmallIndex:
                return "MediumSmall";

            case mediumIndex:
                return "Medium";

            case mediumLargeIndex:
                return "MediumLarge";

            case largeIndex:
                return "Large";
            default:
                // Not reached for any of the five constants.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
