/*
 * A type-safe enumeration of four sort values, 0 to 3, with an int constant and a shared instance
 * for each. fromValue returns the shared instance, so valid values compare with ==.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ReportSortType {
    public static final int NONE = 0;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final ReportSortType NONE_VALUE = new ReportSortType(0);
    public static final ReportSortType FIRST_VALUE = new ReportSortType(1);
    public static final ReportSortType SECOND_VALUE = new ReportSortType(2);
    public static final ReportSortType THIRD_VALUE = new ReportSortType(3);
    private int value = 0;

    private ReportSortType(int value) {
        this.value = value;
    }

    public static final ReportSortType fromValue(int value) {
        switch (value) {
            case 0:
                return NONE_VALUE;
            case 1:
                return FIRST_VALUE;
            case 2:
                return SECOND_VALUE;
            case 3:
                return THIRD_VALUE;
            default:
                CrystalAssert.check(false);
                // An out-of-range value fails the assertion and gets a new instance keeping the
                // raw number. For example, fromValue(5) is not == to any constant.
                return new ReportSortType(value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
