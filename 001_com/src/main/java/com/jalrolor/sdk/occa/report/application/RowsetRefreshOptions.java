/*
 * Type-safe enum with one constant, clearParameterCurrentValues, whose int code is 1; from_int
 * maps 1 back to that shared instance and throws IndexOutOfBoundsException for any other code.
 */
package com.jalrolor.sdk.occa.report.application;

public final class RowsetRefreshOptions {
    public static final RowsetRefreshOptions clearParameterCurrentValues = new RowsetRefreshOptions(1);
    public static final int _clearParameterCurrentValues = 1;

    private int value = 1;

    private RowsetRefreshOptions(int value) {
        this.value = value;
    }

    public static final RowsetRefreshOptions from_int(int enumToConvert) {
        switch (enumToConvert) {
            case 1:
                return clearParameterCurrentValues;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int value() {
        return this.value;
    }
}
