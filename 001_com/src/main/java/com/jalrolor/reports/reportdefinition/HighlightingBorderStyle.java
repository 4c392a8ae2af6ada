package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Border style codes 0..8, each with one shared instance. Identity comparison, as used in
 * HighlightingDescription, is only reliable for instances from if_(int) with a valid code.
 */
public final class HighlightingBorderStyle
{
    public static final int goto_ = 0;
    public static final int NONE_CODE = 1;
    public static final int SINGLE_BOX_CODE = 2;
    public static final int new_ = 3;
    public static final int int_ = 4;
    public static final int DOUBLE_UNDERLINE_CODE = 5;
    public static final int SINGLE_OVERLINE_CODE = 6;
    public static final int void_ = 7;
    public static final int long_ = 8;
    public static final HighlightingBorderStyle else_;
    public static final HighlightingBorderStyle if_;
    public static final HighlightingBorderStyle b;
    public static final HighlightingBorderStyle DOUBLE_BOX;
    public static final HighlightingBorderStyle for_;
    public static final HighlightingBorderStyle try_;
    public static final HighlightingBorderStyle case_;
    public static final HighlightingBorderStyle do_;
    public static final HighlightingBorderStyle char_;
    private final int byte_;
    /** The default style (code 0). */
    public static final HighlightingBorderStyle DEFAULT;

    public static HighlightingBorderStyle fromCode(final int code) {
        return if_(code);
    }

    public int getCode() {
        return code();
    }
    
    private HighlightingBorderStyle(final int code) {
        super();
        this.byte_ = code;
    }
    
    /**
     * An unknown code asserts and then returns a new instance. That instance equals no shared
     * constant, and its toString() asserts too.
     */
    public static HighlightingBorderStyle if_(final int code) {
        switch (code) {
            case 0: {
                return HighlightingBorderStyle.else_;
            }
            case 1: {
                return HighlightingBorderStyle.if_;
            }
            case 2: {
                return HighlightingBorderStyle.b;
            }
            case 3: {
                return HighlightingBorderStyle.DOUBLE_BOX;
            }
            case 4: {
                return HighlightingBorderStyle.for_;
            }
            case 5: {
                return HighlightingBorderStyle.try_;
            }
            case 6: {
                return HighlightingBorderStyle.case_;
            }
            case 7: {
                return HighlightingBorderStyle.do_;
            }
            case 8: {
                return HighlightingBorderStyle.char_;
            }
            default: {
                CrystalAssert.a(false);
                return new HighlightingBorderStyle(code);
            }
        }
    }
    
    /**
     * Check a code with this before calling if_(int) to avoid the assertion path.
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
        return this.byte_;
    }
    
    @Override
    public String toString() {
        // Each name corresponds to the code at the same position in the constants above.
        switch (this.byte_) {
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
        // The shared instances must exist before if_(int) is called, since it returns these fields
        // directly.
        else_ = new HighlightingBorderStyle(0);
        if_ = new HighlightingBorderStyle(1);
        b = new HighlightingBorderStyle(2);
        DOUBLE_BOX = new HighlightingBorderStyle(3);
        for_ = new HighlightingBorderStyle(4);
        try_ = new HighlightingBorderStyle(5);
        case_ = new HighlightingBorderStyle(6);
        do_ = new HighlightingBorderStyle(7);
        char_ = new HighlightingBorderStyle(8);
        DEFAULT = else_;
    }
}
