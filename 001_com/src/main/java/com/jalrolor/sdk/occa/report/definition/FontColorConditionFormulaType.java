/*
 * Typed set of six constants, each naming a font-color property a condition formula can drive and
 * carrying an int code from 0 to 5. The private constructor limits instances to these six, so they
 * can be compared by identity. from_int and from_string look a constant up by code or by name.
 * toString returns the name from_string accepts, so names round-trip through XML.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class FontColorConditionFormulaType extends ConditionFormulaType
{
    public static final int _color = 0;
    public static final int _name = 1;
    public static final int _style = 2;
    public static final int _size = 3;
    public static final int _strikeout = 4;
    public static final int _underline = 5;

        public static final FontColorConditionFormulaType color = new FontColorConditionFormulaType(0);
        public static final FontColorConditionFormulaType name = new FontColorConditionFormulaType(1);
        public static final FontColorConditionFormulaType style = new FontColorConditionFormulaType(2);
        public static final FontColorConditionFormulaType size = new FontColorConditionFormulaType(3);
        public static final FontColorConditionFormulaType strikeout = new FontColorConditionFormulaType(4);
        public static final FontColorConditionFormulaType underline = new FontColorConditionFormulaType(5);

    private int value = 0;

    private FontColorConditionFormulaType(int value)
    {
        this.value = value;
    }

    /**
     * Codes outside 0 to 5 throw IndexOutOfBoundsException; for example 3 gives size.
     */
    public final static FontColorConditionFormulaType from_int(int i)
    {
        FontColorConditionFormulaType conditionType = null;
        boolean hasCondition = true;
        switch(i)
        {
            case _color :
                conditionType = color;
                break;
            case _name :
                conditionType = name;
                break;
            case _style :
                conditionType = style;
                break;
            case _size :
                conditionType = size;
                break;
            case _strikeout :
                conditionType = strikeout;
                break;
            case _underline :
                conditionType = underline;
                break;
            default :
                hasCondition = false;
        }
        if (!hasCondition)
            throw new IndexOutOfBoundsException();
        return conditionType;
    }


    /**
     * Requires an exact, case-sensitive match with a name toString returns. Anything else throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public final static FontColorConditionFormulaType from_string(String s)
    {

        if (s.equals("Color"))
            return color;
        if (s.equals("Name"))
            return name;
        if (s.equals("Style"))
            return style;
        if (s.equals("Size"))
            return size;
        if (s.equals("Strikeout"))
            return strikeout;
        if (s.equals("Underline"))
            return underline;
        throw new IllegalArgumentException();
    }

    /**
     * Every constant's code has a case here. The null branch is reached only by values outside 0
     * to 5, which the private constructor is never given.
     */
    public String toString() {
        switch (value)
        {
            case _color :
                return "Color";
            case _name :
                return "Name";
            case _style :
                return "Style";
            case _size :
                return "Size";
            case _strikeout :
                return "Strikeout";
            case _underline :
                return "Underline";
            default :
                return null;
        }
    }

    public int value()
    {
        return value;
    }

}
