package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Leading or Trailing DayOfWeek
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class DayOfWeekPosition
{
    public static final int LEADING_CODE = 0;
    public static final int TRAILING_CODE = 1;

    /**
     * These are the only two instances, and the constructor is private, so == comparison is
     * reliable.
     */
    public static final DayOfWeekPosition LEADING = new DayOfWeekPosition(LEADING_CODE);
    public static final DayOfWeekPosition TRAILING = new DayOfWeekPosition(TRAILING_CODE);

    private final int code;

    private DayOfWeekPosition(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     */
    public static DayOfWeekPosition fromCode(int code)
    {
        switch (code)
        {
        case LEADING_CODE: return LEADING;
        case TRAILING_CODE: return TRAILING;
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
        case LEADING_CODE:
        case TRAILING_CODE:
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
        // This branch is unreachable through public construction. It asserts and then returns an
        // empty string.
        switch (code)
        {
        case LEADING_CODE: return "leadingDayOfWeek";
        case TRAILING_CODE: return "trailingDayOfWeek";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
