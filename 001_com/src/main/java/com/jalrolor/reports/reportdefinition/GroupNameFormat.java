/*
 * Enumerates the three ways a group name can be formed: from the condition field, from a formula
 * field, or from a formula's value. Each constant carries an integer code. fromInt maps codes back
 * to the shared constants, and fromName maps the names that toString produces, ignoring case. For
 * the three known values, toString followed by fromName returns the same constant.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Type safe enumerator type with named integer values.
 */
public final class GroupNameFormat
{
    private GroupNameFormat(int value)
    {
        this.value = value;
    }

    private int value = 0;
    static public final int USE_CONDITION_FIELD_CODE = 0;
    static public final int USE_FORMULA_FIELD_CODE = 1;
    static public final int USE_FORMULA_VALUE_CODE = 2;

    static public final GroupNameFormat USE_CONDITION_FIELD = new GroupNameFormat(
            USE_CONDITION_FIELD_CODE);
    static public final GroupNameFormat USE_FORMULA_FIELD = new GroupNameFormat(
            USE_FORMULA_FIELD_CODE);
    static public final GroupNameFormat USE_FORMULA_VALUE = new GroupNameFormat(
            USE_FORMULA_VALUE_CODE);

    static public final GroupNameFormat fromInt(int value)
    {
        // Known codes return the shared constants, so comparing by identity works for them. Any
        // other code asserts and yields a new instance with that code, which is identical to no
        // constant.
        switch (value)
        {
        case USE_CONDITION_FIELD_CODE:
            return USE_CONDITION_FIELD;
        case USE_FORMULA_FIELD_CODE:
            return USE_FORMULA_FIELD;
        case USE_FORMULA_VALUE_CODE:
            return USE_FORMULA_VALUE;
        default:
            CrystalAssert.assertTrue(false);// Unexpected value !!
            return new GroupNameFormat(value);
        }
    }

    public int getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        // A code outside 0 to 2 prints as three question marks.
        switch (getValue())
        {
        case USE_CONDITION_FIELD_CODE:
            return "useConditionField";
        case USE_FORMULA_FIELD_CODE:
            return "useFormulaField";
        case USE_FORMULA_VALUE_CODE:
            return "useFormulaValue";
        default:
            return "???";
        }
    }

    static public GroupNameFormat fromName(String name)
    {
        // Matching ignores case, so "USECONDITIONFIELD" also maps to the first constant. Any
        // unknown name, including the question marks printed for unknown codes, gives null. A null
        // name throws NullPointerException.
        if (name.equalsIgnoreCase("useConditionField"))
        {
            return USE_CONDITION_FIELD;
        }
        else if (name.equalsIgnoreCase("useFormulaField"))
        {
            return USE_FORMULA_FIELD;
        }

        else if (name.equalsIgnoreCase("useFormulaValue"))
        {
            return USE_FORMULA_VALUE;
        }
        return null;
    }
}
