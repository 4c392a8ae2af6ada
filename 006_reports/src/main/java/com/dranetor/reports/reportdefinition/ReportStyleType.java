/*
 * A type-safe enumeration of three style values, 0 to 2. Unlike the sibling types, the int
 * constants here carry the _VALUE suffix and the shared instances have the plain names. fromValue
 * returns the shared instance for a valid int.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ReportStyleType {
    public static final int NONE_VALUE = 0;
    public static final int FIRST_VALUE = 1;
    public static final int SECOND_VALUE = 2;
    public static final ReportStyleType NONE = new ReportStyleType(0);
    public static final ReportStyleType FIRST = new ReportStyleType(1);
    public static final ReportStyleType SECOND = new ReportStyleType(2);
    private int value = 0;

    private ReportStyleType(int value) {
        this.value = value;
    }

    public static final ReportStyleType fromValue(int value) {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return FIRST;
            case 2:
                return SECOND;
            default:
                // Any other value fails the assertion and gets a new instance keeping the raw
                // value. For example, fromValue(3).getValue() is 3, but it is not == to any
                // constant.
                CrystalAssert.check(false);
                return new ReportStyleType(value);
        }
    }

    public int getValue() {
        return this.value;
    }
}
