/*
 * Enumerates three year formats, short, long and none, with codes 0 to 2, as shared instances.
 * fromValue converts a code and throws on others, and isValid tests the same codes without
 * throwing. toString gives the camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class YearFormat
{
    public static final int SHORT_YEAR_VALUE = 0;
    public static final int LONG_YEAR_VALUE = 1;
    public static final int NO_YEAR_VALUE = 2;

    public static final YearFormat SHORT_YEAR = new YearFormat(SHORT_YEAR_VALUE);
    public static final YearFormat LONG_YEAR = new YearFormat(LONG_YEAR_VALUE);
    public static final YearFormat NO_YEAR = new YearFormat(NO_YEAR_VALUE);

    private final int value;

    private YearFormat(final int value)
    {
        this.value = value;
    }

    /**
     * For example fromValue(1) returns LONG_YEAR, while -1 or 3 throw IndexOutOfBoundsException.
     */
    public static YearFormat fromValue(final int value)
    {
        switch (value)
        {
            case SHORT_YEAR_VALUE:
                return SHORT_YEAR;
            case LONG_YEAR_VALUE:
                return LONG_YEAR;
            case NO_YEAR_VALUE:
                return NO_YEAR;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Mirrors the cases in fromValue, so isValid(v) being true guarantees fromValue(v) succeeds.
     * Keep both in step when adding a code.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case SHORT_YEAR_VALUE:
            case LONG_YEAR_VALUE:
            case NO_YEAR_VALUE:
                return true;
            default:
                return false;
        }
    }

    public int getValue()
    {
        return this.value;
    }

    public String toString()
    {
        switch (this.value)
        {
            case SHORT_YEAR_VALUE:
                return "shortYear";
            case LONG_YEAR_VALUE:
                return "longYear";
            case NO_YEAR_VALUE:
                return "noYear";
            default:
                // Unreachable for the three constants. It calls Assertions.check(false) and, if
                // that call returns, gives an empty string.
                Assertions.check(false);
                return "";
        }
    }
}
