package com.jalrolor.reports.common;

import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

/** 
 * Date and time utilities.
 */
public class DateTimeUtil
{
    /** 
     * Calculates the actual week.
     * Sunday starts the week.
     * @param date the actual date.
     * @return a value that indicates the week.
     */
    public static int weekIndex(DateValue date)
    {
        // The CR date is shifted by 2 so that weeks start on Sunday.
        return (date.getCRDate() + 2) / 7;
    }


    /**
     * This is the same formula as weekdayNumber, giving 1 for Sunday through 7 for Saturday.
     * Java's % keeps the sign of the dividend, so the result stays in 1..7 only for CR dates of -2
     * or more.
     */
    public static int dayOfWeek(DateValue date)
    {
        return ((DateValue.getCRDate(date) + 2) % 7) + 1;
    }


    /** 
     * Calculates the actual biweek.
     * Sunday starts the biweek.
     * @param date the actual date.
     * @return a value that indicates the biweek.
     */
    public static int biweekIndex(DateValue date)
    {
        // The CR date is shifted by 2 so that biweeks start on Sunday.
        return (date.getCRDate() + 2) / 14;
    }


    /**
     * This is the position 1..14 within the biweek of biweekIndex. The same +2 shift makes day 1
     * the Sunday that starts the biweek.
     */
    public static int dayOfBiweek(DateValue date)
    {
        return ((date.getCRDate() + 2) % 14) + 1;
    }


    /** 
     * Calculates the actual half month.  Uses actual year and month.
     * The first half of a month gets an even index, the second half the next odd one.
     * @param date the actual date.
     * @return a value that indicates the half month.
     */
    public static int halfMonthIndex(DateValue date)
    {
        // The base is absolute half month 0.
        int calcIndex = ((date.getYear() * 12) + (date.getMonth() - 1)) * 2;
        // Days 1 to 15 fall in the first half and days 16 to the end in the second. For 2024-03-20
        // the index is ((2024*12)+2)*2+1 = 48581.
        if (date.getDay() > 15)
            calcIndex++;

        return calcIndex;
    }


    /** 
     * Calculates the actual month.
     * @param date the actual date.
     * @return a value that indicates the month.
     */
    public static int monthIndex(DateValue date)
    {
        // Consecutive months differ by one across a year boundary: December 2023 gives 24287 and
        // January 2024 gives 24288.
        return (date.getYear() * 12) + (date.getMonth() - 1);
    }


    /** 
     * Calculates the actual quarter.
     * @param date the actual date.
     * @return a value that indicates the quarter, incremented by one
     * for each quarter.
     */
    public static int quarterIndex(DateValue date)
    {
        int month = date.getMonth();

        // base is quarter 4 for the year 1.
        int calcIndex = date.getYear() * 4;

        // Each boundary passed adds one, so months 1-3 add 0 and months 10-12 add 3. August 2024
        // gives 2024*4+2 = 8098.
        if (month > 3) // 1 2 3
            calcIndex++;

        if (month > 6) // 4 5 6
            calcIndex++;

        if (month > 9) // 7 8 9
            calcIndex++;

        return calcIndex;
    }


    /** 
     * Calculates the actual half year.
     * @param date the actual date.
     * @return a value that indicates the half year.
     */
    public static int halfYearIndex(DateValue date)
    {
        // July to December get the odd index. July 2024 gives 4049 and June 2024 gives 4048.
        if (date.getMonth() > 6) // 7 8 9 10 11 12
            return (date.getYear() * 2) + 1;

        return date.getYear() * 2;
    }


    /** 
     * Calculates the weekday number based on day of the week.
     * @param date the actual date.
     * @return day of the week, Sunday=1 to Saturday=7.
     */
    public static int weekdayNumber(DateValue date)
    {
        int cDate = date.getCRDate();
        // The +2 shift is the one weekIndex uses. A CR date of 5 gives 1 (Sunday) and a CR date of
        // 11 gives 7 (Saturday).
        return ((cDate + 2) % 7) + 1;
    }


    /** 
     * Calculates the hour component of time as an integer.
     * @param time the time value, measured in nanoseconds.
     * @return a int containing the hour.
     */
    public static int getHour(TimeValue time)
    {
        long lnsTime = time.getTimeInNs();
        // The 3600L literal makes the product a long; in int arithmetic 3600*10^9 would overflow.
        // Hours are not wrapped at 24, and 13:30 (48,600,000,000,000 ns) gives 13.
        long lhours = lnsTime / (3600L*1000*1000*1000);
        return (int)lhours;
    }


    /** 
     * Calculates the minute component of time for the purpose
     * of crossjoin.  For crossjoin, it doesn't matter if we
     * measure total minutes here, since the only important thing is
     * if 2 minute value refers to the same minute.
     * @param time the time value, measured in nanoseconds.
     * @return a int containing the absolute minutes.
     */
    public static int totalMinutes(TimeValue time)
    {
        long lnsTime = time.getTimeInNs();
        // 13:30 gives 810, because minutes are counted from the start of the time value rather
        // than from the start of the hour.
        long lmins = lnsTime / (60L*1000*1000*1000);
        return (int)lmins;
    }


    /** 
     * Calculates the hour for am/pm 
     * @param time the time value.
     * @return 0 if it is AM, 1 if it is PM.
     */
    public static int amPmIndex(TimeValue time)
    {
        int hour = getHour(time);

        // Noon (hour 12) counts as PM, and hours 0 to 11 are AM.
        if (hour >= 12)
            return 1;

        return 0;
    }


    /** 
     * Calculates the number of days in a year.
     * @param year Four digits calendar year.
     * @return number of days in year
     */
    public static int daysInYear(int year)
    {
        return isLeapYear(year) ? 366 : 365;
    }


    /** 
     * Calculates the number of days in a calendar month
     * @param year Four digits calendar year.
     * @param monthN calendar month to find number of days in. JAN = 1..DEC = 12
     * @return number of days in month.
     */
    public static int daysInMonth(int year, int monthN)
    {
        // This is checked before indexing daysPerMonth, which would otherwise fail with an
        // ArrayIndexOutOfBoundsException.
        if (monthN < 1 || monthN > 12)
            throw new IllegalArgumentException("monthN must be between 1 and 12");

        int index = monthN - 1;
        int days = CalendarConstants.daysPerMonth[index];

        // Only February changes in a leap year, since the table holds its 28-day length.
        if ((index == CalendarConstants.februaryIndex) && isLeapYear(year))
            days++;

        return days;
    }

    /** The name some callers use for {@link #daysInMonth(int, int)}. */
    public static int getDaysInMonth(int year, int monthN)
    {
        return daysInMonth(year, monthN);
    }


    /** 
     * Determines if a year is a leap year or not.
     * @param year Four digits calendar year.
     * @return true if year is a leap year, false otherwise.
     */
    public static boolean isLeapYear(int year)
    {
        // The Gregorian rule is applied to every year: 2000 is a leap year, 1900 is not, and 2024
        // is.
        return ((year % 400 == 0) || ((year % 100 != 0) && (year % 4 == 0)));
    }


    /** 
     * gets the name for  a calendar month
     * @param monthN calendar month to find name for. JAN = 1..DEC = 12
     * @param bShort indicates whether short or full name is desired
     * @return name of the calendar month
     */
    public static String monthName(int monthN, boolean bShort)
    {
        // The symbols come from the default locale, so the names change with it. The month arrays
        // are zero-based, hence monthN - 1.
        DateFormatSymbols dtfSymbols = new com.ibm.icu.text.DateFormatSymbols();

        if (monthN < 1 || monthN > 12)
            throw new IllegalArgumentException("monthN must be between 1 and 12");

        if (bShort)
            return dtfSymbols.getShortMonths()[monthN - 1];
        else
            return dtfSymbols.getMonths()[monthN - 1];
    }


    /** 
     * gets the name for a weekday
     * @param weekdayN weekday to find name for. SUN = 1..SAT = 7
     * @param bShort indicates whether short or full name is desired
     * @return name of the weekday
     */
    public static String weekdayName(int weekdayN, boolean bShort)
    {
        // ICU weekday arrays are indexed from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), with
        // slot 0 unused, so weekdayN is used without an offset.
        DateFormatSymbols dtfSymbols = new com.ibm.icu.text.DateFormatSymbols();

        if (weekdayN < 1 || weekdayN > 7)
            throw new IllegalArgumentException("weekdayN must be between 1 and 7");

        if (bShort)
            return dtfSymbols.getShortWeekdays()[weekdayN];
        else
            return dtfSymbols.getWeekdays()[weekdayN];
    }


    /** 
     * Get first weekday for a calendar
     * @return first weekday of a calendar (sunday = 1).
     */
    public static int firstDayOfWeek()
    {
        // The result depends on the default locale, for example 1 for Sunday or 2 for Monday.
        // weekIndex and dayOfWeek, by contrast, always start the week on Sunday.
        Calendar defaultCal = new GregorianCalendar();

        return defaultCal.getFirstDayOfWeek();
    }


    /**
     * 
     * @return Returns minimum number of days required in the first week of year. This number will vary from 1 to 7.
     */
    public static int minDaysInFirstWeek()
    {
        // Like firstDayOfWeek, this depends on the default locale.
        Calendar defaultCal = new GregorianCalendar();

        return defaultCal.getMinimalDaysInFirstWeek();
    }


    /**
     *
     * @param date day to find the week to date AS A TIMERANGE
     * @return TimeRange for week to date AS A TIMERANGE
     */
    public static RangeValue weekToDate(DateValue date)
    {
        // dayOfWeek minus one is the number of days since Sunday, so the range starts on the
        // Sunday on or before date. For a Wednesday that is three days back.
        int nCurrentWeekDay = dayOfWeek(date);
        nCurrentWeekDay--;
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() - nCurrentWeekDay), date, true, true);
    }


    /**
    *
    * @param date day to find the month to date AS A TIMERANGE
    * @return TimeRange for month to date AS A TIMERANGE
    */
    public static RangeValue monthToDate(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(date.getYear(), date.getMonth(), 1), date, true, true);
    }


    /**
    *
    * @param date day to find the year to date AS A TIMERANGE
    * @return TimeRange for year to date AS A TIMERANGE
    */
    public static RangeValue yearToDate(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(date.getYear(), 1, 1), date, true, true);
    }


    /**
    *
    * @param date day to find the last 7 days AS A TIMERANGE
    * @return TimeRange for last 7 days AS A TIMERANGE
    */
    public static RangeValue last7Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() - 6), date, true, true);
    }


    /**
    *
    * @param date date to find the four weeks before the current week as a TIMERANGE
    * @return TimeRange for the four weeks ending on the first day of the week of date as a TIMERANGE
    */
    public static RangeValue lastFourWeeks(DateValue date)
    {
        // The end is the Sunday that starts the week of date, and the start is 27 days earlier, so
        // the range covers 28 dates counting both ends. For a Wednesday with CR date d it runs
        // from d-30 through d-3.
        int nCurrentWeekDay = dayOfWeek(date);
        nCurrentWeekDay--;
        return RangeValue.fromStartAndEndValues(
                DateValue.fromCRDate(date.getCRDate() - nCurrentWeekDay - 27),
                DateValue.fromCRDate(date.getCRDate() - nCurrentWeekDay),
                true,
                true);
    }


    /**
    *
    * @param date date to find the previous week a TIMERANGE
    * @return TimeRange for the full week before the week of date as a TIMERANGE
    */
    public static RangeValue lastWeek(DateValue date)
    {
        // The previous Sunday is seven days before this week's Sunday. The day before this week's
        // Sunday is the Saturday that closes that previous week.
        int nCurrentWeekDay = dayOfWeek(date);
        nCurrentWeekDay--;
        return RangeValue.fromStartAndEndValues(
                DateValue.fromCRDate(date.getCRDate() - nCurrentWeekDay - 7),
                DateValue.fromCRDate(date.getCRDate() - nCurrentWeekDay - 1),
                true,
                true);
    }


    /**
    *
    * @param date date to find the previous month a TIMERANGE
    * @return TimeRange for the full month before the month of date as a TIMERANGE
    */
    public static RangeValue lastMonth(DateValue date)
    {
        int nYear = date.getYear();
        int nMonth = date.getMonth();
        // Subtracting the day of the month steps back to the last day of the previous month,
        // whatever its length. March 15 minus 15 days is the last day of February, the 28th or
        // 29th.
        DateValue endDate = DateValue.fromCRDate(date.getCRDate() - date.getDay());
        DateValue startDate;
        // There is no month 0, so January wraps the start to December 1 of the previous year.
        // endDate has already crossed the year on its own.
        if (nMonth == 1)
            // January, so the last month is December of the previous year
            startDate = DateValue.fromYMD(nYear - 1, 12, 1);
        else
            startDate = DateValue.fromYMD(nYear, nMonth - 1, 1);
        return RangeValue.fromStartAndEndValues(startDate, endDate, true, true);
    }


    /**
    *
    * @param date date to determine the range until and including the date as a TIMERANGE
    * @return TimeRange until and including the date as a TIMERANGE
    */
    public static RangeValue untilDate(DateValue date)
    {
        // CR date 0 serves as the lowest bound here, and also in untilYesterday and
        // olderThan90Days.
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), date, true, true);
    }


    /**
    *
    * @param date date to determine the range until yesterday as a TIMERANGE
    * @return TimeRange until yesterday as a TIMERANGE
    */
    public static RangeValue untilYesterday(DateValue date)
    {
        DateValue yesterday = DateValue.fromCRDate(date.getCRDate() - 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), yesterday, true, true);
    }


    /**
    *
    * @param date date to determine the range from date onward as a TIMERANGE
    * @return TimeRange from date to 12/31/9999 as a TIMERANGE
    */
    public static RangeValue fromDateOnward(DateValue date)
    {
        // December 31, 9999 is the fixed upper bound, shared with fromTomorrow.
        return RangeValue.fromStartAndEndValues(date, DateValue.fromYMD(9999, 12, 31), true, true);
    }


    /**
    *
    * @param date date to determine the range from date to 12/31/9999 as a TIMERANGE
    * @return TimeRange from tomorrow forward as a TIMERANGE, assuming dates up to 12/31/9999
    */
    public static RangeValue fromTomorrow(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() + 1), DateValue.fromYMD(9999, 12, 31), true, true);
    }


    /**
     *
     * @param date date to determine the range for last 31 days from and including date as a TIMERANGE
     * @return TimeRange from 30 days before date to date.
     */
    public static RangeValue last31Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() - 30), date, true, true);
    }


    /**
    *
    * @param date date to determine the range from the previous 31 to 60 days from and including date as a TIMERANGE
    * @return TimeRange from 60 days before date to 31 days before date.
    */
    public static RangeValue previous31To60Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() - 60), DateValue.fromCRDate(date.getCRDate() - 31), true, true);
    }


    /**
    *
    * @param date date to determine the range from the previous 61 to 90 days from and including date as a TIMERANGE
    * @return TimeRange from 90 days before date to 61 days before date.
    */
    public static RangeValue previous61To90Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() - 90), DateValue.fromCRDate(date.getCRDate() - 61), true, true);
    }


    /**
    *
    * @param date date to determine the range of dates prior to 90 days before date as a TIMERANGE
    * @return TimeRange of dates prior to 90 days before date.
    */
    public static RangeValue olderThan90Days(DateValue date)
    {
        // The range ends at date-91, the day before previous61To90Days starts. Together with
        // last31Days, previous31To60Days and previous61To90Days it covers the past without gaps or
        // overlap.
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), DateValue.fromCRDate(date.getCRDate() - 91), true, true);
    }


    /**
    *
    * @param date date to determine the range of dates from date forward for a period of 30 as a TIMERANGE
    * @return TimeRange of dates from date through the 30th day after it.
    */
    public static RangeValue next30Days(DateValue date)
    {
        // The range covers date through date+30, which is 31 dates. next31To60Days picks up at
        // date+31, so the forward ranges join without gaps.
        return RangeValue.fromStartAndEndValues(date, DateValue.fromCRDate(date.getCRDate() + 30), true, true);
    }


    /**
    *
    * @param date date to determine the range of dates the next 31 to 60 days as a TIMERANGE
    *  Today counts as day 0, so the range runs from the 31st through the 60th day after
    * @return TimeRange of dates for the next 31 to 60 days
    */
    public static RangeValue next31To60Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() + 31), DateValue.fromCRDate(date.getCRDate() + 60), true, true);
    }


    /**
    *
    * @param date date to determine the range of dates the next 61 to 90 days as a TIMERANGE
    *  Today counts as day 0, so the range runs from the 61st through the 90th day after
    * @return TimeRange of dates for the next 61 to 90 days
    */
    public static RangeValue next61To90Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() + 61), DateValue.fromCRDate(date.getCRDate() + 90), true, true);
    }


    /**
    *
    * @param date date to determine the range of dates the next 91 to 365 days as a TIMERANGE
    *  Today counts as day 0, so the range runs from the 91st through the 365th day after
    * @return TimeRange of dates for the next 91 to 365 days
    */
    public static RangeValue next91To365Days(DateValue date)
    {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(date.getCRDate() + 91), DateValue.fromCRDate(date.getCRDate() + 365), true, true);
    }


    /**
    *
    * @param date is used to find the matching quarter
    * @return TimeRange of dates for the first quarter
    */
    public static RangeValue firstQuarter(DateValue date)
    {
        int nYear = date.getYear();
        // The day before the first of the next quarter gives the quarter's last day without a
        // month-length lookup. Only the year of date is used, so any date in the year yields the
        // same range.
        DateValue nextMonth1 = DateValue.fromYMD(nYear, 4, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 1, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the matching quarter
    * @return TimeRange of dates for the second quarter
    */
    public static RangeValue secondQuarter(DateValue date)
    {
        int nYear = date.getYear();
        DateValue nextMonth1 = DateValue.fromYMD(nYear, 7, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 4, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the matching quarter
    * @return TimeRange of dates for the third quarter
    */
    public static RangeValue thirdQuarter(DateValue date)
    {
        int nYear = date.getYear();
        DateValue nextMonth1 = DateValue.fromYMD(nYear, 10, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 7, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the matching quarter
    * @return TimeRange of dates for the fourth quarter
    */
    public static RangeValue fourthQuarter(DateValue date)
    {
        int nYear = date.getYear();
        // January 1 of the next year minus one day is December 31, so the year rollover needs no
        // special case.
        DateValue nextMonth1 = DateValue.fromYMD(nYear + 1, 1, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 10, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the matching half year
    * @return TimeRange of dates for the first half year
    */
    public static RangeValue firstHalfYear(DateValue date)
    {
        int nYear = date.getYear();
        DateValue nextMonth1 = DateValue.fromYMD(nYear, 7, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 1, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the matching half year
    * @return TimeRange of dates for the second half year
    */
    public static RangeValue secondHalfYear(DateValue date)
    {
        int nYear = date.getYear();
        DateValue nextMonth1 = DateValue.fromYMD(nYear + 1, 1, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear, 7, 1), DateValue.fromCRDate(nextMonth1.getCRDate() - 1), true, true);
    }


    /**
    *
    * @param date is used to find the previous years mtd
    * @return TimeRange of dates for the previous years mtd
    */
    public static RangeValue monthToDateLastYear(DateValue date)
    {
        int nYear = date.getYear();
        int nMonth = date.getMonth();
        int nDay = date.getDay();
        // The year before a leap year is never a leap year, so February 29 has no counterpart. It
        // is moved to the 28th before the year is lowered.
        if (nMonth == 2 && nDay == 29)
        {
            // leap year Feb 29, use Feb 28
            nDay--;
        }
        DateValue lastDate = DateValue.fromYMD(nYear - 1, nMonth, nDay);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear - 1, nMonth, 1), lastDate, true, true);
    }


    /**
    *
    * @param date is used to find the previous years ytd
    * @return TimeRange of dates for the previous years ytd
    */
    public static RangeValue yearToDateLastYear(DateValue date)
    {
        int nYear = date.getYear();
        int nMonth = date.getMonth();
        int nDay = date.getDay();
        // This is the same leap day adjustment as in monthToDateLastYear. Only the end date needs
        // it, because the start is always January 1.
        if (nMonth == 2 && nDay == 29)
        {
            // leap year Feb 29, use Feb 28
            nDay--;
        }
        DateValue lastDate = DateValue.fromYMD(nYear - 1, nMonth, nDay);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(nYear - 1, 1, 1), lastDate, true, true);
    }



    private static class CalendarConstants
    {
        public static boolean leapDisabled = false;

        public static int monthsPerYear = 12;

        /**
         * The array is indexed by month minus one. February holds its common-year length, and
         * daysInMonth adds the leap day.
         */
        public static int[] daysPerMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        /**
         * This must remain the index of February in daysPerMonth.
         */
        public static int februaryIndex = 1;

        public static int defaultFirstDay = 1;
    }
}
