/*
 * Defines ten shared FillPattern constants with codes 0 to 9, and converts between an int code,
 * its constant and a short name. The constructor is private, so fromCode always returns one of
 * these same instances and == comparison works. isValidCode, fromCode and toString all assume the
 * codes stay contiguous from NULL_FILL_CODE to UNKNOWN_CODE.
 */
package com.dranetor.reports.common.format;

/**
 * Fill pattern.
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 */
public final class FillPattern
{
    public static final int NULL_FILL_CODE = 0;
    public static final int SOLID_CODE = 1;
    public static final int HORIZONTAL_CODE = 2;
    public static final int VERTICAL_CODE = 3;
    public static final int CROSS_CODE = 4;
    public static final int B_DIAGONAL_CODE = 5;
    public static final int F_DIAGONAL_CODE = 6;
    public static final int DIAG_CROSS_CODE = 7;
    public static final int PATTERN_CODE = 8;
    /**
     * UNKNOWN_CODE is the highest code and serves as the upper bound in isValidCode.
     */
    public static final int UNKNOWN_CODE = 9;

    public static final FillPattern NULL_FILL = new FillPattern(NULL_FILL_CODE);
    public static final FillPattern SOLID = new FillPattern(SOLID_CODE);
    public static final FillPattern HORIZONTAL = new FillPattern(HORIZONTAL_CODE);
    public static final FillPattern VERTICAL = new FillPattern(VERTICAL_CODE);
    public static final FillPattern CROSS = new FillPattern(CROSS_CODE);
    public static final FillPattern B_DIAGONAL = new FillPattern(B_DIAGONAL_CODE);
    public static final FillPattern F_DIAGONAL = new FillPattern(F_DIAGONAL_CODE);
    public static final FillPattern DIAG_CROSS = new FillPattern(DIAG_CROSS_CODE);
    public static final FillPattern PATTERN = new FillPattern(PATTERN_CODE);
    public static final FillPattern UNKNOWN = new FillPattern(UNKNOWN_CODE);

    private final int code;

    private FillPattern(int code)
    {
        this.code = code;
    }


    public static FillPattern fromCode(int code)
    {
        switch (code)
        {
        case NULL_FILL_CODE: return NULL_FILL;
        case SOLID_CODE: return SOLID;
        case HORIZONTAL_CODE: return HORIZONTAL;
        case VERTICAL_CODE: return VERTICAL;
        case CROSS_CODE: return CROSS;
        case B_DIAGONAL_CODE: return B_DIAGONAL;
        case F_DIAGONAL_CODE: return F_DIAGONAL;
        case DIAG_CROSS_CODE: return DIAG_CROSS;
        case PATTERN_CODE: return PATTERN;
        case UNKNOWN_CODE: return UNKNOWN;
        default:
            // Any code outside 0 to 9 throws IndexOutOfBoundsException. Call isValidCode first to
            // test a value without catching the exception.
            throw new IndexOutOfBoundsException();
        }
    }


    public static boolean isValidCode(int code)
    {
    	// This is a range test rather than a switch: it accepts every int from 0 to 9. For
    	// example, 4 (CROSS) gives true and 10 gives false. A new code must fall inside this
    	// range, or the bound must change.
    	return ( code >= NULL_FILL_CODE && code <= UNKNOWN_CODE );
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
        case NULL_FILL_CODE: return "nullFill";
        case SOLID_CODE: return "solid";
        case HORIZONTAL_CODE: return "horizontal";
        case VERTICAL_CODE: return "vertical";
        case CROSS_CODE: return "cross";
        case B_DIAGONAL_CODE: return "bDiagonal";
        case F_DIAGONAL_CODE: return "fDiagonal";
        case DIAG_CROSS_CODE: return "diagCross";
        case PATTERN_CODE: return "pattern";
        // UNKNOWN and the default branch both render as "?", so toString cannot tell them apart.
        case UNKNOWN_CODE: return "?";
        default:
            return "?";
        }
    }
}
