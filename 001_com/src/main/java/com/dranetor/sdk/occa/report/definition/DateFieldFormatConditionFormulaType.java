/*
 * Type-safe enumeration of the fifteen date-format settings that can carry a condition formula,
 * each a singleton holding a code from 0 to 14. from_int, from_string and toString translate
 * between codes, names and constants, and the names are the same as the element names
 * DateFieldFormat writes and reads. The private constructor means the fifteen static fields are
 * the only instances, so comparing by reference is valid. DateFieldFormatConditionFormulas uses
 * these constants as the keys of its get, put and removeFormula calls.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public final class DateFieldFormatConditionFormulaType extends ConditionFormulaType
{

    /**
     * Maps a code to its constant; every case returns directly, so only a code outside 0..14 falls
     * through the default break to IndexOutOfBoundsException. Example: from_int(10) returns
     * eraType, whose value() is 10.
     */
    public static final DateFieldFormatConditionFormulaType from_int(int value)
    {
        switch(value)
        {
        default:
            break;

        case 0:
            return yearFormat;

        case 1:
            return monthFormat;

        case 2:
            return dayFormat;

        case 3:
            return systemDefaultType;

        case 4:
            return dateOrder;

        case 5:
            return dayOfWeekType;

        case 6:
            return dayOfWeekSeparator;

        case 7:
            return dayOfWeekPosition;

        case 8:
            return dateFirstSeparator;

        case 9:
            return dateSecondSeparator;

        case 10:
            return eraType;

        case 11:
            return calendarType;

        case 12:
            return datePrefixSeparator;

        case 13:
            return dateSuffixSeparator;

        case 14:
            return dayOfWeekEnclosure;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Exact, case-sensitive name match. An unknown name throws IllegalArgumentException, whereas
     * DateOrder.from_string throws IndexOutOfBoundsException. A null value throws
     * NullPointerException from value.equals.
     */
    public static final DateFieldFormatConditionFormulaType from_string(String value)
    {
        if(value.equals("YearFormat"))
            return yearFormat;
        if(value.equals("MonthFormat"))
            return monthFormat;
        if(value.equals("DayFormat"))
            return dayFormat;
        if(value.equals("SystemDefaultType"))
            return systemDefaultType;
        if(value.equals("DateOrder"))
            return dateOrder;
        if(value.equals("DayOfWeekType"))
            return dayOfWeekType;
        if(value.equals("DayOfWeekSeparator"))
            return dayOfWeekSeparator;
        if(value.equals("DayOfWeekPosition"))
            return dayOfWeekPosition;
        if(value.equals("DateFirstSeparator"))
            return dateFirstSeparator;
        if(value.equals("DateSecondSeparator"))
            return dateSecondSeparator;
        if(value.equals("EraType"))
            return eraType;
        if(value.equals("CalendarType"))
            return calendarType;
        if(value.equals("DatePrefixSeparator"))
            return datePrefixSeparator;
        if(value.equals("DateSuffixSeparator"))
            return dateSuffixSeparator;
        if(value.equals("DayOfWeekEnclosure"))
            return dayOfWeekEnclosure;
        else
            throw new IllegalArgumentException();
    }

    /**
     * Inverse of from_string; for example, code 12 gives "DatePrefixSeparator" and
     * from_string("DatePrefixSeparator") gives back datePrefixSeparator. The null return is
     * reached only for a code outside 0..14, which none of the constants holds.
     */
    public String toString()
    {
        switch(code)
        {
        default:
            break;

        case 0:
            return "YearFormat";

        case 1:
            return "MonthFormat";

        case 2:
            return "DayFormat";

        case 3:
            return "SystemDefaultType";

        case 4:
            return "DateOrder";

        case 5:
            return "DayOfWeekType";

        case 6:
            return "DayOfWeekSeparator";

        case 7:
            return "DayOfWeekPosition";

        case 8:
            return "DateFirstSeparator";

        case 9:
            return "DateSecondSeparator";

        case 10:
            return "EraType";

        case 11:
            return "CalendarType";

        case 12:
            return "DatePrefixSeparator";

        case 13:
            return "DateSuffixSeparator";

        case 14:
            return "DayOfWeekEnclosure";
        }
        return null;
    }

    /**
     * Numeric code, equal to the matching underscore constant; for example,
     * dayOfWeekEnclosure.value() and _dayOfWeekEnclosure are both 14.
     */
    public int value()
    {
        return code;
    }

    /**
     * Integer codes usable as switch labels; each equals the value() of the constant with the same
     * name below.
     */
    public static final int _yearFormat = 0;
    public static final int _monthFormat = 1;
    public static final int _dayFormat = 2;
    public static final int _systemDefaultType = 3;
    public static final int _dateOrder = 4;
    public static final int _dayOfWeekType = 5;
    public static final int _dayOfWeekSeparator = 6;
    public static final int _dayOfWeekPosition = 7;
    public static final int _dateFirstSeparator = 8;
    public static final int _dateSecondSeparator = 9;
    public static final int _eraType = 10;
    public static final int _calendarType = 11;
    public static final int _datePrefixSeparator = 12;
    public static final int _dateSuffixSeparator = 13;
    public static final int _dayOfWeekEnclosure = 14;
    /**
     * The only instances; their codes follow the underscore constants, so from_int and toString
     * stay consistent with them.
     */
    public static final DateFieldFormatConditionFormulaType yearFormat = new DateFieldFormatConditionFormulaType(0);
    public static final DateFieldFormatConditionFormulaType monthFormat = new DateFieldFormatConditionFormulaType(1);
    public static final DateFieldFormatConditionFormulaType dayFormat = new DateFieldFormatConditionFormulaType(2);
    public static final DateFieldFormatConditionFormulaType systemDefaultType = new DateFieldFormatConditionFormulaType(3);
    public static final DateFieldFormatConditionFormulaType dateOrder = new DateFieldFormatConditionFormulaType(4);
    public static final DateFieldFormatConditionFormulaType dayOfWeekType = new DateFieldFormatConditionFormulaType(5);
    public static final DateFieldFormatConditionFormulaType dayOfWeekSeparator = new DateFieldFormatConditionFormulaType(6);
    public static final DateFieldFormatConditionFormulaType dayOfWeekPosition = new DateFieldFormatConditionFormulaType(7);
    public static final DateFieldFormatConditionFormulaType dateFirstSeparator = new DateFieldFormatConditionFormulaType(8);
    public static final DateFieldFormatConditionFormulaType dateSecondSeparator = new DateFieldFormatConditionFormulaType(9);
    public static final DateFieldFormatConditionFormulaType eraType = new DateFieldFormatConditionFormulaType(10);
    public static final DateFieldFormatConditionFormulaType calendarType = new DateFieldFormatConditionFormulaType(11);
    public static final DateFieldFormatConditionFormulaType datePrefixSeparator = new DateFieldFormatConditionFormulaType(12);
    public static final DateFieldFormatConditionFormulaType dateSuffixSeparator = new DateFieldFormatConditionFormulaType(13);
    public static final DateFieldFormatConditionFormulaType dayOfWeekEnclosure = new DateFieldFormatConditionFormulaType(14);
    private int code;

    /**
     * Private, so no instances exist beyond the fifteen constants above.
     */
    private DateFieldFormatConditionFormulaType(int _code)
    {
        code = 0;
        code = _code;
    }
}
