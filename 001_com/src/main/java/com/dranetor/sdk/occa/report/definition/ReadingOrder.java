/*
 * Two-valued text direction: leftToRight has code 0 and name "LeftToRight", and rightToLeft has
 * code 1 and name "RightToLeft". With the constructor private, these are the only instances, so
 * the factories return them for identity comparison. Any other code or name throws
 * IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.definition;

public final class ReadingOrder
{

    private int orderValue;
    public static final int _leftToRight = 0;
    public static final int _rightToLeft = 1;
    public static final ReadingOrder leftToRight = new ReadingOrder(0);
    public static final ReadingOrder rightToLeft = new ReadingOrder(1);

    private ReadingOrder(int i)
    {
        // The starting 1 is replaced at once by the argument.
        orderValue = 1;
        orderValue = i;
    }

    public static final ReadingOrder from_int(int i)
    {
        switch(i)
        {
        case 0:
            return leftToRight;

        case 1:
            return rightToLeft;
        }
        throw new IndexOutOfBoundsException();
    }

    public static final ReadingOrder from_string(String s)
    {
        if(s.equals("LeftToRight"))
            return leftToRight;
        if(s.equals("RightToLeft"))
            return rightToLeft;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(orderValue)
        {
        case 0:
            return "LeftToRight";

        case 1:
            return "RightToLeft";
        }
        return null;
    }

    public int value()
    {
        return orderValue;
    }
}
