/*
 * Represents how a table or group is sorted, as a fixed set of shared instances with one per
 * integer code from 0 to 7. fromValue maps a stored code to its shared instance, isValid tests a
 * code without building an instance, and toString gives each code a camel-case name. Because
 * fromValue returns the shared constants for listed codes, those instances can be compared by
 * identity.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Specifies an nomenclature for describing how a table or group should be sorted.
 *
 */

public final class SortMethod
{

    // --- Constants, public ---

    public static final int NO_SORT = 0;
    /**
     * Codes 1 to 6 pair each key kind with an ascending and a descending direction; these numbers
     * are what getValue returns and fromValue accepts.
     */
    public static final int ALPHANUMERIC_ASCENDING = 1;
    public static final int ALPHANUMERIC_DESCENDING = 2;
    public static final int NUMERIC_ASCENDING = 3;
    public static final int NUMERIC_DESCENDING = 4;
    public static final int DATE_TIME_ASCENDING = 5;
    public static final int DATE_TIME_DESCENDING = 6;
    public static final int DIMENSION_HIERARCHY = 7;


    // --- Instances, public ---

    public static final SortMethod NO_SORT_VALUE = new SortMethod(NO_SORT);
    public static final SortMethod ALPHANUMERIC_ASCENDING_VALUE = new SortMethod(ALPHANUMERIC_ASCENDING);
    public static final SortMethod ALPHANUMERIC_DESCENDING_VALUE = new SortMethod(ALPHANUMERIC_DESCENDING);
    public static final SortMethod NUMERIC_ASCENDING_VALUE = new SortMethod(NUMERIC_ASCENDING);
    public static final SortMethod NUMERIC_DESCENDING_VALUE = new SortMethod(NUMERIC_DESCENDING);
    public static final SortMethod DATE_TIME_ASCENDING_VALUE = new SortMethod(DATE_TIME_ASCENDING);
    public static final SortMethod DATE_TIME_DESCENDING_VALUE = new SortMethod(DATE_TIME_DESCENDING);
    public static final SortMethod DIMENSION_HIERARCHY_VALUE = new SortMethod(DIMENSION_HIERARCHY);


    // --- Members ---

    private final int value;

    // --- Private Constructors ---

    private SortMethod (int value) {
        this.value = value;
    }


    // --- Methods, public ---

    public static SortMethod fromValue (int rawValue) {
        // For example, fromValue(3) returns NUMERIC_ASCENDING_VALUE, the same object on every
        // call.
        switch (rawValue) {
            case NO_SORT :              return NO_SORT_VALUE;
            case ALPHANUMERIC_ASCENDING :       return ALPHANUMERIC_ASCENDING_VALUE;
            case ALPHANUMERIC_DESCENDING :  return ALPHANUMERIC_DESCENDING_VALUE;
            case NUMERIC_ASCENDING :            return NUMERIC_ASCENDING_VALUE;
            case NUMERIC_DESCENDING :       return NUMERIC_DESCENDING_VALUE;
            case DATE_TIME_ASCENDING :      return DATE_TIME_ASCENDING_VALUE;
            case DATE_TIME_DESCENDING : return DATE_TIME_DESCENDING_VALUE;
            case DIMENSION_HIERARCHY: return DIMENSION_HIERARCHY_VALUE;
        }
        // An unlisted code trips the assertion, then still yields a new, unshared instance holding
        // that code; identity comparison with the constants fails for it, and its toString asserts
        // and returns an empty string.
        Assertions.check(false);
        return new SortMethod(rawValue);
    }

    /** Answers truth to the question: "Does this value have a legal SortMethod?" */
    public static boolean isValid(int val) {
        // Lists the same eight codes as fromValue, so any code passing here maps to a shared
        // instance there; both switches must change together when a code is added.
        switch (val) {
        case NO_SORT:
        case ALPHANUMERIC_ASCENDING:
        case ALPHANUMERIC_DESCENDING:
        case NUMERIC_ASCENDING:
        case NUMERIC_DESCENDING:
        case DATE_TIME_ASCENDING:
        case DATE_TIME_DESCENDING:
                case DIMENSION_HIERARCHY:
                        return true;
        }
            return false;
    }

    public int getValue() {
        return value;
    }

    public String toString() {
        switch (value) {
        case NO_SORT :
                return "noSort";
        case ALPHANUMERIC_ASCENDING :
                return "alphanumericAscending";
        case ALPHANUMERIC_DESCENDING :
                return "alphanumericDescending";
            case NUMERIC_ASCENDING :
                return "numericAscending";
            case NUMERIC_DESCENDING:
                return "numericDescending";
            case DATE_TIME_ASCENDING:
                return "dateTimeAscending";
            case DATE_TIME_DESCENDING:
                return "dateTimeDescending";
            case DIMENSION_HIERARCHY:
            	return "dimensionHierarchy";
        }
        // Reached only for an instance that fromValue built from an unlisted code, since every
        // constant passes a listed code.
        Assertions.checkWithMessage(false, "Unexpected SortMethod");
        return "";
    }
}
