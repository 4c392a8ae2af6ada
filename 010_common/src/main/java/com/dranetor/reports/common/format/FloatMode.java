/*
 * Holds three shared FloatMode constants with codes 0 to 2. fromCode maps an int code to its
 * constant, getCode maps it back, and toString gives a lowercase name. The private constructor
 * limits instances to these three, so they can be compared with ==.
 */
package com.dranetor.reports.common.format;

/**
 * Float mode: none, fixed or floating.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class FloatMode
{
    public static final int NONE_CODE = 0;
    public static final int FIXED_CODE = 1;
    public static final int FLOATING_CODE = 2;

    public static final FloatMode NONE = new FloatMode(NONE_CODE);
    public static final FloatMode FIXED = new FloatMode(FIXED_CODE);
    public static final FloatMode FLOATING = new FloatMode(FLOATING_CODE);

    private final int code;

    private FloatMode(int code)
    {
        this.code = code;
    }


    public static FloatMode fromCode(int code)
    {
        switch (code)
        {
        case NONE_CODE:     return NONE;
        case FIXED_CODE:    return FIXED;
        case FLOATING_CODE: return FLOATING;
        default:
            // Codes other than 0, 1 or 2 throw IndexOutOfBoundsException. There is no isValidCode
            // here to test a code first.
            throw new IndexOutOfBoundsException();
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
            case NONE_CODE:     return "none";
            case FIXED_CODE:    return "fixed";
            case FLOATING_CODE: return "floating";
            default:
                return "?";
        }
    }
}
