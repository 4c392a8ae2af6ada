package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Hour format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class HourFormat
{
    public static final int TWELVE_HOUR_CODE = 0;
    public static final int TWENTY_FOUR_HOUR_CODE = 1;

    /**
     * There are exactly two instances, so fromCode and isValidCode must change together whenever a
     * code is added.
     */
    public static final HourFormat TWELVE_HOUR = new HourFormat(TWELVE_HOUR_CODE);
    public static final HourFormat TWENTY_FOUR_HOUR = new HourFormat(TWENTY_FOUR_HOUR_CODE);

    private final int code;

    private HourFormat(int code)
    {
        this.code = code;
    }


    /**
     * Any code other than 0 or 1 throws IndexOutOfBoundsException.
     */
    public static HourFormat fromCode(int code)
    {
        switch (code)
        {
        case TWELVE_HOUR_CODE: return TWELVE_HOUR;
        case TWENTY_FOUR_HOUR_CODE: return TWENTY_FOUR_HOUR;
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
        case TWELVE_HOUR_CODE:
        case TWENTY_FOUR_HOUR_CODE:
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
        // The returned strings are fixed names, one per code. The default branch asserts and then
        // returns an empty string.
        switch (code)
        {
        case TWELVE_HOUR_CODE: return "12Hour";
        case TWENTY_FOUR_HOUR_CODE: return "24Hour";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
