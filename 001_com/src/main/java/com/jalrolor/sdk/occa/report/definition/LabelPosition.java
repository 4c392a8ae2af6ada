/*
 * Fixes the label placements to six shared instances, each paired with an integer code and a name:
 * custom (-1), upperRight (0), bottomCenter (1), topCenter (2), right (3) and left (4). fromInt
 * and fromString look up the instance for a code or name, and value and toString give them back.
 * The two lookups and the two getters must stay in step when a placement is added.
 */
package com.jalrolor.sdk.occa.report.definition;

/**
 * LabelPosition enum
 */

final class LabelPosition
{


    /**
     * Custom sits at -1, below the consecutive codes 0 to 4 used by the fixed placements.
     */
    public static final int customIndex = -1;

    public static final int upperRightIndex = 0;

    public static final int bottomCenterIndex = 1;

    public static final int topCenterIndex = 2;

    public static final int rightIndex = 3;

    public static final int leftIndex = 4;


    public static final LabelPosition custom = new LabelPosition(customIndex);

    public static final LabelPosition upperRight = new LabelPosition(upperRightIndex);

    public static final LabelPosition bottomCenter = new LabelPosition(bottomCenterIndex);

    public static final LabelPosition topCenter = new LabelPosition(topCenterIndex);

    public static final LabelPosition right = new LabelPosition(rightIndex);

    public static final LabelPosition left = new LabelPosition(leftIndex);

    /**
     * The private constructor always overwrites this initializer, and no other code assigns this
     * field.
     */
    private int value = upperRightIndex;


    private LabelPosition( int rhs )
    {
        value = rhs;
    }


    public static final LabelPosition fromInt(int value)
    {
        switch (value)
        {
            case customIndex:
                return custom;
            case upperRightIndex:
                return upperRight;
            case bottomCenterIndex:
                return bottomCenter;
            case topCenterIndex:
                return topCenter;
            case rightIndex:
                return right;
            case leftIndex:
                return left;
            default:
                // Any code outside -1 to 4 throws, for instance fromInt(5).
                throw new IndexOutOfBoundsException();
        }
    }


    public static final LabelPosition fromString(String strValue)
    {
        // Matching is exact and case-sensitive, so "right" is rejected, and a null argument throws
        // NullPointerException from equals.
        if ( strValue.equals("Custom") )
            return custom;
        if ( strValue.equals("UpperRight") )
            return upperRight;
        if ( strValue.equals("BottomCenter") )
            return bottomCenter;
        if ( strValue.equals("TopCenter") )
            return topCenter;
        if ( strValue.equals("Right") )
            return right;
        if ( strValue.equals("Left") )
            return left;
        throw new IllegalArgumentException();
    }


    /** gets a readable version of this enum's value */
    public String toString()
    {
        switch (value)
        {
            case customIndex:
                return "Custom";

            case upperRightIndex:
                return "UpperRight";

            case bottomCenterIndex:
                return "BottomCenter";

            case topCenterIndex:
                return "TopCenter";

            case rightIndex:
                return "Right";

            case leftIndex:
                return "Left";
            default:
                // Never reached for the six constants, which are the only instances the private
                // constructor lets exist.
                return null;
        }
    }


    /** returns the integer value of this enum type */
    public int value()    
    {
        return value;
    }


}
