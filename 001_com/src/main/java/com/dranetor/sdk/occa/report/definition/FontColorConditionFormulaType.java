/*
 * Fixed set of six condition formula kinds for font colors, each a singleton with an int code from
 * 0 to 5, used as keys in FontColorConditionFormulas. from_int and from_string map codes and names
 * to the shared instances, and value and toString map back. The private constructor allows no
 * other instances, so == identifies a kind.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class FontColorConditionFormulaType extends ConditionFormulaType
{

    private FontColorConditionFormulaType(int code)
    {
        this.code = 0;
        this.code = code;
    }

    /**
     * Codes outside 0 to 5 throw IndexOutOfBoundsException; from_int(3) returns size.
     */
    public static final FontColorConditionFormulaType from_int(int val)
    {
        switch(val)
        {
        case 0:
            return color;

        case 1:
            return name;

        case 2:
            return style;

        case 3:
            return size;

        case 4:
            return strikeout;

        case 5:
            return underline;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Case-sensitive exact match against the names toString produces, so text such as "color"
     * throws IllegalArgumentException; a null argument fails on str.equals with
     * NullPointerException.
     */
    public static final FontColorConditionFormulaType from_string(String str)
    {
        if(str.equals("Color"))
            return color;
        if(str.equals("Name"))
            return name;
        if(str.equals("Style"))
            return style;
        if(str.equals("Size"))
            return size;
        if(str.equals("Strikeout"))
            return strikeout;
        if(str.equals("Underline"))
            return underline;
        else
            throw new IllegalArgumentException();
    }

    /**
     * Returns the name from_string accepts for the same instance, for example "Strikeout" for code
     * 4; the null fallback applies only to codes outside 0 to 5, which no instance has.
     */
    public String toString()
    {
        switch(code)
        {
        case 0:
            return "Color";

        case 1:
            return "Name";

        case 2:
            return "Style";

        case 3:
            return "Size";

        case 4:
            return "Strikeout";

        case 5:
            return "Underline";
        }
        return null;
    }

    public int value()
    {
        return code;
    }

    public static final int _color = 0;
    public static final int _name = 1;
    public static final int _style = 2;
    public static final int _size = 3;
    public static final int _strikeout = 4;
    public static final int _underline = 5;
    private int code;
    public static final FontColorConditionFormulaType color = new FontColorConditionFormulaType(0);
    public static final FontColorConditionFormulaType name = new FontColorConditionFormulaType(1);
    public static final FontColorConditionFormulaType style = new FontColorConditionFormulaType(2);
    public static final FontColorConditionFormulaType size = new FontColorConditionFormulaType(3);
    public static final FontColorConditionFormulaType strikeout = new FontColorConditionFormulaType(4);
    public static final FontColorConditionFormulaType underline = new FontColorConditionFormulaType(5);

}
