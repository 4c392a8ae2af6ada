/*
 * Holds two reading directions as a class-based enum with codes 0 and 1, one shared instance each.
 * fromInt and isValidValue convert stored codes and check them.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class ReadingOrderType
{
    // enum values
    public static final int _leftToRightOrder = 0;
    public static final int _rightToLeftOrder = 1;

    // enums
    public static final ReadingOrderType leftToRightOrder = new ReadingOrderType(_leftToRightOrder);
    public static final ReadingOrderType rightToLeftOrder = new ReadingOrderType(_rightToLeftOrder);

    private final int value;

    private ReadingOrderType(int v)
    {
        value = v;
    }

    /**
     * 0 yields leftToRightOrder and 1 yields rightToLeftOrder; other codes assert and, if that
     * returns, get a new instance.
     */
    public static ReadingOrderType fromInt(int v)
    {
        switch (v)
        {
            case _leftToRightOrder:
                return leftToRightOrder;
            case _rightToLeftOrder:
                return rightToLeftOrder;
            default:
                // should never happen
                Assert.assertTrue(false);
                return new ReadingOrderType(v);
        }
    }

    /**
     * Range test 0 to _rightToLeftOrder, which covers exactly the two codes.
     */
    public static boolean isValidValue(int v)
    {
        return (v >= 0) && (v <= _rightToLeftOrder);
    }

    public int value()
    {
        return value;
    }

    /**
     * The printed names drop the "Order" suffix of the constants, so "rightToLeft" is printed for
     * rightToLeftOrder; unknown codes print "?".
     */
    public String toString()
    {
        switch (value)
        {
            case _leftToRightOrder:
                return "leftToRight";
            case _rightToLeftOrder:
                return "rightToLeft";
            default:
                return "?";
        }
    }
}
