package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Day format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class DayFormat
{
    public static final int NUMERIC_DAY_CODE = 0;
    public static final int LEADING_ZERO_DAY_CODE = 1;
    public static final int NO_DAY_CODE = 2;

    /**
     * These are the only three instances, with codes from 0 to 2.
     */
    public static final DayFormat NUMERIC_DAY = new DayFormat(NUMERIC_DAY_CODE);
    public static final DayFormat LEADING_ZERO_DAY = new DayFormat(LEADING_ZERO_DAY_CODE);
    public static final DayFormat NO_DAY = new DayFormat(NO_DAY_CODE);

    private final int code;

    private DayFormat(int code)
    {
        this.code = code;
    }

    /**
     * Any code outside 0 to 2 throws IndexOutOfBoundsException. isValidCode accepts exactly the
     * same set, so use it to test untrusted values first.
     */
    public static DayFormat fromCode(int code)
    {
        switch (code)
        {
        case NUMERIC_DAY_CODE: return NUMERIC_DAY;
        case LEADING_ZERO_DAY_CODE: return LEADING_ZERO_DAY;
        case NO_DAY_CODE: return NO_DAY;
        default:
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Is the parameter is a valid enumeration code?
     * @param code the code to be checked
     * @return is the parameter is a valid enumeration code?
     */
    public static boolean isValidCode(int code)
    {
        switch(code)
        {
        case NUMERIC_DAY_CODE:
        case LEADING_ZERO_DAY_CODE:
        case NO_DAY_CODE:
            return true;
        default:
            return false;
        }
    }

    public int getCode()
    {
        return code;
    }

    /** {@inheritDoc} */
    public String toString()
    {
        // The default branch asserts and then returns an empty string. Only the named codes
        // produce a name.
        switch (code)
        {
        case NUMERIC_DAY_CODE: return "numericDay";
        case LEADING_ZERO_DAY_CODE: return "leadingZeroNumericDay";
        case NO_DAY_CODE: return "noDay";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
