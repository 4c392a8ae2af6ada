/*
 * Maps integer evaluation codes to four shared constant instances, for unknown, constant,
 * recurring and print-time, which fromCode hands back so callers can compare by identity. Codes
 * outside -1 to 2 reach CrystalAssert.assertTrue(false) and, if that returns, get a fresh instance
 * that toString renders as an empty string.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * EvaluationType is a value class; known codes map to shared constant instances.
 */
public final class EvaluationType {

    public static final int UNKNOWN_CODE = -1;
    public static final int CONSTANT_CODE = 0;
    public static final int RECURRING_CODE = 1;
    public static final int PRINT_TIME_CODE = 2;

    public static final EvaluationType UNKNOWN = new EvaluationType(UNKNOWN_CODE);
    public static final EvaluationType CONSTANT = new EvaluationType(CONSTANT_CODE);
    public static final EvaluationType RECURRING = new EvaluationType(RECURRING_CODE);
    public static final EvaluationType PRINT_TIME = new EvaluationType(PRINT_TIME_CODE);
    
    private final int code;
    
    private EvaluationType(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(2) returns PRINT_TIME itself, so fromCode(2) == PRINT_TIME holds,
     * while fromCode(7) returns a new object equal to no constant.
     */
    public static EvaluationType fromCode(int code) {
        switch (code) {
        case UNKNOWN_CODE:
            return UNKNOWN;
        case CONSTANT_CODE:
            return CONSTANT;
        case RECURRING_CODE:
            return RECURRING;
        case PRINT_TIME_CODE:
            return PRINT_TIME;
        }
        CrystalAssert.assertTrue(false);
        return new EvaluationType(code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        switch (code) {
        case UNKNOWN_CODE:
            return "?";
        case CONSTANT_CODE:
            return "constant";
        case RECURRING_CODE:
            return "recurring";
        case PRINT_TIME_CODE:
            return "printTime";
        // Only instances built by the fromCode fallback carry such a code.
        default:
            return "";
        }
    }
}
