/*
 * Maps the four integer recurrence codes to shared instances and back. fromValue turns a code into
 * its constant, getValue returns the stored code, and toString gives a short text name.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

public final class RecurrenceType {

    /**
     * Code of the unknown recurrence type.
     */
    public static final int UNKNOWN_CODE = -1;

    /**
     * Code of the constant recurrence type.
     */
    public static final int CONSTANT_CODE = 0;

    /**
     * Code of the recurring recurrence type.
     */
    public static final int RECURRING_CODE = 1;

    /**
     * Code of the print time recurrence type.
     */
    public static final int PRINT_TIME_CODE = 2;

    /**
     * Shared instances that fromValue returns for the known codes, so each known code yields the
     * same object every time.
     */
    public static final RecurrenceType UNKNOWN = new RecurrenceType(UNKNOWN_CODE);
    public static final RecurrenceType CONSTANT = new RecurrenceType(CONSTANT_CODE);
    public static final RecurrenceType RECURRING = new RecurrenceType(RECURRING_CODE);
    public static final RecurrenceType PRINT_TIME = new RecurrenceType(PRINT_TIME_CODE);

    private final int value;

    /**
     * Private, so outside code gets instances only from these constants or fromValue.
     */
    private RecurrenceType(int v) {
        value = v;
    }

    public static RecurrenceType fromValue(int v) {
        switch (v) {
        case UNKNOWN_CODE:
            return UNKNOWN;
        case CONSTANT_CODE:
            return CONSTANT;
        case RECURRING_CODE:
            return RECURRING;
        case PRINT_TIME_CODE:
            return PRINT_TIME;
        // An unlisted code fails the assertion. If Assert.assertTrue returns, a new instance holds
        // the code, e.g. fromValue(5).getValue() is 5.
        default:
            Assert.assertTrue(false);
            return new RecurrenceType(v);
        }
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        switch (value) {
        case UNKNOWN_CODE:
            return "?";
        case CONSTANT_CODE:
            return "constant";
        case RECURRING_CODE:
            return "recurring";
        case PRINT_TIME_CODE:
            return "printTime";
        // Codes from fromValue's default branch print as an empty string.
        default:
            return "";
        }
    }


}
