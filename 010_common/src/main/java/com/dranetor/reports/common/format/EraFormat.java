package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Calendar era format.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class EraFormat
{
    public static final int SHORT_CODE = 0;
    public static final int LONG_CODE = 1;
    public static final int NONE_CODE = 2;

    /**
     * These are the only instances, and the constructor is private, so == comparison works.
     */
    public static final EraFormat SHORT = new EraFormat(SHORT_CODE);
    public static final EraFormat LONG = new EraFormat(LONG_CODE);
    public static final EraFormat NONE = new EraFormat(NONE_CODE);

    private final int code;

    private EraFormat(int code)
    {
        this.code = code;
    }


    /**
     * @param code the enum code
     * @return this enum
     */
    public static EraFormat fromCode(int code)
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
        // The default branch trips an assertion and then falls back to an empty string if
        // execution continues.
        switch (code)
        {
        case SHORT_CODE: return "shortEra";
        case LONG_CODE: return "longEra";
        case NONE_CODE: return "noEra";
        default:
            Assertions.check(false);
            return "";
        }
    }
}
