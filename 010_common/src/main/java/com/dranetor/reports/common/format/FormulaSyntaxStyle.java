/*
 * Enumerates three formula syntax styles with codes 0 to 2 as shared instances. fromValue maps a
 * code to its instance and toString gives its camel-case name. Unlike most sibling types the class
 * is not final, though its private constructor still stops outside code from creating instances.
 */
package com.dranetor.reports.common.format;

public class FormulaSyntaxStyle
{
    public static final int GENERIC_FORMULA_STYLE_VALUE = 0;
    public static final int CRYSTAL_SYNTAX_STYLE_VALUE  = 1;
    public static final int BASIC_SYNTAX_STYLE_VALUE    = 2;
    
    public static final FormulaSyntaxStyle GENERIC_FORMULA_STYLE = new FormulaSyntaxStyle(GENERIC_FORMULA_STYLE_VALUE);
    public static final FormulaSyntaxStyle CRYSTAL_SYNTAX_STYLE = new FormulaSyntaxStyle(CRYSTAL_SYNTAX_STYLE_VALUE);
    public static final FormulaSyntaxStyle BASIC_SYNTAX_STYLE = new FormulaSyntaxStyle(BASIC_SYNTAX_STYLE_VALUE);
    
    private final int value;
    private FormulaSyntaxStyle(final int value)
    {
        this.value = value;
    }

    /**
     * Codes outside 0 to 2 throw IndexOutOfBoundsException, and no isValid is offered.
     */
    public static FormulaSyntaxStyle fromValue(final int value)
        throws IndexOutOfBoundsException
    {
        switch (value)
        {
            case GENERIC_FORMULA_STYLE_VALUE:          return GENERIC_FORMULA_STYLE;
            case CRYSTAL_SYNTAX_STYLE_VALUE:           return CRYSTAL_SYNTAX_STYLE;
            case BASIC_SYNTAX_STYLE_VALUE:             return BASIC_SYNTAX_STYLE;

            default: throw new IndexOutOfBoundsException();
        }
    }
    public int getValue() {
        return value;
    }

    public String toString() 
    {
        switch (value)
        {
            case GENERIC_FORMULA_STYLE_VALUE:         return "genericFormulaStyle";
            case CRYSTAL_SYNTAX_STYLE_VALUE:          return "crystalSyntaxStyle";
            case BASIC_SYNTAX_STYLE_VALUE:            return "basicSyntaxStyle";

            // Unreachable for the three constants; returns "?" rather than failing.
            default: return "?";
        }
    }
}
