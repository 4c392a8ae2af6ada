/*
 * A type-safe enumeration of five position values, 0 to 4, with an int constant and a shared
 * instance for each. fromValue maps a stored int to its shared instance, so valid values compare
 * with ==.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ReportPositionType {
    public static final int NONE = 0;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
    public static final ReportPositionType NONE_VALUE = new ReportPositionType(0);
    public static final ReportPositionType FIRST_VALUE = new ReportPositionType(1);
    public static final ReportPositionType SECOND_VALUE = new ReportPositionType(2);
    public static final ReportPositionType THIRD_VALUE = new ReportPositionType(3);
    public static final ReportPositionType FOURTH_VALUE = new ReportPositionType(4);
    private int value = 0;

    private ReportPositionType(int value) {
        this.value = value;
    }

    public static final ReportPositionType fromValue(int value) {
        switch (value) {
            case 0:
                return NONE_VALUE;
            case 1:
                return FIRST_VALUE;
            case 2:
                return SECOND_VALUE;
            case 3:
                return THIRD_VALUE;
            case 4:
                return FOURTH_VALUE;
            default:
                CrystalAssert.check(false);
                // Any other value fails the assertion and then gets a new instance that keeps the
                // raw value. For example, fromValue(9).getValue() is 9, but it is not == to any
                // constant.
                return new ReportPositionType(value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
