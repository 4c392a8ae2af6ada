/*
 * Shifts date-time values by a number of calendar or clock units, each named by a short
 * case-insensitive code, and range-checks year/month/day and hour/minute/second triples.
 * addToDateTime picks a branch by unit code. Years, quarters and months move the calendar fields
 * and clamp the day, day-like codes move a serial day number, and time codes add seconds, carrying
 * into the date when a time part is present. addToDate wraps a bare date and unwraps the result.
 * Each branch that computes a new date throws a call exception for a year outside 1 to 9999.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;

/**
 * Holds only static members; the private constructor blocks instances.
 */
public class DateTimeAdjuster
{
    public static final int SECONDS_PER_DAY = 86400;
    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;
    public static final int FOUR = 4;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int SEVEN = 7;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    
    private DateTimeAdjuster() {
    }
    
    /**
     * Recognizes the calendar unit codes, ignoring case. The code is the receiver of
     * compareToIgnoreCase, so a null code throws NullPointerException.
     */
    public static boolean isDateUnit(final String s) {
        return s.compareToIgnoreCase("yyyy") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("q") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("m") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("y") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("d") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("w") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("ww") == DateTimeAdjuster.ZERO;
    }
    
    /**
     * Recognizes only the clock codes h, n and s, ignoring case; the date codes give false here.
     */
    public static boolean isTimeUnit(final String s) {
        return s.compareToIgnoreCase("h") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("n") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("s") == DateTimeAdjuster.ZERO;
    }
    
    /**
     * Returns a new shifted value, or the input itself when it has no date and a date unit is
     * given, or null for an unrecognized code. In the date branches the int casts cut a fractional
     * amount toward zero, so 1.9 months moves one month; only the time branches keep the fraction.
     */
    public static DateTimeValue addToDateTime(final String s, final double amount, final DateTimeValue dateTime) throws FormulaFunctionCallException {
        final DateValue dateValue = dateTime.getDateValue();
        TimeValue timeValue = dateTime.getTimeValue();
        // With no date part, date units cannot apply, so the value comes back unchanged. Time
        // units move only the time, and a missing time stays missing.
        if (dateValue == null) {
            if (isDateUnit(s)) {
                return dateTime;
            }
            if (isTimeUnit(s)) {
                // Seconds per unit are 3600 for h, 60 for n and 1 for s, so 2.5 hours passes
                // 9000.0 to addNumberToTime.
                return DateTimeValue.fromDateAndTimeValues(dateValue, (timeValue == null) ? null : timeValue.addNumberToTime(amount * ((s.compareToIgnoreCase("h") == DateTimeAdjuster.ZERO) ? 3600 : ((s.compareToIgnoreCase("n") == DateTimeAdjuster.ZERO) ? 60 : 1))));
            }
            return null;
        }
        else {
            if (s.compareToIgnoreCase("yyyy") == DateTimeAdjuster.ZERO) {
                final int year = dateValue.getYear();
                final int month = dateValue.getMonth();
                int day = dateValue.getDay();
                final int newYear = year + (int)amount;
                if (newYear < 1 || newYear > 9999) {
                    throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DateYearOutOfRange");
                }
                // A February 29 moved into a non-leap year becomes February 28; for example,
                // 2024-02-29 plus one year gives 2025-02-28.
                if (day == 29 && month == 2 && !DateUtils.isLeapYear(newYear)) {
                    day = 28;
                }
                return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(newYear, month, day), timeValue);
            }
            else if (s.compareToIgnoreCase("q") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("m") == DateTimeAdjuster.ZERO) {
                final int year = dateValue.getYear();
                final int month = dateValue.getMonth();
                int day = dateValue.getDay();
                // This is a zero-based month index after the shift, and a quarter counts as three
                // months. For example, November (11) plus one quarter gives 10 + 3 = 13, so
                // newMonth is 2 and the year advances by one.
                int monthIndex = month - 1 + (int)amount * ((s.compareToIgnoreCase("q") == DateTimeAdjuster.ZERO) ? 3 : 1);
                int newMonth = monthIndex % 12 + 1;
                int newYear = year + monthIndex / 12;
                // A negative month index leaves a remainder in the previous year
                if (newMonth <= 0) {
                    // For example, January minus one month gives index -1. Java's -1 % 12 is -1,
                    // so newMonth is 0 and the year is unchanged; this step then yields December
                    // of the previous year.
                    newMonth += 12;
                    --newYear;
                }
                if (newYear < 1 || newYear > 9999) {
                    throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DateYearOutOfRange");
                }
                // Days up to 28 exist in every month, so only later days need the month-length
                // clamp; January 31 plus one month in 2023 gives February 28.
                if (day > 28) {
                    final int monthLength;
                    if (day > (monthLength = DateUtils.getDaysInMonth(newYear, newMonth))) {
                        day = monthLength;
                    }
                }
                return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(newYear, newMonth, day), timeValue);
            }
            else if (s.compareToIgnoreCase("y") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("d") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("w") == DateTimeAdjuster.ZERO || s.compareToIgnoreCase("ww") == DateTimeAdjuster.ZERO) {
                // The day-of-year, day and weekday codes all move by single days through the
                // serial day number, and ww moves by weeks of seven days. The year is checked
                // after the conversion back to calendar fields.
                final DateValue newDate = DateValue.fromCRDate(dateValue.getCRDate() + (int)amount * ((s.compareToIgnoreCase("ww") == DateTimeAdjuster.ZERO) ? 7 : 1));
                final int newYear = newDate.getYear();
                if (newYear < 1 || newYear > 9999) {
                    throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DateYearOutOfRange");
                }
                return DateTimeValue.fromDateAndTimeValues(newDate, timeValue);
            }
            else {
                if (isTimeUnit(s)) {
                    final int secondsPerUnit = (s.compareToIgnoreCase("h") == DateTimeAdjuster.ZERO) ? 3600 : ((s.compareToIgnoreCase("n") == DateTimeAdjuster.ZERO) ? 60 : 1);
                    DateTimeValue normalized = null;
                    DateValue newDate;
                    // Without a time part only whole days can change: the seconds become days cut
                    // toward zero, so 36 hours adds 1 day and 23 hours adds none.
                    if (timeValue == null) {
                        newDate = DateValue.fromCRDate(dateValue.getCRDate() + (int)(secondsPerUnit * amount / 86400.0));
                    }
                    else {
                        // The shift is added in nanoseconds, rounded to the nearest one. Normalize
                        // takes the serial date and this possibly out-of-day total and yields the
                        // date and time parts used below.
                        final long timeInNs = timeValue.getTimeInNs() + Math.round(secondsPerUnit * amount * 1.0E9);
                        normalized = DateTimeValue.Normalize(dateValue.getCRDate(), timeInNs);
                        newDate = normalized.getDateValue();
                        timeValue = normalized.getTimeValue();
                    }
                    final int newYear = newDate.getYear();
                    if (newYear < 1 || newYear > 9999) {
                        throw new FormulaFunctionCallException(ErrorMessages.getResources(), "DateYearOutOfRange");
                    }
                    // Once its year passes the range check, the normalized value is returned as
                    // is.
                    if (normalized != null) {
                        return normalized;
                    }
                    return DateTimeValue.fromDateAndTimeValues(newDate, timeValue);
                }
                else {
                    return null;
                }
            }
        }
    }
    
    /**
     * Wraps the date with no time, so time units move only whole days as traced above. Returns
     * null for an unrecognized code.
     */
    public static DateValue addToDate(final String s, final int amount, final DateValue dateValue) throws FormulaFunctionCallException {
        final DateTimeValue result = addToDateTime(s, amount, DateTimeValue.fromDateAndTimeValues(dateValue, null));
        return (result == null) ? null : result.getDateValue();
    }
    
    /**
     * Throws an argument exception for the first bad field, checked in the order year, month, day;
     * the trailing 0, 1 and 2 follow that parameter order.
     */
    public static void validateDate(final int year, final int month, final int day) throws FormulaFunctionCallException {
        // Index 0 is padding so that month numbers index the array directly. February's 28 is
        // raised to 29 for leap years below.
        final int[] daysPerMonth = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        if (year < 1 || year > 9999) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "DateYearOutOfRange", 0);
        }
        if (month < 1 || month > 12) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadMonthNumber", 1);
        }
        // Gregorian leap years from 1582 on, Julian ones before
        boolean leapYear = year % 4 == 0;
        // For example, 1500 is leap under the four-year rule, 1900 is not (divisible by 100 but
        // not by 400), and 2000 is.
        if (year >= 1582) {
            leapYear = (year % 4 == 0 && year % 100 != 0);
            if ((year % 400 == 0) || leapYear) {
                leapYear = true;
            }
        }
        int maxDay = daysPerMonth[month];
        if (month == 2 && leapYear) {
            maxDay = 29;
        }
        if (day < 1 || day > maxDay) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDayNumber", 2);
        }
    }
    
    /**
     * Hours must be 0 to 23, minutes and seconds 0 to 59, so a seconds value of 60 is rejected.
     */
    public static void validateTime(final int hours, final int minutes, final int seconds) throws FormulaFunctionCallException {
        if (hours < 0 || hours > 23) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadHours", 0);
        }
        if (minutes < 0 || minutes > 59) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadMinutes", 1);
        }
        if (seconds < 0 || seconds > 59) {
            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadSeconds", 2);
        }
    }
}
