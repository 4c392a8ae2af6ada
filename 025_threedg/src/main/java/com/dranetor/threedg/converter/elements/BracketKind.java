/*
 * Integer constants for bracket and delimiter kinds, numbered 0 to 15.
 */
package com.dranetor.threedg.converter.elements;

/**
 * Holds constants only and has no instance state.
 */
public class BracketKind
{
    /**
     * NONE is 0, which is also the default of an unset int field.
     */
    public static final int NONE = 0;
    public static final int SQUARE = 1;
    public static final int CURLY = 2;
    public static final int ANGLE = 3;
    public static final int LEFT = 4;
    public static final int RIGHT = 5;
    public static final int DOUBLE = 6;
    public static final int SINGLE = 7;
    public static final int BRACKET = 8;
    public static final int BRACE = 9;
    public static final int ANGLE_OPEN = 10;
    public static final int ANGLE_CLOSE = 11;
    public static final int SLASH = 12;
    public static final int PAREN = 13;
    public static final int BACKSLASH = 14;
    public static final int PIPE = 15;
}
