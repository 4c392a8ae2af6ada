package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * DayOfWeek format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class DayOfWeekFormat
{
    public static final int SHORT_CODE = 0;
    public static final int LONG_CODE = 1;
    public static final int NONE_CODE = 2;

    /**
     * These are the only three instances, with contiguous codes from 0 to 2.
     */
    public static final DayOfWeekFormat SHORT = new DayOfWeekFormat(SHORT_CODE);
    public static final DayOfWeekFormat LONG = new DayOfWeekFormat(LONG_CODE);
    public static final DayOfWeekFormat NONE = new DayOfWeekFormat(NONE_CODE);

    private final int code;

    private DayOfWeekFormat(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     */
    public static DayOfWeekFormat fromCode(int code)
    {
        switch (code)
        {
        case SHORT_CODE: return SHORT;
        case LONG_CODE: return LONG;
        case NONE_CODE: return NONE;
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
        case SHORT_CODE:
        case LONG_CODE:
        case NONE_CODE:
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
        // The default branch asserts and then returns an empty string. It is unreachable through
        // the public API.
        switch (code)
        {
        case SHORT_CODE: return "shortDayOfWeek";
        case LONG_CODE: return "longDayOfWeek";
        case NONE_CODE: return "noDayOfWeek";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
