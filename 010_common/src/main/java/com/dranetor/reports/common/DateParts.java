/*
 * Derives calendar parts, period indexes and named date ranges from DateValue and TimeValue
 * objects. Day-of-week style results come from the CRDate day count alone, shifted by 2 and split
 * into 7- or 14-day blocks. Month, quarter and half-year indexes are year times the unit count
 * plus an offset, so consecutive periods get consecutive integers. The range builders step CRDate
 * values back or forward, or rebuild dates with fromYMD, and wrap both endpoints, each included,
 * in a RangeValue. Month lengths come from the nested MonthDays table plus isLeapYear, and names
 * come from ICU DateFormatSymbols for the default locale.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.TimeValue;
import com.ibm.icu.text.DateFormatSymbols;
import com.ibm.icu.util.GregorianCalendar;

public class DateParts
{
    /**
     * Counts whole 7-day blocks in the shifted day count, using the same +2 shift as
     * getWeekdayNumber so both split days at the same boundaries; CRDate 12 gives 14 / 7 = 2.
     */
    public static int getWeekOfMonthFromDate(final DateValue dateValue) {
        return (dateValue.getCRDate() + 2) / 7;
    }
    
    /**
     * Gives the position 1..7 inside the current 7-day block for CRDate >= -2; CRDate 12 gives 14
     * % 7 + 1 = 1 and CRDate 15 gives 4. Java's % keeps the sign, so smaller day counts give 0 or
     * less.
     */
    public static int getWeekdayNumber(final DateValue dateValue) {
        return (dateValue.getCRDate() + 2) % 7 + 1;
    }
    
    /**
     * Same scheme as getWeekOfMonthFromDate but with 14-day blocks: CRDate 40 gives 42 / 14 = 3.
     */
    public static int getTwoWeekOfYear(final DateValue dateValue) {
        return (dateValue.getCRDate() + 2) / 14;
    }
    
    /**
     * Position 1..14 inside the 14-day block; CRDate 40 gives 42 % 14 + 1 = 1.
     */
    public static int getTwoWeekdayNumber(final DateValue dateValue) {
        return (dateValue.getCRDate() + 2) % 14 + 1;
    }
    
    /**
     * Two slots per month, counted from year 0: days 1..15 take the even slot and day 16 onward
     * the odd one. 2024-03-20 gives (2024 * 12 + 2) * 2 + 1 = 48581.
     */
    public static int getHalfMonthIndex(final DateValue dateValue) {
        int index = (dateValue.getYear() * 12 + dateValue.getMonth() - 1) * 2;
        if (dateValue.getDay() > 15) {
            ++index;
        }
        return index;
    }
    
    /**
     * Months are counted from year 0, so adjacent months differ by one even across a year end:
     * 2023-12 gives 24287 and 2024-01 gives 24288.
     */
    public static int getMonthIndex(final DateValue dateValue) {
        return dateValue.getYear() * 12 + dateValue.getMonth() - 1;
    }
    
    /**
     * Each threshold passed adds one, so months 1-3, 4-6, 7-9 and 10-12 add 0 to 3 to year * 4;
     * August 2024 gives 8096 + 2 = 8098.
     */
    public static int getQuarterIndex(final DateValue dateValue) {
        final int month = dateValue.getMonth();
        int index = dateValue.getYear() * 4;
        if (month > 3) {
            ++index;
        }
        if (month > 6) {
            ++index;
        }
        if (month > 9) {
            ++index;
        }
        return index;
    }
    
    /**
     * July onward adds one to year * 2, so 2024-08 gives 4049.
     */
    public static int getHalfYearIndex(final DateValue dateValue) {
        int index = dateValue.getYear() * 2;
        if (dateValue.getMonth() > 6) {
            ++index;
        }
        return index;
    }
    
    /**
     * Uses the same formula as getWeekdayNumber, so the two always agree.
     */
    public static int getDayOfWeekNumber(final DateValue dateValue) {
        return (dateValue.getCRDate() + 2) % 7 + 1;
    }
    
    /**
     * Whole hours in the nanosecond count, 3.6e12 ns each; 13:30 is 48.6e12 ns and gives 13.
     */
    public static int getHour(final TimeValue timeValue) {
        return (int)(timeValue.getTimeInNs() / 3600000000000L);
    }
    
    public static int getMinute(final TimeValue timeValue) {
        return (int)(timeValue.getTimeInNs() / 60000000000L);
    }
    
    /**
     * Built on getHour: hour 12 and above maps to 1, so noon falls in the second half.
     */
    public static int getAmPmIndex(final TimeValue timeValue) {
        return (getHour(timeValue) >= 12) ? 1 : 0;
    }
    
    public static int getDaysInYear(final int year) {
        return isLeapYear(year) ? 366 : 365;
    }
    
    /**
     * Reads the non-leap length from MonthDays and adds one only for the month at
     * MonthDays.firstMonth in a leap year; month 2 of 2024 gives 28 + 1 = 29, of 2023 gives 28.
     * Months outside 1..12 are rejected before the table is indexed.
     */
    public static int getDaysInMonth(final int year, final int month) {
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("monthN must be between 1 and 12");
        }
        int days = MonthDays.daysPerMonth[month - 1];
        if (month - 1 == MonthDays.firstMonth && isLeapYear(year)) {
            ++days;
        }
        return days;
    }
    
    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 and 2023 are not.
     */
    public static boolean isLeapYear(final int year) {
        return year % 400 == 0 || (year % 100 != 0 && year % 4 == 0);
    }
    
    /**
     * The ICU month arrays are zero-based, hence month - 1.
     */
    public static String getMonthName(final int month, final boolean abbreviated) {
        final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException("monthN must be between 1 and 12");
        }
        if (abbreviated) {
            return dateFormatSymbols.getShortMonths()[month - 1];
        }
        return dateFormatSymbols.getMonths()[month - 1];
    }
    
    /**
     * ICU weekday arrays are indexed by Calendar day constants starting at 1 for Sunday, so
     * weekday is used as-is without subtracting one.
     */
    public static String getWeekdayName(final int weekday, final boolean abbreviated) {
        final DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
        if (weekday < 1 || weekday > 7) {
            throw new IllegalArgumentException("weekdayN must be between 1 and 7");
        }
        if (abbreviated) {
            return dateFormatSymbols.getShortWeekdays()[weekday];
        }
        return dateFormatSymbols.getWeekdays()[weekday];
    }
    
    /**
     * Comes from a fresh ICU GregorianCalendar for the default locale, so it follows the runtime's
     * locale settings.
     */
    public static int getSystemFirstDayOfWeek() {
        return new GregorianCalendar().getFirstDayOfWeek();
    }
    
    public static int getSystemMinimalDaysInFirstWeekOfYear() {
        return new GregorianCalendar().getMinimalDaysInFirstWeek();
    }
    
    /**
     * Starts at the first day of the date's 7-day block by stepping back weekday number - 1 days;
     * CRDate 15 has weekday 4 and gives 12..15.
     */
    public static RangeValue getWeekRange(final DateValue dateValue) {
        final int daysIntoWeek = getWeekdayNumber(dateValue) - 1;
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - daysIntoWeek), dateValue, true, true);
    }
    
    public static RangeValue getMonthToDateRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(dateValue.getYear(), dateValue.getMonth(), 1), dateValue, true, true);
    }
    
    public static RangeValue getYearToDateRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(dateValue.getYear(), 1, 1), dateValue, true, true);
    }
    
    /**
     * Seven days including the given date: CRDate 100 gives 94..100.
     */
    public static RangeValue getLastWeekRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - 6), dateValue, true, true);
    }
    
    /**
     * Ends on the first day of the current block and starts 27 days earlier, 28 days in all;
     * CRDate 100 has weekday 5 and gives 69..96.
     */
    public static RangeValue getLastFourWeeksRange(final DateValue dateValue) {
        final int daysIntoWeek = getWeekdayNumber(dateValue) - 1;
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - daysIntoWeek - 27), DateValue.fromCRDate(dateValue.getCRDate() - daysIntoWeek), true, true);
    }
    
    /**
     * The whole block before the current one: CRDate 100 gives 89..95, just before the block that
     * starts at 96.
     */
    public static RangeValue getPriorWeekRange(final DateValue dateValue) {
        final int daysIntoWeek = getWeekdayNumber(dateValue) - 1;
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - daysIntoWeek - 7), DateValue.fromCRDate(dateValue.getCRDate() - daysIntoWeek - 1), true, true);
    }
    
    /**
     * Stepping back day days from the date lands on the previous month's last day, so no month
     * length lookup is needed; January wraps to December of the year before. 2024-03-10 gives
     * 2024-02-01..2024-02-29.
     */
    public static RangeValue getLastMonthRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue end = DateValue.fromCRDate(dateValue.getCRDate() - day);
        DateValue start;
        if (month == 1) {
            start = DateValue.fromYMD(year - 1, 12, 1);
        }
        else {
            start = DateValue.fromYMD(year, month - 1, 1);
        }
        return RangeValue.fromStartAndEndValues(start, end, true, true);
    }
    
    /**
     * CRDate 0 serves as the lower bound of the open start.
     */
    public static RangeValue getToDateRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), dateValue, true, true);
    }
    
    public static RangeValue getToYesterdayRange(final DateValue dateValue) {
        final DateValue yesterday = DateValue.fromCRDate(dateValue.getCRDate() - 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), yesterday, true, true);
    }
    
    /**
     * 9999-12-31 serves as the upper bound of the open end.
     */
    public static RangeValue getFromDateRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(dateValue, DateValue.fromYMD(9999, 12, 31), true, true);
    }
    
    public static RangeValue getAfterDateRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() + 1), DateValue.fromYMD(9999, 12, 31), true, true);
    }
    
    /**
     * The offsets are inclusive, so this range holds 31 days; the 31-60, 61-90 and before-90
     * ranges each end one day before the previous one starts, leaving no gaps or overlaps.
     */
    public static RangeValue getLast30DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - 30), dateValue, true, true);
    }
    
    public static RangeValue getLast31To60DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - 60), DateValue.fromCRDate(dateValue.getCRDate() - 31), true, true);
    }
    
    public static RangeValue getLast61To90DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() - 90), DateValue.fromCRDate(dateValue.getCRDate() - 61), true, true);
    }
    
    public static RangeValue getBeforeLast90DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(0), DateValue.fromCRDate(dateValue.getCRDate() - 91), true, true);
    }
    
    /**
     * Mirrors the past ranges: 0..+30, +31..+60, +61..+90 and +91..+365 follow one another without
     * gaps.
     */
    public static RangeValue getNext30DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(dateValue, DateValue.fromCRDate(dateValue.getCRDate() + 30), true, true);
    }
    
    public static RangeValue getNext31To60DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() + 31), DateValue.fromCRDate(dateValue.getCRDate() + 60), true, true);
    }
    
    public static RangeValue getNext61To90DaysRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() + 61), DateValue.fromCRDate(dateValue.getCRDate() + 90), true, true);
    }
    
    public static RangeValue getNextYearRange(final DateValue dateValue) {
        return RangeValue.fromStartAndEndValues(DateValue.fromCRDate(dateValue.getCRDate() + 91), DateValue.fromCRDate(dateValue.getCRDate() + 365), true, true);
    }
    
    /**
     * Only the input's year is used; the end is the day before the next period starts, taken via
     * CRDate so month lengths come from DateValue. Every quarter and half-year builder below works
     * the same way.
     */
    public static RangeValue getFirstQuarterRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue nextStart = DateValue.fromYMD(year, 4, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 1, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    public static RangeValue getSecondQuarterRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue nextStart = DateValue.fromYMD(year, 7, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 4, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    public static RangeValue getThirdQuarterRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue nextStart = DateValue.fromYMD(year, 10, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 7, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    public static RangeValue getFourthQuarterRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        // The day before January 1 of the next year, December 31, ends the fourth quarter.
        final DateValue nextStart = DateValue.fromYMD(year + 1, 1, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 10, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    public static RangeValue getFirstHalfYearRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue nextStart = DateValue.fromYMD(year, 7, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 1, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    public static RangeValue getSecondHalfYearRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        final DateValue nextStart = DateValue.fromYMD(year + 1, 1, 1);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year, 7, 1), DateValue.fromCRDate(nextStart.getCRDate() - 1), true, true);
    }
    
    /**
     * Runs from the 1st of the same month a year earlier to the same day; 2024-02-29 becomes
     * 2023-02-01..2023-02-28.
     */
    public static RangeValue getPriorYearRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        int adjustedDay = day;
        // February 29 has no counterpart in the previous year
        if (month == 2 && day == 29) {
            --adjustedDay;
        }
        final DateValue end = DateValue.fromYMD(year - 1, month, adjustedDay);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year - 1, month, 1), end, true, true);
    }
    
    /**
     * Same end as getPriorYearRange but starting on January 1: 2024-02-29 gives
     * 2023-01-01..2023-02-28.
     */
    public static RangeValue getPriorYearToDateRange(final DateValue dateValue) {
        final int year = dateValue.getYear();
        final int month = dateValue.getMonth();
        final int day = dateValue.getDay();
        int adjustedDay = day;
        // February 29 has no counterpart in the previous year
        if (month == 2 && day == 29) {
            --adjustedDay;
        }
        final DateValue end = DateValue.fromYMD(year - 1, month, adjustedDay);
        return RangeValue.fromStartAndEndValues(DateValue.fromYMD(year - 1, 1, 1), end, true, true);
    }
    
    /**
     * Static month table read by getDaysInMonth.
     */
    private static class MonthDays
    {
        public static boolean leapYearFlag;
        public static int monthsPerYear;
        public static int[] daysPerMonth;
        public static int firstMonth;
        public static int firstDay;
        
        static {
            MonthDays.leapYearFlag = false;
            MonthDays.monthsPerYear = 12;
            // Non-leap month lengths, index 0 for January.
            MonthDays.daysPerMonth = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
            // zero-based index of the month that gains a day in leap years
            MonthDays.firstMonth = 1;
            MonthDays.firstDay = 1;
        }
    }
}
