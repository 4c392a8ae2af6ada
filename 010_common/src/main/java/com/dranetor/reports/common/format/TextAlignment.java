/*
 * Enumerates nine text alignments in one code sequence, 0 to 8, with DEFAULT at 0, as shared
 * instances. LEFT to DECIMAL and TOP to BOTTOM share that single range, so each instance stands
 * for exactly one of them. fromValue converts a code, isValid tests it by range, and toString
 * gives a short name.
 */
package com.dranetor.reports.common.format;

public final class TextAlignment
{
    /**
     * DEFAULT sits at 0, so an int field left at Java's default of 0 converts to DEFAULT rather
     * than throwing.
     */
    public static final int DEFAULT_VALUE = 0;
    public static final int LEFT_VALUE = 1;
    public static final int CENTRED_VALUE = 2;
    public static final int RIGHT_VALUE = 3;
    public static final int JUSTIFIED_VALUE = 4;
    public static final int DECIMAL_VALUE = 5;
    public static final int TOP_VALUE = 6;
    public static final int V_CENTRED_VALUE = 7;
    public static final int BOTTOM_VALUE = 8;

    public static final TextAlignment DEFAULT = new TextAlignment(DEFAULT_VALUE);
    public static final TextAlignment LEFT = new TextAlignment(LEFT_VALUE);
    public static final TextAlignment CENTRED = new TextAlignment(CENTRED_VALUE);
    public static final TextAlignment RIGHT = new TextAlignment(RIGHT_VALUE);
    public static final TextAlignment JUSTIFIED = new TextAlignment(JUSTIFIED_VALUE);
    public static final TextAlignment DECIMAL = new TextAlignment(DECIMAL_VALUE);
    public static final TextAlignment TOP = new TextAlignment(TOP_VALUE);
    public static final TextAlignment V_CENTRED = new TextAlignment(V_CENTRED_VALUE);
    public static final TextAlignment BOTTOM = new TextAlignment(BOTTOM_VALUE);

    private final int value;
    private TextAlignment(final int value) 
    {
        this.value = value;
    }
    /**
     * Returns the shared instance for codes 0 to 8; for example fromValue(7) gives V_CENTRED.
     * Other codes throw IndexOutOfBoundsException.
     */
    public static TextAlignment fromValue(final int value) throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case DEFAULT_VALUE:                 return DEFAULT;
            case LEFT_VALUE:                    return LEFT;
            case CENTRED_VALUE:                 return CENTRED;
            case RIGHT_VALUE:                   return RIGHT;
            case JUSTIFIED_VALUE:               return JUSTIFIED;
            case DECIMAL_VALUE:                 return DECIMAL;
            case TOP_VALUE:                     return TOP;
            case V_CENTRED_VALUE:               return V_CENTRED;
            case BOTTOM_VALUE:                  return BOTTOM;
            default: throw new IndexOutOfBoundsException();
        }
    }
    /**
     * A range test that holds only while codes stay contiguous from DEFAULT_VALUE to BOTTOM_VALUE.
     * A code added after 8 needs the upper bound moved, or isValid will reject what fromValue
     * accepts.
     */
    public static boolean isValid(final int value) {
        return value >= DEFAULT_VALUE && value <= BOTTOM_VALUE;
    }
    public int getValue() 
    {
        return value;
    }
    public String toString()
    {
        switch (value)
        {
            case DEFAULT_VALUE:                 return "default";
            case LEFT_VALUE:                    return "left";
            // Uses the spelling "centred", matching the constant names, so text compared against
            // these names must use it too.
            case CENTRED_VALUE:                 return "centred";
            case RIGHT_VALUE:                   return "right";
            case JUSTIFIED_VALUE:               return "justified";
            case DECIMAL_VALUE:                 return "decimal";
            case TOP_VALUE:                     return "top";
            case V_CENTRED_VALUE:               return "vCentred";
            case BOTTOM_VALUE:                  return "bottom";
            // Unreachable for the nine constants; gives "?" rather than failing.
            default: return "?";
        }
    }
}
