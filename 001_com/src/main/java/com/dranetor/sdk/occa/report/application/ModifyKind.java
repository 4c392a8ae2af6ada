/*
 * Enum-like holder of an int kind with a single instance, for value 0. fromValue maps 0 to that
 * instance and throws IndexOutOfBoundsException for every other value.
 */
package com.dranetor.sdk.occa.report.application;

class ModifyKind {
    public static final int DEFAULT = 0;
    private int value;
    public static final ModifyKind DEFAULT_KIND = new ModifyKind(0);

    private ModifyKind(int value) {
        this.value = 0;
        this.value = value;
    }

    public static final ModifyKind fromValue(int iValue) {
        switch (iValue) {
            case 0:
                return DEFAULT_KIND;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getValue() {
        return this.value;
    }
}
