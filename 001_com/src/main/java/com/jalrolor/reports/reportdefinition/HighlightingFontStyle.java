/*
 * Maps the font-style codes 0 to 4 to one shared instance each, built in the static block.
 * fromValue, and its alias fromCode, look a code up. isValid checks whether a code is one of the
 * five. getValue and getCode return the stored code, and toString gives a fixed name for each
 * code. An out-of-range code fails an assertion and, if the assertion returns, gets a new instance
 * that carries that code.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Font style codes 0..4, each with one shared instance. Identity comparison holds only for
 * instances from fromValue(int) with a valid code.
 */
public final class HighlightingFontStyle
{
    public static final int DEFAULT_CODE = 0;
    public static final int REGULAR_CODE = 1;
    public static final int ITALIC_CODE = 2;
    public static final int BOLD_CODE = 3;
    public static final int BOLD_ITALIC_CODE = 4;
    public static final HighlightingFontStyle defaultStyle;
    public static final HighlightingFontStyle regularStyle;
    public static final HighlightingFontStyle italicStyle;
    public static final HighlightingFontStyle boldStyle;
    public static final HighlightingFontStyle boldItalicStyle;
    /**
     * Set once, at construction. Because the constructor is private, new instances come only from
     * the static block and from the default branch of fromValue.
     */
    private final int value;
    /** The default style (code 0). */
    public static final HighlightingFontStyle DEFAULT;

    /**
     * An alias of fromValue(int). It takes the same assertion path when the code is invalid.
     */
    public static HighlightingFontStyle fromCode(final int code) {
        return fromValue(code);
    }

    public int getCode() {
        return getValue();
    }
    
    private HighlightingFontStyle(final int code) {
        super();
        this.value = code;
    }
    
    /**
     * Example: fromValue(2) returns italicStyle on every call. fromValue(5) fails the assertion
     * and returns a new instance whose getValue() is 5; calling toString on it fails the assertion
     * again.
     */
    public static HighlightingFontStyle fromValue(final int code) {
        switch (code) {
            case 0: {
                return HighlightingFontStyle.defaultStyle;
            }
            case 1: {
                return HighlightingFontStyle.regularStyle;
            }
            case 2: {
                return HighlightingFontStyle.italicStyle;
            }
            case 3: {
                return HighlightingFontStyle.boldStyle;
            }
            case 4: {
                return HighlightingFontStyle.boldItalicStyle;
            }
            default: {
                CrystalAssert.a(false);
                return new HighlightingFontStyle(code);
            }
        }
    }
    
    /**
     * Check a code with this before calling fromValue(int) to avoid the assertion.
     */
    public static boolean isValid(final int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public int getValue() {
        return this.value;
    }
    
    @Override
    public String toString() {
        switch (this.value) {
            case 0: {
                return "defaultFontStyle";
            }
            case 1: {
                return "regularFontStyle";
            }
            case 2: {
                return "italicFontStyle";
            }
            case 3: {
                return "boldFontStyle";
            }
            case 4: {
                return "boldItalicFontStyle";
            }
            default: {
                CrystalAssert.a(false, "Unexpected HighlightingFontStyle");
                return "";
            }
        }
    }
    
    static {
        defaultStyle = new HighlightingFontStyle(0);
        regularStyle = new HighlightingFontStyle(1);
        italicStyle = new HighlightingFontStyle(2);
        boldStyle = new HighlightingFontStyle(3);
        boldItalicStyle = new HighlightingFontStyle(4);
        // DEFAULT is the same object as defaultStyle, so identity checks against either name give
        // the same result.
        DEFAULT = defaultStyle;
    }
}
