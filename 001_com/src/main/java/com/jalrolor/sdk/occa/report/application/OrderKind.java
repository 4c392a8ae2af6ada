/*
 * Maps the integers 0 to 3 onto four shared instances. Kinds can then be compared by reference,
 * and getValue turns each one back into its int.
 */
package com.jalrolor.sdk.occa.report.application;

/**
 * Enumerated kind with the values 0 to 3.
 */
final class OrderKind
{

    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;

    public static final OrderKind ITEM_0 = new OrderKind(VALUE_0);
    public static final OrderKind ITEM_1 = new OrderKind(VALUE_1);
    public static final OrderKind ITEM_2 = new OrderKind(VALUE_2);
    public static final OrderKind ITEM_3 = new OrderKind(VALUE_3);


    private int value = 0;


    /**
     * The constructor is private, so the four ITEM constants are the only instances, and fromValue
     * always returns one of them.
     */
    private OrderKind(int value)
    {
        this.value = value;
    }


    public static OrderKind fromValue(int value)
    {
        switch (value)
        {
            case VALUE_0:

                return ITEM_0;
            case VALUE_1:

                return ITEM_1;
            case VALUE_2:

                return ITEM_2;
            case VALUE_3:

                return ITEM_3;
            // Any value outside 0..3, for example 4 or -1, throws IndexOutOfBoundsException rather
            // than returning null.
            default:

                throw new IndexOutOfBoundsException();
        }
    }


    public int getValue()
    {
        return this.value;
    }

}
