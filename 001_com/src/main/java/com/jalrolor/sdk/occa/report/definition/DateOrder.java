/*
 * Lists the three orders in which year, month and day can be arranged, as fixed instances with
 * codes 0 to 2 and text names. from_int, from_string, value and toString convert in both
 * directions. DateFieldFormat defaults to monthDayYear and stores the choice under its DateOrder
 * element.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class DateOrder
{
    public static final int _yearMonthDay = 0;
    public static final int _dayMonthYear = 1;
    public static final int _monthDayYear = 2;
    public static final DateOrder yearMonthDay = new DateOrder(0);
    public static final DateOrder dayMonthYear = new DateOrder(1);
    public static final DateOrder monthDayYear = new DateOrder(2);
    private int code;

    /**
     * Private, so only the three constants exist and the != comparisons in
     * DateFieldFormat.hasContent compare values correctly.
     */
    private DateOrder(final int _code) {
        this.code = 0;
        this.code = _code;
    }

    public static final DateOrder from_int(final int value) {
        // Code 0 gives yearMonthDay and 2 gives monthDayYear; any other code throws
        // IndexOutOfBoundsException.
        switch (value) {
            case 0: {
                return DateOrder.yearMonthDay;
            }
            case 1: {
                return DateOrder.dayMonthYear;
            }
            case 2: {
                return DateOrder.monthDayYear;
            }
            default: {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    /**
     * Names are case-sensitive, and an unknown name such as "MonthYearDay" throws
     * IndexOutOfBoundsException rather than IllegalArgumentException.
     */
    public static final DateOrder from_string(final String value) {
        if (value.equals("YearMonthDay")) {
            return DateOrder.yearMonthDay;
        }
        if (value.equals("DayMonthYear")) {
            return DateOrder.dayMonthYear;
        }
        if (value.equals("MonthDayYear")) {
            return DateOrder.monthDayYear;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public String toString() {
        // Returns the name from_string accepts, so dayMonthYear yields "DayMonthYear" and parses
        // back to the same constant.
        switch (this.code) {
            case 0: {
                return "YearMonthDay";
            }
            case 1: {
                return "DayMonthYear";
            }
            case 2: {
                return "MonthDayYear";
            }
            default: {
                return null;
            }
        }
    }

    public int value() {
        return this.code;
    }
}
