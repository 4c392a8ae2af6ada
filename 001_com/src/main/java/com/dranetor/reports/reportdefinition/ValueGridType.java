/*
 * Provides the three shared value grid kinds (detail, group and crosstab) keyed by the codes 0, 1
 * and 2. The of method turns a stored code back into its shared instance, and toString gives a
 * fixed name for each kind.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Simple class to represent the 3 types of value grid.
 */
public final class ValueGridType
{
    public static final int DETAIL_CODE = 0;
    public static final int GROUP_CODE = 1;
    public static final int CROSS_TAB_CODE = 2;

    public static final ValueGridType DETAIL = new ValueGridType(DETAIL_CODE);
    public static final ValueGridType GROUP = new ValueGridType(GROUP_CODE);
    public static final ValueGridType CROSS_TAB = new ValueGridType(CROSS_TAB_CODE);

    private int code = DETAIL_CODE;

    private ValueGridType(int in_code)
    {
        this.code = in_code;
    }

    /**
     * An unknown code fails the assertion and, when that call returns, comes back as a new
     * instance that holds that code.
     */
    public static final ValueGridType of(int in_code)
    {
        switch(in_code)
        {
            case ValueGridType.DETAIL_CODE:
                return DETAIL;
            case ValueGridType.GROUP_CODE:
                return GROUP;
            case ValueGridType.CROSS_TAB_CODE:
                return CROSS_TAB;
            default:
                CrystalAssert.ASSERT(false);
                return new ValueGridType(in_code);
        }
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String toString()
    {
        // Any code outside the three known ones, such as an instance from of(5), prints as "?".
        String retVal = "?";
        switch (code)
        {
            case DETAIL_CODE:
                retVal = "detail";
                break;
            case GROUP_CODE:
                retVal = "group";
                break;
            case CROSS_TAB_CODE:
                retVal = "crossTab";
                break;
        }
        return retVal;
    }
}
