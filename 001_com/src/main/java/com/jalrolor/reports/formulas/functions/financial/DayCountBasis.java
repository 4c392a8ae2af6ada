/*
 * Typed constants for the five day-count conventions, keyed by the integers 0 to 4 that a basis
 * argument carries. fromValue maps an integer back to its shared constant, so callers can compare
 * bases by identity.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class DayCountBasis {
    static final int BASIS_US_30_360 = 0;
    static final int BASIS_ACTUAL_ACTUAL = 1;
    static final int BASIS_ACTUAL_360 = 2;
    static final int BASIS_ACTUAL_365 = 3;
    static final int BASIS_EUROPEAN_30_360 = 4;
    static final DayCountBasis US_30_360 = new DayCountBasis(0);
    static final DayCountBasis ACTUAL_ACTUAL = new DayCountBasis(1);
    static final DayCountBasis ACTUAL_360 = new DayCountBasis(2);
    static final DayCountBasis ACTUAL_365 = new DayCountBasis(3);
    static final DayCountBasis EUROPEAN_30_360 = new DayCountBasis(4);
    private final int value;

    private DayCountBasis(int val) {
        this.value = val;
    }

    public int getValue() {
        return this.value;
    }

    public static DayCountBasis fromValue(int val) {
        switch (val) {
            case 0: {
                return US_30_360;
            }
            case 1: {
                return ACTUAL_ACTUAL;
            }
            case 2: {
                return ACTUAL_360;
            }
            case 3: {
                return ACTUAL_365;
            }
            case 4: {
                return EUROPEAN_30_360;
            }
        }
        // Any other value fails the assertion and, if execution goes on, returns a new instance
        // that is identical to none of the constants.
        CrystalAssert.assertTrue(false);
        return new DayCountBasis(val);
    }
}
