package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * An enumeration of the sorting method to be applied to a given field when
 * grouping records.
 * <p>
 * <ul>
 * <li>{@link #NO_SORT noSort}: Don't sort records for this field</li>
 * <li>{@link #ASCENDING ascending}: sort records in ascending order</li>
 * <li>{@link #DESCENDING descending}: sort records in descending order</li>
 * </ul>
 */
public final class SortMethod
{
    /** Don't sort records */
    public static final int noSort = 0;

    /** Sort records in ascending order */
    public static final int ascending = 1;

    /** Sort records in descending order */
    public static final int descending = 2;

    /** Don't sort records */
    public static final SortMethod NO_SORT = new SortMethod(noSort);

    /** Sort records in ascending order */
    public static final SortMethod ASCENDING = new SortMethod(ascending);

    /** Sort records in descending order */
    public static final SortMethod DESCENDING = new SortMethod(descending);

    // The further codes and instances the 006 callers use (moved from the 006 copy of this class,
    // which knows eight sort methods: codes 0 to 2 are the three above).
    public static final int NUMERIC_ASCENDING = 3;
    public static final int NUMERIC_DESCENDING = 4;
    public static final int DATE_TIME_ASCENDING = 5;
    public static final int DATE_TIME_DESCENDING = 6;
    public static final int DIMENSION_HIERARCHY = 7;

    public static final SortMethod NUMERIC_ASCENDING_VALUE = new SortMethod(NUMERIC_ASCENDING);
    public static final SortMethod NUMERIC_DESCENDING_VALUE = new SortMethod(NUMERIC_DESCENDING);
    public static final SortMethod DATE_TIME_ASCENDING_VALUE = new SortMethod(DATE_TIME_ASCENDING);
    public static final SortMethod DATE_TIME_DESCENDING_VALUE = new SortMethod(DATE_TIME_DESCENDING);
    public static final SortMethod DIMENSION_HIERARCHY_VALUE = new SortMethod(DIMENSION_HIERARCHY);

    /**
     * 0, 1 or 2 for the shared constants. Other values are possible only through fromInt with
     * assertions disabled.
     */
    private final int  value;

    /**
     * Private constructor to prevent instantiation.
     * @param value the int value represented by this object
     */
    private SortMethod(int value)
    {
        this.value = value;
    }

    /**
     * The <code>fromInt</code> method is responsible for converting from an int
     * to an instance of a <code>SortMethod</code>.
     *
     * <p>An unknown value fails an assertion and otherwise yields a new
     * <code>SortMethod</code> wrapping that value.
     * @param value the value used to construct the enumeration values
     * @return <code>SortMethod</code>.
     * @see #isValid(int)
     */
    public static SortMethod fromInt(int value)
    {
        switch (value)
        {
            case noSort:
                return NO_SORT;
            case ascending:
                return ASCENDING;
            case descending:
                return DESCENDING;
            default:
                // With assertions off, an unknown value gets a fresh instance. It is not identical
                // to any constant, and its toString returns "".
                assert false : "An unknown type was found";
                return new SortMethod(value);
        }
    }

    public static SortMethod fromValue (int rawValue) {
        // Known codes map to the shared instances, so == works; there is no equals override.
        switch (rawValue) {
            case noSort :              return NO_SORT;
            case ascending :       return ASCENDING;
            case descending :  return DESCENDING;
            case NUMERIC_ASCENDING :            return NUMERIC_ASCENDING_VALUE;
            case NUMERIC_DESCENDING :       return NUMERIC_DESCENDING_VALUE;
            case DATE_TIME_ASCENDING :      return DATE_TIME_ASCENDING_VALUE;
            case DATE_TIME_DESCENDING : return DATE_TIME_DESCENDING_VALUE;
            case DIMENSION_HIERARCHY: return DIMENSION_HIERARCHY_VALUE;
        }
        // An unknown code fails the assertion, then yields a fresh instance equal to none of the
        // constants.
        Assertions.check(false);
        return new SortMethod(rawValue);
    }

    /**
     * Verify that the given <code>int</code> can be converted to a
     * <code>SortMethod</code> object.
     * @param value
     * @return <code>true</code> if the given <code>int</code> can be converted
     * to a <code>SortMethod</code> object.
     * @see #fromInt(int)
     */
    public static boolean isValid(int value)
    {
        // Accepts exactly the values fromInt maps to shared constants.
        switch (value)
        {
            case descending:
            case ascending:
            case noSort:
                return true;
        }
        return false;
    }

    /**
     * Get the int value used to implement this enumeration.
     * @return the enumerations int value.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Obtain a String representation of this object.
     * @return String representation of this object.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        switch (value)
        {
            case noSort:
                return "noSort";
            case ascending:
                return "ascending";
            case descending:
                return "descending";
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
            default:
                assert false : "Unexpected SortMethod";
                return "";
        }
    }
}
