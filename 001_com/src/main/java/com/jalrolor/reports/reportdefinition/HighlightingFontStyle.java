package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Font style codes 0..4, each with one shared instance. Identity comparison holds only for
 * instances from if_(int) with a valid code.
 */
public final class HighlightingFontStyle
{
    public static final int DEFAULT_CODE = 0;
    public static final int char_ = 1;
    public static final int case_ = 2;
    public static final int for_ = 3;
    public static final int byte_ = 4;
    public static final HighlightingFontStyle else_;
    public static final HighlightingFontStyle do_;
    public static final HighlightingFontStyle if_;
    public static final HighlightingFontStyle try_;
    public static final HighlightingFontStyle new_;
    private final int int_;
    /** The default style (code 0). */
    public static final HighlightingFontStyle DEFAULT;

    public static HighlightingFontStyle fromCode(final int code) {
        return if_(code);
    }

    public int getCode() {
        return getValue();
    }
    
    private HighlightingFontStyle(final int code) {
        super();
        this.int_ = code;
    }
    
    /**
     * An unknown code asserts and then returns a new instance that equals no shared constant.
     */
    public static HighlightingFontStyle if_(final int code) {
        switch (code) {
            case 0: {
                return HighlightingFontStyle.else_;
            }
            case 1: {
                return HighlightingFontStyle.do_;
            }
            case 2: {
                return HighlightingFontStyle.if_;
            }
            case 3: {
                return HighlightingFontStyle.try_;
            }
            case 4: {
                return HighlightingFontStyle.new_;
            }
            default: {
                CrystalAssert.a(false);
                return new HighlightingFontStyle(code);
            }
        }
    }
    
    /**
     * Check a code with this before calling if_(int) to avoid the assertion.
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
        return this.int_;
    }
    
    @Override
    public String toString() {
        // An unknown code asserts and returns an empty string.
        switch (this.int_) {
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
        else_ = new HighlightingFontStyle(0);
        do_ = new HighlightingFontStyle(1);
        if_ = new HighlightingFontStyle(2);
        try_ = new HighlightingFontStyle(3);
        new_ = new HighlightingFontStyle(4);
        DEFAULT = else_;
    }
}
