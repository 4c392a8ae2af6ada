/*
 * Fixed set of five font styles, each a singleton with an int code from 0 to 4; Font uses them to
 * keep its bold and italic flags and weight in step. from_int, from_string, toString and value
 * convert between the instances, their codes and their names.
 */
package com.dranetor.sdk.occa.report.definition;

public final class FontStyle
{

    private FontStyle(int i)
    {
        code = 0;
        code = i;
    }

    public int value()
    {
        return code;
    }

    public static FontStyle from_int(int i)
    {
        switch(i)
        {
        case 0:
            return Normal;

        case 1:
            return Bold;

        case 2:
            return Italic;

        case 3:
            return BoldItalic;

        case 4:
            return Unknown;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Matches the exact names toString returns. Unknown text throws IndexOutOfBoundsException, the
     * same exception from_int uses for codes outside 0 to 4, unlike FontColorConditionFormulaType,
     * which throws IllegalArgumentException.
     */
    public static FontStyle from_string(String s)
    {
        if(s.equals("Normal"))
            return Normal;
        if(s.equals("Bold"))
            return Bold;
        if(s.equals("Italic"))
            return Italic;
        if(s.equals("BoldItalic"))
            return BoldItalic;
        if(s.equals("Unknown"))
            return Unknown;
        else
            throw new IndexOutOfBoundsException();
    }

    public String toString()
    {
        switch(code)
        {
        case 0:
            return "Normal";

        case 1:
            return "Bold";

        case 2:
            return "Italic";

        case 3:
            return "BoldItalic";

        case 4:
            return "Unknown";
        }
        return null;
    }

    public static final int _normal = 0;
    public static final int _bold = 1;
    public static final int _italic = 2;
    public static final int _boldItalic = 3;
    public static final int _unknown = 4;
    private int code;
    public static final FontStyle Normal = new FontStyle(0);
    public static final FontStyle Bold = new FontStyle(1);
    public static final FontStyle Italic = new FontStyle(2);
    public static final FontStyle BoldItalic = new FontStyle(3);
    /**
     * Font.applyFlagsFromStyle has no branch for Unknown, so setting this style leaves bold,
     * italic and weight unchanged.
     */
    public static final FontStyle Unknown = new FontStyle(4);
    private static final String NORMAL_TAG = "Normal";
    private static final String BOLD_TAG = "Bold";
    private static final String ITALIC_TAG = "Italic";
    private static final String BOLD_ITALIC_TAG = "BoldItalic";
    private static final String UNKNOWN_TAG = "Unknown";

}
