package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Before or After
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class RelativePosition
{
    public static final int BEFORE_CODE = 0;
    public static final int AFTER_CODE = 1;

    /**
     * These are the only two instances, so == comparison is reliable.
     */
    public static final RelativePosition BEFORE = new RelativePosition(BEFORE_CODE);
    public static final RelativePosition AFTER = new RelativePosition(AFTER_CODE);

    private final int code;

    private RelativePosition(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     */
    public static RelativePosition fromCode(int code)
    {
        switch (code)
        {
        case BEFORE_CODE: return BEFORE;
        case AFTER_CODE: return AFTER;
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
        case BEFORE_CODE:
        case AFTER_CODE:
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
        // The default branch asserts and then returns an empty string.
        switch (code)
        {
        case BEFORE_CODE: return "before";
        case AFTER_CODE: return "after";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
