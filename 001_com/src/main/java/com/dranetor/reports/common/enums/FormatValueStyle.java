/*
 * Wraps three integer style codes, 0 to 2, with one shared instance each. fromInt maps a stored
 * code to that instance, value() returns the code, and toString gives the constant's name.
 */
package com.dranetor.reports.common.enums;

public class FormatValueStyle
{
    public static final int _genericFormulaStyle = 0;
    public static final int _crystalSyntaxStyle = 1;
    public static final int _basicSyntaxStyle = 2;

    public static final FormatValueStyle genericFormulaStyle = new FormatValueStyle(_genericFormulaStyle);
    public static final FormatValueStyle crystalSyntaxStyle = new FormatValueStyle(_crystalSyntaxStyle);
    public static final FormatValueStyle basicSyntaxStyle = new FormatValueStyle(_basicSyntaxStyle);

    private final int code;

    private FormatValueStyle(int code)
    {
        this.code = code;
    }

    public static FormatValueStyle fromInt(int i)
    {
        switch (i) {
        case _genericFormulaStyle: return genericFormulaStyle;
        case _crystalSyntaxStyle: return crystalSyntaxStyle;
        case _basicSyntaxStyle: return basicSyntaxStyle;
        // An unlisted code trips the assertion when assertions are enabled. Otherwise a new
        // instance is returned whose toString yields "?"; for example, fromInt(7).toString() is
        // "?".
        default: assert false; return new FormatValueStyle(i);
        }
    }

    public int value()
    {
        return code;
    }

    public String toString()
    {
        switch (code) {
        case _genericFormulaStyle: return "genericFormulaStyle";
        case _crystalSyntaxStyle: return "crystalSyntaxStyle";
        case _basicSyntaxStyle: return "basicSyntaxStyle";
        default: return "?";
        }
    }

}
