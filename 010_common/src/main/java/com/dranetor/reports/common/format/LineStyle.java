/*
 * Enumerates seven line styles, with codes 0 to 6, as shared instances. fromValue converts a code
 * and isValid tests one by range. isInvisible groups the no-line and blank-line styles, and
 * toString gives a camel-case name.
 */
package com.dranetor.reports.common.format;

public final class LineStyle
{
    public static final int NO_LINE_VALUE = 0;
    public static final int SINGLE_LINE_VALUE = 1;
    public static final int DOUBLE_LINE_VALUE = 2;
    public static final int DASH_LINE_VALUE = 3;
    public static final int DOT_LINE_VALUE = 4;
    /**
     * UNKNOWN_LINE is a real, convertible code, but its toString gives "?", the same text as an
     * unmatched code.
     */
    public static final int UNKNOWN_LINE_VALUE = 5;
    public static final int BLANK_LINE_VALUE = 6;

    public static final LineStyle NO_LINE = new LineStyle(NO_LINE_VALUE);
    public static final LineStyle SINGLE_LINE = new LineStyle(SINGLE_LINE_VALUE);
    public static final LineStyle DOUBLE_LINE = new LineStyle(DOUBLE_LINE_VALUE);
    public static final LineStyle DASH_LINE = new LineStyle(DASH_LINE_VALUE);
    public static final LineStyle DOT_LINE = new LineStyle(DOT_LINE_VALUE);
    public static final LineStyle UNKNOWN_LINE = new LineStyle(UNKNOWN_LINE_VALUE);
    public static final LineStyle BLANK_LINE = new LineStyle(BLANK_LINE_VALUE);

    private final int value;
    private LineStyle(final int value) 
    {
        this.value = value;
    }
    /**
     * Returns the shared instance, so callers may compare results with ==. Codes outside 0 to 6
     * throw.
     */
    public static LineStyle fromValue(final int value) 
    {
        switch (value)
        {
            case NO_LINE_VALUE:                 return NO_LINE;
            case SINGLE_LINE_VALUE:             return SINGLE_LINE;
            case DOUBLE_LINE_VALUE:             return DOUBLE_LINE;
            case DASH_LINE_VALUE:               return DASH_LINE;
            case DOT_LINE_VALUE:                return DOT_LINE;
            case UNKNOWN_LINE_VALUE:            return UNKNOWN_LINE;
            case BLANK_LINE_VALUE:              return BLANK_LINE;
            default: throw new IndexOutOfBoundsException();
        }
    }
    /**
     * A range test, correct only while codes stay contiguous from NO_LINE_VALUE to
     * BLANK_LINE_VALUE. For example 5 (UNKNOWN_LINE) is valid and 7 is not. A code added past 6
     * needs the bound moved.
     */
    public static boolean isValid(final int value) 
    {
        return value >= NO_LINE_VALUE && value <= BLANK_LINE_VALUE;
    }
    public int getValue() 
    {
        return value;
    }
    /**
     * True for NO_LINE and BLANK_LINE only. UNKNOWN_LINE counts as visible because it falls to the
     * default.
     */
    public boolean isInvisible()
    {
        switch (value)
        {
            case NO_LINE_VALUE:                 return true;
            case BLANK_LINE_VALUE:              return true;
            
            default:                            return false;
        }
    }
    
    public String toString()
    {
        switch (value)
        {
            case NO_LINE_VALUE:                 return "noLine";
            case SINGLE_LINE_VALUE:             return "singleLine";
            case DOUBLE_LINE_VALUE:             return "doubleLine";
            case DASH_LINE_VALUE:               return "dashLine";
            case DOT_LINE_VALUE:                return "dotLine";
            case UNKNOWN_LINE_VALUE:            return "?";
            case BLANK_LINE_VALUE:              return "blankLine";
            // Only reachable by a code with no case; returns "?" rather than failing.
            default: return "?";
        }
    }
}
