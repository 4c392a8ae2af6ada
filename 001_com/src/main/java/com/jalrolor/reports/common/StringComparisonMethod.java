package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class StringComparisonMethod
{
    public static final int _caseSensitive = 0;
    public static final int _caseInsensitive = 1;
    public static final StringComparisonMethod caseSensitive = new StringComparisonMethod('\u0000');
    public static final StringComparisonMethod caseInsensitive = new StringComparisonMethod(1);
    private final int value;

    private StringComparisonMethod(int value)
    {
        this.value = value;
    }


    public static StringComparisonMethod fromInt(int value)
    {
        StringComparisonMethod rval;
        switch (value)
        {
            case 0:
                rval = caseSensitive;
                break;

            case 1:
                rval = caseInsensitive;
                break;

            default:
                CrystalAssert.assertTrue(false);
                rval = new StringComparisonMethod(value);
        }
        return rval;
    }


    public int value()
    {
        return this.value;
    }


    public String toString()
    {
        String rval = "?";
        switch (this.value)
        {
            case 0:
                rval = "caseSensitive";
                break;

            case 1:
                rval = "caseInsensitive";
        }
        return rval;
    }
}
