/*
 * Defines eight comparison operations as a closed set of shared instances, each wrapping an int
 * code from 0 to 7. Callers turn a stored code into an instance with fromValue, can check a code
 * first with isValid, and read back the code with getValue or a readable name with toString. The
 * class is package-private and final with a private constructor, so apart from fromValue's
 * fallback only the eight constants are created.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * comparison operations
 */
final class ComparisonType
{
    /**
     * Codes run without gaps from 0 to 7, and the switch statements in toString, isValid and
     * fromValue each list all eight, so adding a code means updating all three.
     */
    public static final int EQUAL_TO_VALUE = 0;
    public static final int NOT_EQUAL_TO_VALUE = 1;
    public static final int LESS_THAN_VALUE = 2;
    public static final int LESS_THAN_OR_EQUAL_TO_VALUE = 3;
    public static final int GREATER_THAN_VALUE = 4;
    public static final int GREATER_THAN_OR_EQUAL_TO_VALUE = 5;
    public static final int BETWEEN_VALUE = 6;
    public static final int NOT_BETWEEN_VALUE = 7;

    /**
     * Shared instances that fromValue hands back for valid codes, so two instances obtained for
     * the same valid code are the same object and can be compared with ==.
     */
    public static final ComparisonType EQUAL_TO = new ComparisonType(EQUAL_TO_VALUE);
    public static final ComparisonType NOT_EQUAL_TO = new ComparisonType(NOT_EQUAL_TO_VALUE);
    public static final ComparisonType LESS_THAN = new ComparisonType(LESS_THAN_VALUE);
    public static final ComparisonType LESS_THAN_OR_EQUAL_TO = new ComparisonType(LESS_THAN_OR_EQUAL_TO_VALUE);
    public static final ComparisonType GREATER_THAN = new ComparisonType(GREATER_THAN_VALUE);
    public static final ComparisonType GREATER_THAN_OR_EQUAL_TO = new ComparisonType(GREATER_THAN_OR_EQUAL_TO_VALUE);
    public static final ComparisonType BETWEEN = new ComparisonType(BETWEEN_VALUE);
    public static final ComparisonType NOT_BETWEEN = new ComparisonType(NOT_BETWEEN_VALUE);

    private final int value;

    /**
     * Constructor
     */
    private ComparisonType(int value)
    {
        this.value = value;
    }

    /**
     * Retrieves a string representation of the object's value.
     *
     * @return value as a string to be human readable
     */
    public String toString()
    {
        // Maps each code to a camel-case name; for example LESS_THAN_OR_EQUAL_TO with code 3 gives
        // "lessThanOrEqualTo". An unknown code falls to the default branch, which calls the
        // assertion and returns an empty string.
        switch (value)
        {
            case EQUAL_TO_VALUE:                   return "equalTo";
            case NOT_EQUAL_TO_VALUE:               return "notEqualTo";
            case LESS_THAN_VALUE:                  return "lessThan";
            case LESS_THAN_OR_EQUAL_TO_VALUE:      return "lessThanOrEqualTo";
            case GREATER_THAN_VALUE:               return "greaterThan";
            case GREATER_THAN_OR_EQUAL_TO_VALUE:   return "greaterThanOrEqualTo";
            case BETWEEN_VALUE:                    return "between";
            case NOT_BETWEEN_VALUE:                return "notBetween";

            default:
                CrystalAssert.assertTrue(false, "Unexpected HighlightingRangeCondition");
                return "";
        }
    }

    /**
     * Returns true for exactly the eight codes 0 to 7; for example 6 is valid while 8 or -1 are
     * not. It takes a raw int, so callers can screen stored data before calling fromValue.
     */
    public static boolean isValid(int value)
    {
        switch (value)
        {
           case EQUAL_TO_VALUE:
           case NOT_EQUAL_TO_VALUE:
           case LESS_THAN_VALUE:
           case LESS_THAN_OR_EQUAL_TO_VALUE:
           case GREATER_THAN_VALUE:
           case GREATER_THAN_OR_EQUAL_TO_VALUE:
           case BETWEEN_VALUE:
           case NOT_BETWEEN_VALUE:
                return true;
            default:
                return false;

        }
    }

    /**
     *
     * @return  Singleton for the type specified
     */
    public static ComparisonType fromValue(int intValue)
    {
        switch (intValue)
        {
            case EQUAL_TO_VALUE:                   return EQUAL_TO;
            case NOT_EQUAL_TO_VALUE:               return NOT_EQUAL_TO;
            case LESS_THAN_VALUE:                  return LESS_THAN;
            case LESS_THAN_OR_EQUAL_TO_VALUE:      return LESS_THAN_OR_EQUAL_TO;
            case GREATER_THAN_VALUE:               return GREATER_THAN;
            case GREATER_THAN_OR_EQUAL_TO_VALUE:   return GREATER_THAN_OR_EQUAL_TO;
            case BETWEEN_VALUE:                    return BETWEEN;
            case NOT_BETWEEN_VALUE:                return NOT_BETWEEN;

            default:
                // Reached only for a code outside 0 to 7: after the assertion call a new instance
                // holding the raw code is returned, which is not identical to any constant and
                // whose toString takes the default branch.
                CrystalAssert.assertTrue(false);
                return new ComparisonType(intValue);
        }
    }
    /**
     * Retrieves the integer representation of the object's value.
     *
     * @return internal value
     */
    public int getValue()
    {
        return this.value;
    }
}
