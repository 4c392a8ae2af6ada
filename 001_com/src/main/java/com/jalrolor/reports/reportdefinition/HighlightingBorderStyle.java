/*
 * Maps the integer border-style codes 0 to 8 to one shared instance each, all built in the static
 * block. forCode, and its alias fromCode, look a code up. isValidCode reports whether a code is
 * one of the nine. code and getCode read the stored code back, and toString returns a fixed name
 * for each code. An out-of-range code fails an assertion and, if the assertion returns, gets a
 * fresh instance that carries that code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Border style codes 0..8, each with one shared instance. Identity comparison, as used in
 * HighlightingDescription, is only reliable for instances from forCode(int) with a valid code.
 */
public final class HighlightingBorderStyle
{
    public static final int DEFAULT_CODE = 0;
    public static final int NONE_CODE = 1;
    public static final int SINGLE_BOX_CODE = 2;
    public static final int DOUBLE_BOX_CODE = 3;
    public static final int SINGLE_UNDERLINE_CODE = 4;
    public static final int DOUBLE_UNDERLINE_CODE = 5;
    public static final int SINGLE_OVERLINE_CODE = 6;
    public static final int DOUBLE_OVERLINE_CODE = 7;
    public static final int SINGLE_BOX_DOUBLE_UNDERLINE_CODE = 8;
    public static final HighlightingBorderStyle DEFAULT_STYLE;
    public static final HighlightingBorderStyle NONE;
    public static final HighlightingBorderStyle b;
    public static final HighlightingBorderStyle DOUBLE_BOX;
    public static final HighlightingBorderStyle SINGLE_UNDERLINE;
    public static final HighlightingBorderStyle DOUBLE_UNDERLINE;
    public static final HighlightingBorderStyle SINGLE_OVERLINE;
    public static final HighlightingBorderStyle DOUBLE_OVERLINE;
    public static final HighlightingBorderStyle SINGLE_BOX_DOUBLE_UNDERLINE;
    /**
     * Set once, at construction. Because the constructor is private, new instances come only from
     * the static block and from the default branch of forCode.
     */
    private final int styleCode;
    /** The default style (code 0). */
    public static final HighlightingBorderStyle DEFAULT;

    /**
     * An alias of forCode(int). It takes the same assertion path when the code is invalid.
     */
    public static HighlightingBorderStyle fromCode(final int code) {
        return forCode(code);
    }

    /**
     * Returns the same value as code().
     */
    public int getCode() {
        return code();
    }
    
    private HighlightingBorderStyle(final int code) {
        super();
        this.styleCode = code;
    }
    
    /**
     * Example: forCode(3) returns DOUBLE_BOX, the same object on every call. forCode(9) fails the
     * assertion and returns a new instance whose code() is 9.
     */
    public static HighlightingBorderStyle forCode(final int code) {
        switch (code) {
            case 0: {
                return HighlightingBorderStyle.DEFAULT_STYLE;
            }
            case 1: {
                return HighlightingBorderStyle.NONE;
            }
            case 2: {
                return HighlightingBorderStyle.b;
            }
            case 3: {
                return HighlightingBorderStyle.DOUBLE_BOX;
            }
            case 4: {
                return HighlightingBorderStyle.SINGLE_UNDERLINE;
            }
            case 5: {
                return HighlightingBorderStyle.DOUBLE_UNDERLINE;
            }
            case 6: {
                return HighlightingBorderStyle.SINGLE_OVERLINE;
            }
            case 7: {
                return HighlightingBorderStyle.DOUBLE_OVERLINE;
            }
            case 8: {
                return HighlightingBorderStyle.SINGLE_BOX_DOUBLE_UNDERLINE;
            }
            default: {
                // Both branches of this switch return a non-null object, so callers never get
                // null, even for an unknown code.
                CrystalAssert.a(false);
                return new HighlightingBorderStyle(code);
            }
        }
    }
    
    /**
     * Check a code with this before calling forCode(int) to avoid the assertion path.
     */
    public static boolean isValidCode(final int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public int code() {
        return this.styleCode;
    }
    
    @Override
    public String toString() {
        // A code outside 0 to 8 can only come from the default branch of forCode. For such a code,
        // toString fails the assertion a second time and returns an empty string.
        switch (this.styleCode) {
            case 0: {
                return "defaultBorderStyle";
            }
            case 1: {
                return "none";
            }
            case 2: {
                return "singleBox";
            }
            case 3: {
                return "doubleBox";
            }
            case 4: {
                return "singleUnderline";
            }
            case 5: {
                return "doubleUnderline";
            }
            case 6: {
                return "singleOverline";
            }
            case 7: {
                return "doubleOverline";
            }
            case 8: {
                return "singleBoxWithDoubleUnderline";
            }
            default: {
                CrystalAssert.a(false, "Unexpected HighlightingBorderStyle");
                return "";
            }
        }
    }
    
    static {
        // The shared instances must exist before forCode(int) is called, since it returns these fields
        // directly.
        DEFAULT_STYLE = new HighlightingBorderStyle(0);
        NONE = new HighlightingBorderStyle(1);
        b = new HighlightingBorderStyle(2);
        DOUBLE_BOX = new HighlightingBorderStyle(3);
        SINGLE_UNDERLINE = new HighlightingBorderStyle(4);
        DOUBLE_UNDERLINE = new HighlightingBorderStyle(5);
        SINGLE_OVERLINE = new HighlightingBorderStyle(6);
        DOUBLE_OVERLINE = new HighlightingBorderStyle(7);
        SINGLE_BOX_DOUBLE_UNDERLINE = new HighlightingBorderStyle(8);
        // DEFAULT is the same object as DEFAULT_STYLE, so identity checks against either name give
        // the same result.
        DEFAULT = DEFAULT_STYLE;
    }
}
