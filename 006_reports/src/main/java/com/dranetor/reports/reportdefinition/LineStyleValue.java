/*
 * Type-safe enumeration of line styles, each wrapping an int code from 0 to 8. fromCode maps a
 * code to its shared constant, so known values can be compared with ==. isValidCode tests a code
 * without asserting, and toString gives each code a fixed name.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * The class is final with a private constructor, so the nine constants and fromCode's fallback are
 * the only instances.
 */
final class LineStyleValue
{
    // Integer codes
    public final static int DEFAULT_CODE                    = 0;
    public final static int NONE_CODE                       = 1;
    public final static int SINGLE_BOX_CODE                 = 2;
    public final static int DOUBLE_BOX_CODE                 = 3;
    public final static int SINGLE_UNDERLINE_CODE           = 4;
    public final static int DOUBLE_UNDERLINE_CODE           = 5;
    public final static int SINGLE_OVERLINE_CODE            = 6;
    public final static int DOUBLE_OVERLINE_CODE            = 7;
    public final static int SINGLE_BOX_DOUBLE_UNDERLINE_CODE= 8;

    // Fully populated enumeration
    public final static LineStyleValue DEFAULT                  = new LineStyleValue(DEFAULT_CODE);
    public final static LineStyleValue NONE                     = new LineStyleValue(NONE_CODE);
    public final static LineStyleValue SINGLE_BOX               = new LineStyleValue(SINGLE_BOX_CODE);
    public final static LineStyleValue DOUBLE_BOX               = new LineStyleValue(DOUBLE_BOX_CODE);
    public final static LineStyleValue SINGLE_UNDERLINE         = new LineStyleValue(SINGLE_UNDERLINE_CODE);
    public final static LineStyleValue DOUBLE_UNDERLINE         = new LineStyleValue(DOUBLE_UNDERLINE_CODE);
    public final static LineStyleValue SINGLE_OVERLINE          = new LineStyleValue(SINGLE_OVERLINE_CODE);
    public final static LineStyleValue DOUBLE_OVERLINE          = new LineStyleValue(DOUBLE_OVERLINE_CODE);
    public final static LineStyleValue SINGLE_BOX_DOUBLE_UNDERLINE = new LineStyleValue(SINGLE_BOX_DOUBLE_UNDERLINE_CODE);


    /**
     * Holds the int this value stands for; fromCode and toString switch on it.
     */
    private final int code;

    //
    // Construction
    //

    private LineStyleValue(final int code)
    {
        this.code = code;
    }

    /**
     * Returns the shared constant for a known code, so fromCode(4) is SINGLE_UNDERLINE on every
     * call.
     */
    public static LineStyleValue fromCode(final int code)
    {
        LineStyleValue enumeratedValue;
        switch (code)
        {
            case DEFAULT_CODE:
                enumeratedValue = DEFAULT;
                break;
            case NONE_CODE:
                enumeratedValue = NONE;
                break;
            case SINGLE_BOX_CODE:
                enumeratedValue = SINGLE_BOX;
                break;
            case DOUBLE_BOX_CODE:
                enumeratedValue = DOUBLE_BOX;
                break;
            case SINGLE_UNDERLINE_CODE:
                enumeratedValue = SINGLE_UNDERLINE;
                break;
            case DOUBLE_UNDERLINE_CODE:
                enumeratedValue = DOUBLE_UNDERLINE;
                break;
            case SINGLE_OVERLINE_CODE:
                enumeratedValue = SINGLE_OVERLINE;
                break;
            case DOUBLE_OVERLINE_CODE:
                enumeratedValue = DOUBLE_OVERLINE;
                break;
            case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
                enumeratedValue = SINGLE_BOX_DOUBLE_UNDERLINE;
                break;
            // An unknown code fails the assertion. If execution goes on, a new instance carrying
            // that code is returned; it is not == to any constant, and its toString falls to its
            // own default branch.
            default:
                CrystalAssert.check(false);
                enumeratedValue = new LineStyleValue(code);
                break;
        }
        return enumeratedValue;
    }


    /**
     * Accepts the same set of codes as fromCode but reports an unknown code as false instead of
     * asserting, so callers can test a value such as 9 before converting it.
     */
    public static boolean isValidCode(int code)
    {
        switch (code)
        {
            case DEFAULT_CODE:
            case NONE_CODE:
            case SINGLE_BOX_CODE:
            case DOUBLE_BOX_CODE:
            case SINGLE_UNDERLINE_CODE:
            case DOUBLE_UNDERLINE_CODE:
            case SINGLE_OVERLINE_CODE:
            case DOUBLE_OVERLINE_CODE:
            case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
                return true;

            default:
                return false;
        }
    }


    public int getCode()
    {
        return this.code;
    }

    //
    // Conversion
    //

    public String toString()
    {
        // Names are fixed strings keyed by code, so code 8 gives singleBoxWithDoubleUnderline;
        // code 0 maps to defaultBorderStyle.
        switch (this.code)
        {
            case DEFAULT_CODE:
                return "defaultBorderStyle";
            case NONE_CODE:
                return "none";
            case SINGLE_BOX_CODE:
                return "singleBox";
            case DOUBLE_BOX_CODE:
                return "doubleBox";
            case SINGLE_UNDERLINE_CODE:
                return "singleUnderline";
            case DOUBLE_UNDERLINE_CODE:
                return "doubleUnderline";
            case SINGLE_OVERLINE_CODE:
                return "singleOverline";
            case DOUBLE_OVERLINE_CODE:
                return "doubleOverline";
            case SINGLE_BOX_DOUBLE_UNDERLINE_CODE:
                return "singleBoxWithDoubleUnderline";

            // Reached only for instances made by fromCode's default branch; after the assertion
            // the empty string is returned.
            default:
                CrystalAssert.check(false, "Unexpected HighlightingBorderStyle");
                return "";
        }
    }
}
