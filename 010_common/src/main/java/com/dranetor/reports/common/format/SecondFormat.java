/*
 * Defines three shared SecondFormat constants with codes 0 to 2. fromCode maps a code to its
 * constant, isValidCode tests a code without raising an exception, and toString gives the
 * constant's name. The private constructor keeps these three as the only instances, so ==
 * comparison works.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Second format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class SecondFormat
{
    public static final int NUMERIC_SECOND_CODE = 0;
    public static final int NUMERIC_SECOND_NO_ZERO_CODE = 1;
    public static final int NO_SECOND_CODE = 2;

    public static final SecondFormat NUMERIC_SECOND = new SecondFormat(NUMERIC_SECOND_CODE);
    public static final SecondFormat NUMERIC_SECOND_NO_ZERO = new SecondFormat(NUMERIC_SECOND_NO_ZERO_CODE);
    public static final SecondFormat NO_SECOND = new SecondFormat(NO_SECOND_CODE);

    private final int code;

    private SecondFormat(int code)
    {
        this.code = code;
    }

    public static SecondFormat fromCode(int code)
    {
        switch (code)
        {
        case NUMERIC_SECOND_CODE: return NUMERIC_SECOND;
        case NUMERIC_SECOND_NO_ZERO_CODE: return NUMERIC_SECOND_NO_ZERO;
        case NO_SECOND_CODE: return NO_SECOND;
        default:
            // Any code other than 0, 1 or 2 throws IndexOutOfBoundsException; isValidCode returns
            // false for exactly those codes.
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
        case NUMERIC_SECOND_CODE:
        case NUMERIC_SECOND_NO_ZERO_CODE:
        case NO_SECOND_CODE:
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
        switch (code)
        {
        case NUMERIC_SECOND_CODE: return "numericSecond";
        case NUMERIC_SECOND_NO_ZERO_CODE: return "numericSecondNoLeadingZero";
        case NO_SECOND_CODE: return "noSecond";
        // No instance reaches this branch, since each of the three constants has a case above. A
        // new constant must be added here as well as in fromCode and isValidCode.
        default:
            Assertions.check(false);
            return "";
        }
    }
}
