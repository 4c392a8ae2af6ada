/*
 * Maps the integer font-style codes 0 to 4 (default, regular, italic, bold, bold italic) to one
 * shared instance each, so a stored int can be turned into an object and back with getValue.
 * fromValue returns the preallocated instance and throws IndexOutOfBoundsException for any other
 * code, while isValid checks the same codes without throwing, so a caller can test a code before
 * converting it. toString gives a fixed name for each code.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * An enhanced enum class for the font style such as italic or bold.
 * 
 */
final class HighlightingFontStyle
{
    public static final int DEFAULT = 0;
    public static final int REGULAR = 1;
    public static final int ITALIC = 2;
    public static final int BOLD = 3;
    public static final int BOLD_ITALIC = 4;

    /**
     * The constructor is private and only called here, so these five are the only instances and
     * values obtained through fromValue can be compared with ==.
     */
    public static final HighlightingFontStyle defaultStyle = new HighlightingFontStyle(DEFAULT);
    public static final HighlightingFontStyle regularStyle = new HighlightingFontStyle(REGULAR);
    public static final HighlightingFontStyle italicStyle = new HighlightingFontStyle(ITALIC);
    public static final HighlightingFontStyle boldStyle = new HighlightingFontStyle(BOLD);
    public static final HighlightingFontStyle boldItalicStyle = new HighlightingFontStyle(BOLD_ITALIC);

    private final int       value;

    private HighlightingFontStyle(int paramValue)
    {
        value = paramValue;
    }

    public static HighlightingFontStyle fromValue(int paramValue)
    {
        switch (paramValue)
        {
        case DEFAULT:
        {
            return defaultStyle;
        }
        case REGULAR:
        {
            return regularStyle;
        }
        case ITALIC:
        {
            return italicStyle;
        }
        case BOLD:
        {
            return boldStyle;
        }
        case BOLD_ITALIC:
        {
            return boldItalicStyle;
        }
        // Any code outside 0 to 4, such as 5 or -1, ends here.
        default:
        {
            throw new IndexOutOfBoundsException();
        }
        }
    }

    /**
     * Accepts exactly the codes fromValue accepts, so a new style must be added to both switches
     * and to toString.
     */
    public static boolean isValid(int paramValue)
    {
        switch (paramValue)
        {
        case DEFAULT:
        case REGULAR:
        case ITALIC:
        case BOLD:
        case BOLD_ITALIC:
            return true;
        default:
            return false;
        }
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        switch (value)
        {
        case DEFAULT:
            return "defaultFontStyle";
        case REGULAR:
            return "regularFontStyle";
        case ITALIC:
            return "italicFontStyle";
        case BOLD:
            return "boldFontStyle";
        case BOLD_ITALIC:
            return "boldItalicFontStyle";
        // Unreachable in practice because every instance holds one of the five codes; if reached,
        // the assertion reports it and an empty string is returned.
        default:
            CrystalAssert.check(false, "Unexpected HighlightingFontStyle");
        }
        return "";
    }
}
