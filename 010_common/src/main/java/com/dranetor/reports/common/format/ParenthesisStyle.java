/*
 * Enumerates five bracket styles, with codes 0 to 4, as shared instances, running from NONE
 * through plain and FW parentheses and square brackets. fromValue converts a code and throws on
 * others, while isValid accepts exactly the same codes without throwing. toString gives the
 * camel-case name.
 */
package com.dranetor.reports.common.format;

import com.dranetor.reports.common.diagnostics.Assertions;

public final class ParenthesisStyle
{
    public static final int NONE_VALUE = 0;
    public static final int IN_PARENTHESES_VALUE = 1;
    public static final int IN_FW_PARENTHESES_VALUE = 2;
    public static final int IN_SQUARE_BRACKETS_VALUE = 3;
    public static final int IN_FW_SQUARE_BRACKETS_VALUE = 4;

    public static final ParenthesisStyle NONE = new ParenthesisStyle(NONE_VALUE);
    public static final ParenthesisStyle IN_PARENTHESES = new ParenthesisStyle(IN_PARENTHESES_VALUE);
    public static final ParenthesisStyle IN_FW_PARENTHESES = new ParenthesisStyle(IN_FW_PARENTHESES_VALUE);
    public static final ParenthesisStyle IN_SQUARE_BRACKETS = new ParenthesisStyle(IN_SQUARE_BRACKETS_VALUE);
    public static final ParenthesisStyle IN_FW_SQUARE_BRACKETS = new ParenthesisStyle(IN_FW_SQUARE_BRACKETS_VALUE);
    
    private final int value;
    private ParenthesisStyle(final int value)
    {
        this.value = value;
    }
    /**
     * For example fromValue(3) returns IN_SQUARE_BRACKETS. Codes outside 0 to 4 throw
     * IndexOutOfBoundsException.
     */
    public static ParenthesisStyle fromValue(final int value) 
    {
        switch (value)
        {
            case NONE_VALUE:                    return NONE;
            case IN_PARENTHESES_VALUE:          return IN_PARENTHESES;
            case IN_FW_PARENTHESES_VALUE:       return IN_FW_PARENTHESES;
            case IN_SQUARE_BRACKETS_VALUE:      return IN_SQUARE_BRACKETS;
            case IN_FW_SQUARE_BRACKETS_VALUE:   return IN_FW_SQUARE_BRACKETS;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    /**
     * One case per code, each returning true. A code added to fromValue needs its own case here,
     * or isValid will reject it.
     */
    public static boolean isValid(final int value)
    {
        switch (value)
        {
            case NONE_VALUE:                    return true;
            case IN_PARENTHESES_VALUE:          return true;
            case IN_FW_PARENTHESES_VALUE:       return true;
            case IN_SQUARE_BRACKETS_VALUE:      return true;
            case IN_FW_SQUARE_BRACKETS_VALUE:   return true;
            
            default: return false;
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
            case NONE_VALUE:                    return "none";
            case IN_PARENTHESES_VALUE:          return "inParentheses";
            // FW keeps its capitals in the name, giving "inFWParentheses" rather than a fully
            // camel-cased form.
            case IN_FW_PARENTHESES_VALUE:       return "inFWParentheses";
            case IN_SQUARE_BRACKETS_VALUE:      return "inSquareBrackets";
            case IN_FW_SQUARE_BRACKETS_VALUE:   return "inFWSquareBrackets";
            
            default:
                // Unreachable for the five constants. It calls Assertions.check(false) and, if
                // that call returns, gives an empty string.
                Assertions.check(false);
                return "";
        }
    }   
}
