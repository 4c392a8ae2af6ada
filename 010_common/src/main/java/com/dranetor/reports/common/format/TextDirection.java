/*
 * Holds two shared TextDirection constants: code 0 for left to right and code 1 for right to left.
 * fromCode converts a code to its constant, getCode converts it back, and toString gives a name.
 * The private constructor allows only these two instances.
 */
package com.dranetor.reports.common.format;

/**
 * Text direction: left to right or right to left.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class TextDirection
{
    public static final int LEFT_TO_RIGHT_CODE = 0;
    public static final int RIGHT_TO_LEFT_CODE = 1;

    public static final TextDirection LEFT_TO_RIGHT = new TextDirection(LEFT_TO_RIGHT_CODE);
    public static final TextDirection RIGHT_TO_LEFT = new TextDirection(RIGHT_TO_LEFT_CODE);

    private final int code;

    private TextDirection(int code)
    {
        this.code = code;
    }


    public static TextDirection fromCode(int code)
        throws IndexOutOfBoundsException
    {
        switch (code)
        {
        case LEFT_TO_RIGHT_CODE: return LEFT_TO_RIGHT;
        case RIGHT_TO_LEFT_CODE: return RIGHT_TO_LEFT;
        default:
            // Codes other than 0 or 1 throw IndexOutOfBoundsException. There is no isValidCode to
            // test a code first.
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
        case LEFT_TO_RIGHT_CODE: return "leftToRight";
        case RIGHT_TO_LEFT_CODE: return "rightToLeft";
        default:
            return "?";
        }
    }
}
