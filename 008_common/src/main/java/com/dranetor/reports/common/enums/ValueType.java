/*
 * Wraps the codes 0 to 4 in five shared ValueType instances, with code 4 held by elseMode;
 * fromCode maps a code to its instance and getValue returns the code.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class ValueType
{
    public static final int zeroCode = 0;
    public static final int oneCode = 1;
    public static final int twoCode = 2;
    public static final int threeCode = 3;
    public static final int fourCode = 4;

    public static final ValueType zero = new ValueType(zeroCode);
    
    public static final ValueType one = new ValueType(oneCode);
    public static final ValueType two = new ValueType(twoCode);
    public static final ValueType three = new ValueType(threeCode);
    public static final ValueType elseMode = new ValueType(fourCode);
 
    /**
     * The constructor always replaces this default of fourCode.
     */
    private int value = fourCode;

    private ValueType(int v)
    {
        value = v;
    }

    /**
     * For example, fromCode(4) returns elseMode. Codes outside 0 to 4 reach the assertion and, if
     * execution continues, get a new instance that is not the same object as any shared one.
     */
    public static final ValueType fromCode(int v)
    {
        switch (v)
        {
            case zeroCode :
                return zero;
            case oneCode :
                return one;
            case twoCode :
                return two;
            case threeCode :
                return three;
            case fourCode :
                return elseMode;
        }
        Assert.assertTrue(false);
        return new ValueType(v);
    }

    public int getValue()
    {
        return value;
    }
}
