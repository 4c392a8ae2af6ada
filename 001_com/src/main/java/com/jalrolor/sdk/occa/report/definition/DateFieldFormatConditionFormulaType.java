/*
 * Names the fifteen date-format settings that can carry a condition formula, each as a fixed
 * instance with an int code from 0 to 14 and a text name. from_int and from_string map codes and
 * names back to the shared instances, and value and toString give them out again, so code and name
 * round-trip for every constant. The text names match the element names DateFieldFormat reads for
 * the same settings. DateFieldFormatConditionFormulas uses from_string to turn names read from XML
 * into keys.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;

public final class DateFieldFormatConditionFormulaType extends ConditionFormulaType
{
    /**
     * These int codes mirror the constants below so callers can switch on value(); each code must
     * equal the argument passed to the constant of the same name, as _dateOrder and dateOrder both
     * use 4.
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
     * Created once when the class loads; because the constructor is private, these fifteen are the
     * only instances and can be compared with ==.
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
    /**
     * Holds the constant's number from 0 to 14; only the constructor assigns it.
     */
    private int code;

    /**
     * Private, so no instance with a code outside the listed constants can be created; the first
     * assignment of 0 is immediately replaced by the argument.
     */
    private DateFieldFormatConditionFormulaType(final int _code) {
        this.code = 0;
        this.code = _code;
    }

    public static final DateFieldFormatConditionFormulaType from_int(final int value) {
        // Codes 0 to 14 map to the constants, e.g. from_int(4) returns dateOrder; a negative value
        // or one above 14 throws IndexOutOfBoundsException rather than returning null.
        switch (value) {
            case 0: {
                return DateFieldFormatConditionFormulaType.yearFormat;
            }
            case 1: {
                return DateFieldFormatConditionFormulaType.monthFormat;
            }
            case 2: {
                return DateFieldFormatConditionFormulaType.dayFormat;
            }
            case 3: {
                return DateFieldFormatConditionFormulaType.systemDefaultType;
            }
            case 4: {
                return DateFieldFormatConditionFormulaType.dateOrder;
            }
            case 5: {
                return DateFieldFormatConditionFormulaType.dayOfWeekType;
            }
            case 6: {
                return DateFieldFormatConditionFormulaType.dayOfWeekSeparator;
            }
            case 7: {
                return DateFieldFormatConditionFormulaType.dayOfWeekPosition;
            }
            case 8: {
                return DateFieldFormatConditionFormulaType.dateFirstSeparator;
            }
            case 9: {
                return DateFieldFormatConditionFormulaType.dateSecondSeparator;
            }
            case 10: {
                return DateFieldFormatConditionFormulaType.eraType;
            }
            case 11: {
                return DateFieldFormatConditionFormulaType.calendarType;
            }
            case 12: {
                return DateFieldFormatConditionFormulaType.datePrefixSeparator;
            }
            case 13: {
                return DateFieldFormatConditionFormulaType.dateSuffixSeparator;
            }
            case 14: {
                return DateFieldFormatConditionFormulaType.dayOfWeekEnclosure;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    public static final DateFieldFormatConditionFormulaType from_string(final String value) {
        // Matching is exact and case-sensitive: "DateOrder" returns dateOrder, while "dateOrder"
        // falls through to IllegalArgumentException. A null value throws NullPointerException at
        // the first equals call.
        if (value.equals("YearFormat")) {
            return DateFieldFormatConditionFormulaType.yearFormat;
        }
        if (value.equals("MonthFormat")) {
            return DateFieldFormatConditionFormulaType.monthFormat;
        }
        if (value.equals("DayFormat")) {
            return DateFieldFormatConditionFormulaType.dayFormat;
        }
        if (value.equals("SystemDefaultType")) {
            return DateFieldFormatConditionFormulaType.systemDefaultType;
        }
        if (value.equals("DateOrder")) {
            return DateFieldFormatConditionFormulaType.dateOrder;
        }
        if (value.equals("DayOfWeekType")) {
            return DateFieldFormatConditionFormulaType.dayOfWeekType;
        }
        if (value.equals("DayOfWeekSeparator")) {
            return DateFieldFormatConditionFormulaType.dayOfWeekSeparator;
        }
        if (value.equals("DayOfWeekPosition")) {
            return DateFieldFormatConditionFormulaType.dayOfWeekPosition;
        }
        if (value.equals("DateFirstSeparator")) {
            return DateFieldFormatConditionFormulaType.dateFirstSeparator;
        }
        if (value.equals("DateSecondSeparator")) {
            return DateFieldFormatConditionFormulaType.dateSecondSeparator;
        }
        if (value.equals("EraType")) {
            return DateFieldFormatConditionFormulaType.eraType;
        }
        if (value.equals("CalendarType")) {
            return DateFieldFormatConditionFormulaType.calendarType;
        }
        if (value.equals("DatePrefixSeparator")) {
            return DateFieldFormatConditionFormulaType.datePrefixSeparator;
        }
        if (value.equals("DateSuffixSeparator")) {
            return DateFieldFormatConditionFormulaType.dateSuffixSeparator;
        }
        if (value.equals("DayOfWeekEnclosure")) {
            return DateFieldFormatConditionFormulaType.dayOfWeekEnclosure;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public String toString() {
        // Gives the same names from_string accepts, so for example from_string(eraType.toString())
        // returns eraType; the order of cases follows the codes, not the order DateFieldFormat
        // writes its elements.
        switch (this.code) {
            case 0: {
                return "YearFormat";
            }
            case 1: {
                return "MonthFormat";
            }
            case 2: {
                return "DayFormat";
            }
            case 3: {
                return "SystemDefaultType";
            }
            case 4: {
                return "DateOrder";
            }
            case 5: {
                return "DayOfWeekType";
            }
            case 6: {
                return "DayOfWeekSeparator";
            }
            case 7: {
                return "DayOfWeekPosition";
            }
            case 8: {
                return "DateFirstSeparator";
            }
            case 9: {
                return "DateSecondSeparator";
            }
            case 10: {
                return "EraType";
            }
            case 11: {
                return "CalendarType";
            }
            case 12: {
                return "DatePrefixSeparator";
            }
            case 13: {
                return "DateSuffixSeparator";
            }
            case 14: {
                return "DayOfWeekEnclosure";
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Returns the code, so from_int(x.value()) gives back x for each constant.
     */
    public int value() {
        return this.code;
    }
}
