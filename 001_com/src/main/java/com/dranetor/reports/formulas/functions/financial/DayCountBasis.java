package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <b>Description:</b><br>
 * Enumeration of the day count bases.
 */
class DayCountBasis
{
    // the codes
    static final int BASIS_30_360_US = 0;
    /**
     * The codes are contiguous from 0 to 4. Validators check basis arguments against this range.
     */
    static final int BASIS_ACTUAL_ACTUAL = 1;
    static final int BASIS_ACTUAL_360 = 2;
    static final int BASIS_ACTUAL_365 = 3;
    /**
     * This is the highest code. Price validation uses it as the upper bound.
     */
    static final int BASIS_30_360_EU = 4;
    
    /**
     * There is one shared instance per code, so instances can be compared with == (as ACCRINT does
     * with ACTUAL_ACTUAL).
     */
    static final DayCountBasis US30360 = new DayCountBasis(BASIS_30_360_US);
    static final DayCountBasis ACTUAL_ACTUAL = new DayCountBasis(BASIS_ACTUAL_ACTUAL);
    static final DayCountBasis ACTUAL360 = new DayCountBasis(BASIS_ACTUAL_360);
    static final DayCountBasis ACTUAL365 = new DayCountBasis(BASIS_ACTUAL_365);
    static final DayCountBasis EUROPEAN30360 = new DayCountBasis(BASIS_30_360_EU);

    // no default constructor. use static references!
    private DayCountBasis(int code)
    {
        this.code = code;
    }

    private final int code;

    /**
     * Get the basis code.
     */
    public int getCode()
    {
        return code;
    }

    /**
     * Map the basis code to the correct DayCountBasis.
     *
     * @param code The basis code of interest.
     * @return The corresponding DayCountBasis.
     */
    public static DayCountBasis forCode(int code)
    {
        switch (code)
        {
            case BASIS_30_360_US:
                return US30360;
            case BASIS_ACTUAL_ACTUAL:
                return ACTUAL_ACTUAL;
            case BASIS_ACTUAL_360:
                return ACTUAL360;
            case BASIS_ACTUAL_365:
                return ACTUAL365;
            case BASIS_30_360_EU:
                return EUROPEAN30360;
        }
        // An unknown code trips the assertion. Execution can still continue, but the new instance
        // returned is not == to any shared constant.
        CrystalAssert.ASSERT(false);
        return new DayCountBasis(code);
    }

}
