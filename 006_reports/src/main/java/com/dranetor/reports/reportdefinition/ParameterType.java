/*
 * Defines a closed set of four parameter kinds, each with an int constant and a shared instance.
 * fromValue maps an int to its shared instance, isValid checks an int before conversion, and
 * toString gives each kind a fixed name.
 */
package com.dranetor.reports.reportdefinition;

public final class ParameterType
{
    private final int value;
    public static final int REPORT_PARAM = 0;
    public static final int QUERY_PARAM_OBSOLETE = 1;
    public static final int DB_TABLE_PARAM = 2;
    public static final int DB_CONNECTION_PARAM = 3;
    public static final ParameterType REPORT_PARAM_INSTANCE = new ParameterType(0);
    public static final ParameterType QUERY_PARAM_INSTANCE = new ParameterType(1);
    public static final ParameterType DB_TABLE_PARAM_INSTANCE = new ParameterType(2);
    public static final ParameterType DB_CONNECTION_PARAM_INSTANCE = new ParameterType(3);

    private ParameterType(int value) {
        this.value = value;
    }

    /**
     * An unknown value triggers an assertion and then yields a new, unshared instance. Such an
     * instance never matches the constants by identity, and its toString asserts again.
     */
    public static ParameterType fromValue(int value) {
        switch(value) {
        case 0:
            return REPORT_PARAM_INSTANCE;
        case 1:
            return QUERY_PARAM_INSTANCE;
        case 2:
            return DB_TABLE_PARAM_INSTANCE;
        case 3:
            return DB_CONNECTION_PARAM_INSTANCE;
        default:
            com.dranetor.reports.common.diagnostics.Assertions.check(false);
            return new ParameterType(value);
        }
    }

    /**
     * Accepts only 0 to 3, the same cases that fromValue maps to shared instances; checking here
     * first avoids the assertion in fromValue.
     */
    public static boolean isValid(int value) {
        switch(value) {
        case 0:
        case 1:
        case 2:
        case 3:
            return true;
        default:
            return false;
        }
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Reaches the default branch only for instances built by fromValue from an unknown value; it
     * asserts and returns an empty name.
     */
    public String toString() {
        switch(this.value) {
        case 0:
            return "reportParam";
        case 1:
            return "queryParam_obsolete";
        case 2:
            return "dbTableParam";
        case 3:
            return "dbConnectionParam";
        default:
            com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "Invalid ParameterType");
            return "";
        }
    }
}
