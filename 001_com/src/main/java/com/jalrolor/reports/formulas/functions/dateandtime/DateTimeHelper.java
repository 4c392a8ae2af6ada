/*
 * Holds static date and time helpers for the formula functions: interval-code checks, date-time
 * arithmetic by interval, date and time range validation, and the local UTC offset.
 * addToDateTimeValue is the core; it branches on the interval code, shifts years, months, days or
 * seconds, and throws when the result falls outside years 1 to 9999. addToDate wraps it for dates
 * that have no time part. The integer constants name interval kinds and week-of-year rules.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaResources;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimeHelper
{
    private DateTimeHelper()
    {
    }

    /**
     * Matches case-insensitively, so "YYYY" and "yyyy" are both date intervals; "y", "d" and "w"
     * all count as day-sized units in addToDateTimeValue.
     */
    public static boolean isDateInterval(String type)
    {
        return type.compareToIgnoreCase("yyyy") == 0
            || type.compareToIgnoreCase("q") == 0
            || type.compareToIgnoreCase("m") == 0
            || type.compareToIgnoreCase("y") == 0
            || type.compareToIgnoreCase("d") == 0
            || type.compareToIgnoreCase("w") == 0
            || type.compareToIgnoreCase("ww") == 0;
    }

    /**
     * Hour, minute and second codes; any code in neither this set nor the date set is treated as
     * invalid by addToDateTimeValue.
     */
    public static boolean isTimeInterval(String type)
    {
        return type.compareToIgnoreCase("h") == 0
            || type.compareToIgnoreCase("n") == 0
            || type.compareToIgnoreCase("s") == 0;
    }

    /**
     * 86,400 seconds, used to turn a seconds offset into whole days when there is no time part.
     */
    public static final int SECONDS_PER_DAY = 24 * 60 * 60;


    // adds amount intervals of the given type to dateAndTime
    // (returns null for an unknown interval type).
    // throws if the resulting year is out of range.
    public static DateTimeValue addToDateTimeValue(String type, double amount, DateTimeValue dateAndTime) throws FormulaFunctionCallException
    {
        DateValue date = dateAndTime.getDateValue();
        TimeValue time = dateAndTime.getTimeValue();
        // With no date part, date intervals return the value unchanged and time intervals move
        // only the time.
        if (date == null)
        {
            if (isDateInterval(type))
                return dateAndTime;
            else if (isTimeInterval(type))
            {
                if (time != null)
                {
                    // Converts the interval into seconds per unit: 3600 for hours, 60 for minutes,
                    // 1 for seconds.
                    double factor = type.compareToIgnoreCase("h") == 0
                        ?  60 * 60
                        : type.compareToIgnoreCase("n") == 0
                        ?  60
                        :  1;

                    time = time.addNumberToTime( amount * factor);
                }
                return DateTimeValue.fromDateAndTimeValues(date, time);
            }
            else
            {
                /// Invalid interval argument
                return null;
            }
        }
        else
        {
            DateTimeValue resultValue;
            int year = date.getYear();
            int month = date.getMonth();
            int day = date.getDay();

            int newMonth;
            int newYear;
            if (type.compareToIgnoreCase("yyyy") == 0 )
            {
                // The cast truncates toward zero, so an amount of 1.9 adds one year and -1.9
                // subtracts one.
                newYear = year + (int) amount;
                if (newYear < 1 || newYear > 9999)
                    throw new FormulaFunctionCallException(FormulaResources.getInstance(), "DateYearOutOfRange");
                // Keeps the date valid when moving off a leap day, for example 2024-02-29 plus one
                // year gives 2025-02-28.
                if (day == 29 && month == 2 && !DateTimeUtil.isLeapYear(newYear))
                {
                    day = 28;
                }
                resultValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(newYear, month, day), time);
            }
            else if (type.compareToIgnoreCase("q") != 0 && type.compareToIgnoreCase("m") != 0)
            {
                if (type.compareToIgnoreCase("y") == 0 || type.compareToIgnoreCase("d") == 0 || type.compareToIgnoreCase("w") == 0 || type.compareToIgnoreCase("ww") == 0)
                {
                    // "y", "d" and "w" each add days, while "ww" adds weeks; 2024-01-01 plus 2
                    // "ww" becomes the day number plus 14, which is 2024-01-15.
                    int mult = type.compareToIgnoreCase("ww") == 0 ? 7 : 1;
                    DateValue newDate = DateValue.fromCRDate(date.getCRDate() + mult * (int) amount);
                    int newYear1 = newDate.getYear();
                    if (newYear1 < 1 || newYear1 > 9999)
                        throw new FormulaFunctionCallException(FormulaResources.getInstance(), "DateYearOutOfRange");
                    resultValue = DateTimeValue.fromDateAndTimeValues(newDate, time);
                }
                else
                {
                    /// Invalid interval argument
                    if (! isTimeInterval( type ) )
                    {
                        return null;
                    }


                    int factor = type.compareToIgnoreCase("h") == 0
                            ?  60 * 60
                            : type.compareToIgnoreCase("n") == 0
                            ?  60
                            :  1 ;

                    DateTimeValue newDateAndTime = null;
                    DateValue newDate;
                    if (time == null)
                    {
                        // Without a time part only whole days are added, and the division
                        // truncates: 30 hours is 108,000 seconds, which gives 1 day, so the
                        // remaining 6 hours are dropped.
                        newDate = DateValue.fromCRDate(date.getCRDate() + (int) ((factor * amount) / SECONDS_PER_DAY));
                    }
                    else
                    {
                        // Works in nanoseconds, so 1.5 minutes adds 90 times 1E09; the sum can go
                        // past one day or below zero, and the date and time are then taken from
                        // the value Normalize builds from the day number and that sum.
                        long newTimeInNs = time.getTimeInNs() + Math.round( factor * amount * 1E09);
                        newDateAndTime = DateTimeValue.Normalize(date.getCRDate(), newTimeInNs);
                        newDate = newDateAndTime.getDateValue();
                        time = newDateAndTime.getTimeValue();
                    }


                    int newYear1 = newDate.getYear();
                    if (newYear1 < 1 || newYear1 > 9999)
                        throw new FormulaFunctionCallException(FormulaResources.getInstance(), "DateYearOutOfRange");
                    if (null != newDateAndTime)
                    {
                        resultValue = newDateAndTime;
                    }
                    else
                    {
                        resultValue = DateTimeValue.fromDateAndTimeValues(newDate, time);
                    }
                }
            }
            else
            {
                // Switches to a zero-based month so that % and / split the total into month and
                // year offsets.
                month--;
                int interval = type.compareToIgnoreCase("q") == 0 ? 3 : 1;
                month += interval * (int) amount;
                newMonth = 1 + month % 12;
                // Java's % and / truncate toward zero, so negative totals need the correction
                // below: March minus 4 months gives month -2, newMonth -1 and no year change,
                // corrected to November of the year before.
                newYear = year + month / 12;
                if (newMonth <= 0)
                {
                    newMonth += 12;
                    newYear--;
                }
                if (newYear < 1 || newYear > 9999)
                    throw new FormulaFunctionCallException(FormulaResources.getInstance(), "DateYearOutOfRange");
                // Clamps to the end of the target month, so January 31 plus one month in 2023
                // gives February 28.
                if (day > 28)
                {
                    int daysInMonth = DateTimeUtil.getDaysInMonth(newYear, newMonth);
                    if (day > daysInMonth)
                        day = daysInMonth;
                }
                resultValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(newYear, newMonth, day), time);;
            }
            return resultValue;
        }
    }

    /**
     * Wraps the date with a null time; time intervals then add only whole days, and an unknown
     * interval code gives null.
     */
    public static DateValue addToDate(String type, int amount, DateValue date) throws FormulaFunctionCallException
    {
        DateTimeValue temp = addToDateTimeValue(type, amount, DateTimeValue.fromDateAndTimeValues(date, null));;
        return temp == null ? null : temp.getDateValue();
    }

    /// throws if the date is incorrect
    public static void validateDate(int year, int month, int day) throws FormulaFunctionCallException
    {
        // Index 0 is padding so that a month number indexes the table directly; February's 28 is
        // raised to 29 in leap years below.
        final int[] maxdays = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

        if (year < 1 || year > 9999)
        {
            /// Year must be between 1 and 9999
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"DateYearOutOfRange", 0);
        }
        if (month < 1 || month > 12)
        {
            /// Month must be between 1 and 12
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"BadMonthNumber", 1);
        }
        boolean isLeapYear;
        // Leap years follow the Gregorian rule from 1582 and every-fourth-year before it, so 1500
        // is a leap year here but 1900 is not.
        if (year >= 1582)   // Gregorian calendar was introduced in 1582
        {
            isLeapYear = ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
        }
        else
        {
            isLeapYear = (year % 4 == 0);
        }

        int daysInMonth = maxdays[month];
        if (month == 2 && isLeapYear )
            daysInMonth = 29;

        // The last argument of each exception is the position of the offending argument: 0 for
        // year, 1 for month, 2 for day.
        if (day < 1 || day > daysInMonth)
        {
            /// Day must be between 1 and the number of days in the month
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"BadDayNumber", 2);
        }

    }

    /**
     * Checks a 24-hour clock; a value of 60 seconds is rejected, and the argument positions 0, 1
     * and 2 map to hour, minute and second.
     */
    public static void validateTime(int hour, int minute, int second) throws FormulaFunctionCallException
    {
        if (hour < 0 || hour > 23)
        {
            /// Hours should be between 0 and 23
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"BadHours", 0);
        }
        if (minute < 0 || minute > 59)
        {
            /// Minutes should be between 0 and 59
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"BadMinutes", 1);
        }
        if (second < 0 || second > 59)
        {
            /// Seconds should be between 0 to 59
            throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),"BadSeconds", 2);
        }
    }

    /**
     * Reads both the date and time parts, so neither may be null; the zone is the JVM default one.
     */
    public static int getUtcOffsetMinutes( DateTimeValue dateTime )
    {
        TimeZone tz = TimeZone.getDefault();

        Calendar cal = Calendar.getInstance();
        int     month = Calendar.JANUARY;

        // Maps the 1-based month to Calendar's constant; an out-of-range month trips the assertion
        // and otherwise leaves January.
        switch ( dateTime.getDateValue().getMonth() )
        {
            case 1:     month = Calendar.JANUARY;      break;
            case 2:     month = Calendar.FEBRUARY;     break;
            case 3:     month = Calendar.MARCH;        break;
            case 4:     month = Calendar.APRIL;        break;
            case 5:     month = Calendar.MAY;          break;
            case 6:     month = Calendar.JUNE;         break;
            case 7:     month = Calendar.JULY;         break;
            case 8:     month = Calendar.AUGUST;       break;
            case 9:     month = Calendar.SEPTEMBER;    break;
            case 10:    month = Calendar.OCTOBER;      break;
            case 11:    month = Calendar.NOVEMBER;     break;
            case 12:    month = Calendar.DECEMBER;     break;
            default:
                CrystalAssert.assertTrue( false );
        }

        cal.setTimeZone( tz );
        cal.set( dateTime.getDateValue().getYear(), month, dateTime.getDateValue().getDay(), dateTime.getTimeValue().getHours(), dateTime.getTimeValue().getMinutes() );
        // Adds the zone and daylight-saving offsets in milliseconds and negates the total in
        // minutes, so a zone two hours ahead of UTC with no daylight saving returns -120.
        return -( ( cal.get( Calendar.ZONE_OFFSET ) + cal.get( Calendar.DST_OFFSET ) ) / 1000 / 60 );
    }

    // interval types
    public static final int INTERVAL_DAY_OF_YEAR = 0;  // Day of year
    public static final int INTERVAL_DAY = 1;  // Day
    public static final int INTERVAL_WEEKDAY = 2;  // Weekday
    public static final int INTERVAL_WEEK = 3;  // Week
    public static final int INTERVAL_WEEK_OF_YEAR = 4;  // Week of year
    public static final int INTERVAL_MONTH = 5;  // Month
    public static final int INTERVAL_QUARTER = 6;  // Quarter
    public static final int INTERVAL_YEAR = 7;  // Year

    // week of year calculation type
    public static final int FIRST_WEEK_CONTAINS_JAN1 = 1;  // The week which contains 1/1
    public static final int FIRST_WEEK_FOUR_DAYS = 2;  // The first four-day week beginning on or after 1/1
    public static final int FIRST_WEEK_FULL = 3;  // First full week
}
