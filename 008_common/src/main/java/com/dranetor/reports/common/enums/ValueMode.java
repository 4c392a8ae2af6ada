/*
 * Wraps the codes 0, 1 and 2 in three shared ValueMode instances named zero, one and newMode;
 * fromCode looks an instance up by code and getValue reads the code back.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class ValueMode
{
    public static final int zeroCode = 0;
    public static final int oneCode = 1;
    public static final int twoCode = 2;

    public static final ValueMode zero = new ValueMode(zeroCode);
    public static final ValueMode one = new ValueMode(oneCode);
    public static final ValueMode newMode = new ValueMode(twoCode);

    private int value = zeroCode;

    private ValueMode(int v)
    {
        value = v;
    }

    /**
     * Any code other than 0, 1 or 2 reaches the assertion. If execution continues, it returns a
     * new instance holding that code that is not one of the shared ones.
     */
    public static final ValueMode fromCode(int v)
    {
        switch (v)
        {
            case zeroCode:
                return zero;
          
            case oneCode:
                return one;
            case twoCode:
                return newMode;
        }
        Assert.assertTrue(false); 
        return new ValueMode(v);
    }

    public int getValue()
    {
        return value;
    }
    
}
