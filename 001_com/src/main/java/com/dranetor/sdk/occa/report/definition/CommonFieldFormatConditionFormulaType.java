/*
 * Defines a closed set of three singleton values naming which common field format property a
 * condition formula drives. Each value carries an int code, 0 to 2, and a string name. from_int
 * and from_string turn codes and names back into the shared instances, and toString gives the name
 * back. Because the constructor is private, only these three instances exist in this code, so
 * callers can compare them by reference.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class CommonFieldFormatConditionFormulaType extends ConditionFormulaType
{
    /**
     * These int codes are what value() returns and what from_int accepts. They also serve as
     * switch labels, which need compile-time constants.
     */
    public static final int _suppressIfDuplicated = 0;
    public static final int _useSystemDefault = 1;
    public static final int _displayString = 2;

    public static final CommonFieldFormatConditionFormulaType suppressIfDuplicated = new CommonFieldFormatConditionFormulaType(_suppressIfDuplicated);
    public static final CommonFieldFormatConditionFormulaType useSystemDefault = new CommonFieldFormatConditionFormulaType(_useSystemDefault);
    public static final CommonFieldFormatConditionFormulaType displayString = new CommonFieldFormatConditionFormulaType(_displayString);

    private int value = 0;

    private CommonFieldFormatConditionFormulaType(int v)
    {
        value = v;
    }

    /**
     * Returns the existing instance rather than a new one. Any code outside 0 to 2 throws
     * IndexOutOfBoundsException.
     */
    public static final CommonFieldFormatConditionFormulaType from_int(int val)
    {
        switch (val)
        {
            case _suppressIfDuplicated:
                return suppressIfDuplicated;
            case _useSystemDefault:
                return useSystemDefault;
            case _displayString:
                return displayString;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Matching is exact and case-sensitive. An unknown name throws IllegalArgumentException, and a
     * null str throws NullPointerException from the equals call.
     */
    public static final CommonFieldFormatConditionFormulaType from_string(String str)
    {
        if (str.equals("SuppressIfDuplicated"))
        {
            return suppressIfDuplicated;
        }
        if (str.equals("UseSystemDefault"))
        {
            return useSystemDefault;
        }
        if (str.equals("DisplayString"))
        {
            return displayString;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Returns the same names that from_string accepts, so from_string(x.toString()) yields x. The
     * null branch is not reached by the three constants.
     */
    public String toString()
    {
        switch (value)
        {
            case _suppressIfDuplicated:
                return "SuppressIfDuplicated";
            case _useSystemDefault:
                return "UseSystemDefault";
            case _displayString:
                return "DisplayString";
            default:
                return null;
        }
    }

    public int value()
    {
        return value;
    }
}
