package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Order in which a Date, Time, or DateTime value should be rendered.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 *
 */
public final class DateTimeOrder
{
    public static final int DATE_THEN_TIME_CODE = 0;
    public static final int TIME_THEN_DATE_CODE = 1;
    public static final int DATE_ONLY_CODE = 2;
    public static final int TIME_ONLY_CODE = 3;

    /**
     * These are the only four instances, with codes running contiguously from 0 to 3.
     */
    public static final DateTimeOrder DATE_THEN_TIME = new DateTimeOrder(DATE_THEN_TIME_CODE);
    public static final DateTimeOrder TIME_THEN_DATE = new DateTimeOrder(TIME_THEN_DATE_CODE);
    public static final DateTimeOrder DATE_ONLY = new DateTimeOrder(DATE_ONLY_CODE);
    public static final DateTimeOrder TIME_ONLY = new DateTimeOrder(TIME_ONLY_CODE);

    private final int code;

    private DateTimeOrder(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     */
    public static DateTimeOrder fromCode(int code)
    {
        switch (code)
        {
        case DATE_THEN_TIME_CODE: return DATE_THEN_TIME;
        case TIME_THEN_DATE_CODE: return TIME_THEN_DATE;
        case DATE_ONLY_CODE: return DATE_ONLY;
        case TIME_ONLY_CODE: return TIME_ONLY;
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
        case DATE_THEN_TIME_CODE:
        case TIME_THEN_DATE_CODE:
        case DATE_ONLY_CODE:
        case TIME_ONLY_CODE:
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
        // The default branch cannot be reached through the public API. It asserts and then returns
        // an empty string.
        switch (code)
        {
        case DATE_THEN_TIME_CODE: return "dateThenTime";
        case TIME_THEN_DATE_CODE: return "timeThenDate";
        case DATE_ONLY_CODE: return "dateOnly";
        case TIME_ONLY_CODE: return "timeOnly";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
