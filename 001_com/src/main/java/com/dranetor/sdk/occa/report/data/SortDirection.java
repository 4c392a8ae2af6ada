/*
 * Fixed set of sort directions in the type-safe enum style. Each direction is a single shared
 * instance holding an int code, so instances can be compared with ==. from_int and from_string map
 * codes and names to these instances, toString gives the name back and value gives the code.
 */
package com.dranetor.sdk.occa.report.data;

/**
 * Defines the order in which Records will be sorted within a Group.
 *
 */
public final class SortDirection
{
    /**
     * The codes are not contiguous: 3 is unused, so from_int rejects it.
     */
    public static final int _noSort             = 2;
    public static final int _ascendingOrder     = 0;
    public static final int _descendingOrder    = 1;
    public static final int _topNOrder          = 4;
    public static final int _bottomNOrder       = 5;
    public static final int _topNPercentage     = 6;
    public static final int _bottomNPercentage  = 7;

    public static final SortDirection noSort            = new SortDirection(_noSort);
    public static final SortDirection ascendingOrder    = new SortDirection(_ascendingOrder);
    public static final SortDirection descendingOrder   = new SortDirection(_descendingOrder);
    public static final SortDirection topNOrder         = new SortDirection(_topNOrder);
    public static final SortDirection bottomNOrder      = new SortDirection(_bottomNOrder);
    public static final SortDirection topNPercentage    = new SortDirection(_topNPercentage);
    public static final SortDirection bottomNPercentage = new SortDirection(_bottomNPercentage);

    private int value = 0;

    /**
     * Private, so the seven constants below are the only instances.
     */
    private SortDirection(int value)
    {
        this.value = value;
    }
    /**
     * Maps a stored code to its constant, for example 4 to topNOrder. Any other code, such as 3 or
     * -1, throws IndexOutOfBoundsException.
     */
    public static final SortDirection from_int(int num)
    {
        switch (num)
        {
            case _noSort:
                return SortDirection.noSort;
            case _ascendingOrder:
                return SortDirection.ascendingOrder;
            case _descendingOrder:
                return SortDirection.descendingOrder;
            case _topNOrder:
                return SortDirection.topNOrder;
            case _bottomNOrder:
                return SortDirection.bottomNOrder;
            case _topNPercentage:
                return SortDirection.topNPercentage;
            case _bottomNPercentage:
                return SortDirection.bottomNPercentage;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * Reverse of toString, with case-sensitive names: "TopNPercentage" gives topNPercentage, while
     * "topnpercentage" throws IndexOutOfBoundsException. A null name throws NullPointerException
     * from equals.
     */
    public static final SortDirection from_string(String enumName)
    {
        if (enumName.equals("NoSort"))
        {
            return noSort;
        }
        else if (enumName.equals("AscendingOrder"))
        {
            return ascendingOrder;
        }
        else if (enumName.equals("DescendingOrder"))
        {
            return descendingOrder;
        }
        else if (enumName.equals("TopNOrder"))
        {
            return topNOrder;
        }
        else if (enumName.equals("BottomNOrder"))
        {
            return bottomNOrder;
        }
        else if (enumName.equals("TopNPercentage"))
        {
            return topNPercentage;
        }
        else if (enumName.equals("BottomNPercentage"))
        {
            return bottomNPercentage;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Gives the same names that from_string accepts, so a direction survives a round trip through
     * its name.
     */
    public final String toString()
    {
        switch (value)
        {
            case _noSort:
                return "NoSort";
            case _ascendingOrder:
                return "AscendingOrder";
            case _descendingOrder:
                return "DescendingOrder";
            case _topNOrder:
                return "TopNOrder";
            case _bottomNOrder:
                return "BottomNOrder";
            case _topNPercentage:
                return "TopNPercentage";
            case _bottomNPercentage:
                return "BottomNPercentage";
        }
        return null;
    }
    /**
     * The int code, for example 1 for descendingOrder, which from_int turns back into the same
     * instance.
     */
    public final int value()
    {
        return value;
    }
}
