/*
 * Defines five shared MonthFormat constants with codes 0 to 4, and converts between code, constant
 * and name. fromCode turns a stored code into its constant, and isValidCode tests a code without
 * throwing. toString yields a camel-case name, such as "leadingZeroNumericMonth" for code 1. The
 * private constructor keeps these five as the only instances.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Month format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class MonthFormat
{
    public static final int NUMERIC_MONTH_CODE = 0;
    public static final int LEADING_ZERO_MONTH_CODE = 1;
    public static final int SHORT_MONTH_CODE = 2;
    public static final int LONG_MONTH_CODE = 3;
    public static final int NO_MONTH_CODE = 4;

    public static final MonthFormat NUMERIC_MONTH = new MonthFormat(NUMERIC_MONTH_CODE);
    public static final MonthFormat LEADING_ZERO_MONTH = new MonthFormat(LEADING_ZERO_MONTH_CODE);
    public static final MonthFormat SHORT_MONTH = new MonthFormat(SHORT_MONTH_CODE);
    public static final MonthFormat LONG_MONTH = new MonthFormat(LONG_MONTH_CODE);
    public static final MonthFormat NO_MONTH = new MonthFormat(NO_MONTH_CODE);

    private final int code;

    private MonthFormat(int code)
    {
        this.code = code;
    }

    public static MonthFormat fromCode(int code)
    {
        switch (code)
        {
        case NUMERIC_MONTH_CODE: return NUMERIC_MONTH;
        case LEADING_ZERO_MONTH_CODE: return LEADING_ZERO_MONTH;
        case SHORT_MONTH_CODE: return SHORT_MONTH;
        case LONG_MONTH_CODE: return LONG_MONTH;
        case NO_MONTH_CODE: return NO_MONTH;
        default:
            // Unknown codes, such as 5, throw IndexOutOfBoundsException; isValidCode(5) returns
            // false for the same input.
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
        // Case order does not matter here. Together the five labels accept exactly the codes that
        // fromCode accepts.
        case NO_MONTH_CODE:
        case NUMERIC_MONTH_CODE:
        case LEADING_ZERO_MONTH_CODE:
        case SHORT_MONTH_CODE:
        case LONG_MONTH_CODE:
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
        case NUMERIC_MONTH_CODE: return "numericMonth";
        case LEADING_ZERO_MONTH_CODE: return "leadingZeroNumericMonth";
        case SHORT_MONTH_CODE: return "shortMonth";
        case LONG_MONTH_CODE: return "longMonth";
        case NO_MONTH_CODE: return "noMonth";
        // No instance reaches this branch, because each of the five constants has its own case
        // above. A new constant needs a case here too.
        default:
            Assertions.check(false);
            return "";
        }
    }
}
