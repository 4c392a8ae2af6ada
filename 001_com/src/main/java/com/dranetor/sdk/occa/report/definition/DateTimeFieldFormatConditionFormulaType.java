/*
 * Names the two date-time format properties that can carry a condition formula, as shared
 * constants of a ConditionFormulaType subclass with codes 0 and 1.
 * DateTimeFieldFormatConditionFormulas uses them as keys and rebuilds one from the text of an ID
 * element with from_string.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class DateTimeFieldFormatConditionFormulaType extends ConditionFormulaType
{
    public static final int _dateTimeOrder = 0;
    public static final int _dateTimeSeparator = 1;

    public static final DateTimeFieldFormatConditionFormulaType dateTimeOrder = new DateTimeFieldFormatConditionFormulaType(
        _dateTimeOrder);
    public static final DateTimeFieldFormatConditionFormulaType dateTimeSeparator = new DateTimeFieldFormatConditionFormulaType(
        _dateTimeSeparator);

    private int code = _dateTimeOrder;

    private DateTimeFieldFormatConditionFormulaType(int code)
    {
        this.code = code;
    }

    /**
     * Codes other than 0 or 1 throw IndexOutOfBoundsException.
     */
    public static final DateTimeFieldFormatConditionFormulaType from_int(int code)
    {
        switch(code)
        {
        case _dateTimeOrder:
            return dateTimeOrder;
        case _dateTimeSeparator:
            return dateTimeSeparator;
        }
        
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Unlike from_int, an unknown name throws IllegalArgumentException, so bad ID text in XML
     * fails with that type; matching is case-sensitive.
     */
    public static final DateTimeFieldFormatConditionFormulaType from_string(String name)
    {
        if (name.equals("DateTimeOrder"))
        {
            return dateTimeOrder;
        }

        if (name.equals("DateTimeSeparator"))
        {
            return dateTimeSeparator;
        }

        throw new IllegalArgumentException();
    }

    /**
     * Returns the names from_string accepts; the null default needs a code that the private
     * constructor is never given.
     */
    public String toString()
    {
        switch (code)
        {
            case _dateTimeOrder :
                return "DateTimeOrder";
            case _dateTimeSeparator :
                return "DateTimeSeparator";
            default :
                return null;
        }
    }

    public int value()
    { 
        return code;
    }
}
