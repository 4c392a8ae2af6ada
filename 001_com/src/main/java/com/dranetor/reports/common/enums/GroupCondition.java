package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * The group conditions: how the values of a group's condition field fall into groups. Date
 * conditions are 0 (each day) to 7 (each year) and time conditions 0 (each time) to 3 (AM/PM);
 * date-time fields use 0 to 7 for their date part and 8 to 11 for their time part.
 */
public class GroupCondition
{
    /**
     * Converts a date-time group condition to the period kind of its date part (0 to 7, the same
     * number). Throws for any other code.
     */
    public static int ConvertToDatePeriodKind(int groupCondition)
    {
        if (groupCondition < 0 || groupCondition > 7)
            throw new IllegalArgumentException();
        return groupCondition;
    }

    /**
     * Converts a date-time group condition 8 to 11 to the period kind of its time part, 0 to 3
     * (same time, minute, hour, AM/PM). Throws for any other code.
     */
    public static int ConvertToTimePeriodKind(int groupCondition)
    {
        if (groupCondition < 8 || groupCondition > 11)
            throw new IllegalArgumentException();
        return groupCondition - 8;
    }

    /**
     * Tells whether the condition is valid for a field of the given type. The check goes by the
     * base type: booleans accept 0 to 6, dates 0 to 7, times 0 to 3 and date-times 0 to 11; every
     * other type accepts only 0.
     */
    public static boolean isValid(int groupCondition, FormulaValueType type)
    {
        if (groupCondition < 0)
            return false;

        switch (type.getBaseFormulaValueType().value())
        {
            case 8: // boolean
                return (groupCondition < 7);
            case 9: // date
                return (groupCondition < 8);
            case 10: // time
                return (groupCondition < 4);
            case 15: // date-time
                return (groupCondition < 12);
        }
        return groupCondition == 0;
    }
}
