/*
 * Maps the integer orientation codes to one shared instance each, so orientations can be compared
 * with ==, as the class does not override equals. fromValue turns a stored code back into its
 * instance, and value or getValue give the code back.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The orientation of a value grid: which of a cross-tab's sides (columns, rows, or both in one
 * order) the grid's values run along. Codes 0 to 4 map to the shared instances below.
 */
public final class ValueGridOrientation
{
    public static final int COLUMNS_CODE = 0;
    public static final int ROWS_CODE = 1;
    public static final int ROWS_THEN_COLUMNS_CODE = 2;
    public static final int COLUMNS_THEN_ROWS_CODE = 3;
    public static final int MIXED_CODE = 4;

    public static final ValueGridOrientation columns = new ValueGridOrientation(COLUMNS_CODE);
    public static final ValueGridOrientation rows = new ValueGridOrientation(ROWS_CODE);
    public static final ValueGridOrientation rowsThenColumns = new ValueGridOrientation(ROWS_THEN_COLUMNS_CODE);
    public static final ValueGridOrientation columnsThenRows = new ValueGridOrientation(COLUMNS_THEN_ROWS_CODE);
    public static final ValueGridOrientation MIXED = new ValueGridOrientation(MIXED_CODE);

    /**
     * The same object as columns, so it compares equal to columns with ==.
     */
    public static final ValueGridOrientation defaultOrientation = columns;

    private final int value;

    private ValueGridOrientation(int value)
    {
        this.value = value;
    }

    public static ValueGridOrientation fromValue(int value)
    {
        switch (value)
        {
            case COLUMNS_CODE:
                return columns;
            case ROWS_CODE:
                return rows;
            case ROWS_THEN_COLUMNS_CODE:
                return rowsThenColumns;
            case COLUMNS_THEN_ROWS_CODE:
                return columnsThenRows;
            case MIXED_CODE:
                return MIXED;
            // An unknown code, such as 7, fails the assertion; if the call then goes on, it
            // returns a fresh instance that keeps 7 but is identical to no constant.
            default:
                CrystalAssert.assertTrue(false);
                return new ValueGridOrientation(value);
        }
    }

    /**
     * Both accessors return the same code; for codes 0 to 4, fromValue maps it back to this same
     * instance.
     */
    public int value()
    {
        return value;
    }

    public int getValue()
    {
        return value;
    }
}
