/*
 * Defines five shared orientation values for a value grid, each wrapping an integer code from 0 to
 * 4. The of method maps a stored code back to its shared instance. Because equals is not
 * overridden, comparing orientations depends on callers getting these same instances.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Simple class to represent the orientation of a value grid.
 */
public final class ValueGridOrientation
{
    public static final int ORIENTATION_CODE_0 = 0;
    public static final int ORIENTATION_CODE_1 = 1;
    public static final int ORIENTATION_CODE_2 = 2;
    public static final int ORIENTATION_CODE_3 = 3;
    public static final int ORIENTATION_CODE_4 = 4;

    public static final ValueGridOrientation ORIENTATION_0 = new ValueGridOrientation
                    (ORIENTATION_CODE_0);
    public static final ValueGridOrientation ORIENTATION_1 = new ValueGridOrientation
                    (ORIENTATION_CODE_1);
    public static final ValueGridOrientation ORIENTATION_2 = new ValueGridOrientation
                    (ORIENTATION_CODE_2);
    public static final ValueGridOrientation ORIENTATION_3 = new ValueGridOrientation
                    (ORIENTATION_CODE_3);
    public static final ValueGridOrientation ORIENTATION_4 = new ValueGridOrientation
                    (ORIENTATION_CODE_4);

    /**
     * The constructor always overwrites this initial value.
     */
    private int code = ORIENTATION_CODE_0;

    private ValueGridOrientation(int in_code)
    {
        this.code = in_code;
    }

    /**
     * Example: of(3) returns ORIENTATION_3 itself. An unknown code such as 9 fails the assertion.
     * When that call returns, the result is a new instance with code 9 that is not identical to
     * any of the constants.
     */
    public static final ValueGridOrientation of(int in_code)
    {
        switch(in_code)
        {
            case ValueGridOrientation.ORIENTATION_CODE_0:
                return ORIENTATION_0;
            case ValueGridOrientation.ORIENTATION_CODE_1:
                return ORIENTATION_1;
            case ValueGridOrientation.ORIENTATION_CODE_2:
                return ORIENTATION_2;
            case ValueGridOrientation.ORIENTATION_CODE_3:
                return ORIENTATION_3;
            case ValueGridOrientation.ORIENTATION_CODE_4:
                return ORIENTATION_4;
            default:
                CrystalAssert.ASSERT(false);
                return new ValueGridOrientation(in_code);
        }
    }

    public int getCode()
    {
        return code;
    }
}
