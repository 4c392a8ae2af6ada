package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Contains a bunch of static methods to help in the date/time functions
 */
public class DateTimeHelper {
    /**
     * Also used in literal form as 86400 in addInterval for whole days of seconds.
     */
    public static final int secondsPerDay = 86400;
    public static final int zeroValue     = 0;
    public static final int oneValue      = 1;
    public static final int twoValue      = 2;
    public static final int threeValue    = 3;
    public static final int fourValue     = 4;
    public static final int fiveValue     = 5;
    public static final int sixValue      = 6;
    public static final int sevenValue    = 7;
    public static final int firstOption   = 1;
    public static final int secondOption  = 2;
    public static final int thirdOption   = 3;
    
    private DateTimeHelper()
    {
    }
    
    /**
     * Returns true if the string corresponds to an interval that operates on
     * dates.
     */
    public static boolean isDateInterval(String interval) {
        // Matching ignores case, so "YYYY" and "yyyy" are the same interval; "y", "d" and "w" all
        // add days.
        return interval.compareToIgnoreCase("yyyy") == 0 ||
               interval.compareToIgnoreCase("q") == 0 ||
               interval.compareToIgnoreCase("m") == 0 ||
               interval.compareToIgnoreCase("y") == 0 || // Y is day of year
               interval.compareToIgnoreCase("d") == 0 || // d is day
               interval.compareToIgnoreCase("w") == 0 ||
               interval.compareToIgnoreCase("ww") == 0;  // Week of year
    }

    /**
     * Returns true if the string corresponds to an interval that operates on
     * times.
     */
    public static boolean isTimeInterval(String interval) {
        return interval.compareToIgnoreCase("h") == 0 ||
               interval.compareToIgnoreCase("n") == 0 ||
               interval.compareToIgnoreCase("s") == 0;
    }

    // Add an interval to a datetime value.
    public static DateTimeValue addInterval(String interval, double increment,
                                            DateTimeValue dateAndTime)
        throws FormulaFunctionCallException {

        DateValue dateValue = dateAndTime.getDateValue();
        TimeValue timeValue = dateAndTime.getTimeValue();

        // If there is no date part, return the value unchanged for date
        // intervals and shift only the time for time intervals.
        if (dateValue == null) {
            // A time-only value cannot move by date units, so it is returned unchanged; unknown
            // intervals yield null.
            if (isDateInterval(interval))
                return dateAndTime;
            else if (isTimeInterval(interval)) {
                if (timeValue != null) {
                    int factor = 1;
                    if (interval.compareToIgnoreCase("h") == 0)
                        factor = 60 * 60;
                    else if (interval.compareToIgnoreCase("n") == 0)
                        factor = 60;
                    // Time-only values add seconds without carrying overflow into a date, since
                    // there is none.
                    timeValue = timeValue.addNumberToTime(increment * factor);
                }
                return DateTimeValue.fromDateAndTimeValues(dateValue, timeValue);
            } else
                return null;
        }

        if (interval.compareToIgnoreCase("yyyy") == 0) {
            // Add that number to the year field
            int year = dateValue.getYear();
            int month = dateValue.getMonth();
            int day = dateValue.getDay();
            // The fractional part of the increment is dropped, e.g. 1.7 years adds 1.
            int newYear = year + (int) increment;

            // Verify year is within range
            if (newYear < 1 || newYear > 9999)
                throw new FormulaFunctionCallException("JRC00002282", "", FormulaResources
                    .getResources(), "DateYearOutOfRange");

            // If day is 29 February, and the new year is not a leap year, set
            // day to 28
            if (day == 29 && month == 2 && !DateTimeUtil.isLeapYear(newYear))
                day = 28;

            return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(newYear, month,
                                                                         day), timeValue);
        } else if (interval.compareToIgnoreCase("q") == 0 ||
                   interval.compareToIgnoreCase("m") == 0) {
            int year = dateValue.getYear();
            int month = dateValue.getMonth();
            int day = dateValue.getDay();
            // Convert quarters to months
            int monthsPerUnit = 1;
            if (interval.compareToIgnoreCase("q") == 0)
                monthsPerUnit = 3;
            // Add the number of months to current month. Note that zero-based
            // months are much easier to compute than one-based months.
            int totalMonths = (month - 1) + monthsPerUnit * (int) increment;
            int zeroBasedMonth = totalMonths % 12;
            int yearsToAdd = totalMonths / 12;
            // zeroBasedMonth may be negative if increment was.
            // If so we take one year from the year and add 12 months to the
            // month.
            if (zeroBasedMonth < 0) {
                yearsToAdd--;
                zeroBasedMonth += 12;
            }
            // Convert back from zero-based months
            month = zeroBasedMonth + 1;
            year += yearsToAdd;
            // Verify year is within range
            if (year < 1 || year > 9999)
                throw new FormulaFunctionCallException("JRC00002283", "", FormulaResources
                    .getResources(), "DateYearOutOfRange");
            // If day is 29-31, and the new month doesn't have that many days,
            // clamp day to the last day of that month
            if (day > 28) {
                int daysInMonth = DateTimeUtil.NDaysInMonth(year, month);
                if (day > daysInMonth)
                    day = daysInMonth;
            }
            return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day),
                                                       timeValue);
        } else if (interval.compareToIgnoreCase("y") == 0 ||
                   interval.compareToIgnoreCase("d") == 0 ||
                   interval.compareToIgnoreCase("w") == 0 ||
                   interval.compareToIgnoreCase("ww") == 0) {
            // w is mapped to day.
            int factor = 1;
            if (interval.compareToIgnoreCase("ww") == 0)
                factor = 7;
            // Day intervals move the date's day number directly; "ww" multiplies by 7 days.
            DateValue newDate = DateValue.fromCRDate(dateValue.getCRDate() +
                                                     ((int) increment) * factor);
            int year = newDate.getYear();
            if (year < 1 || year > 9999)
                throw new FormulaFunctionCallException("JRC00002284", "", FormulaResources
                    .getResources(), "DateYearOutOfRange");
            return DateTimeValue.fromDateAndTimeValues(newDate, timeValue);
        } else if (isTimeInterval(interval)) {
            // Convert hours and minutes to seconds
            int factor = 1; // s
            if (interval.compareToIgnoreCase("h") == 0) // Hour
                factor = 60 * 60;
            else if (interval.compareToIgnoreCase("n") == 0) // Minute
                factor = 60;
            // Add the increment * factor seconds to the date and time
            DateValue newDate;
            DateTimeValue newDateTime = null;
            // Without a time part, only whole days of the shifted seconds count, e.g. 30 hours
            // adds 1 day.
            if (timeValue == null)
                newDate = DateValue.fromCRDate(dateValue.getCRDate() +
                                               (int) (increment * factor / 86400));
            else {
                // Add the number of nanoseconds represented by increment *
                // factor to the time, then let DateTimeValue.Normalize do the
                // hard work
                long nanosToAdd = Math.round(increment * factor * 1.0E+09);
                nanosToAdd += timeValue.getTimeInNs();
                newDateTime = DateTimeValue.Normalize(dateValue.getCRDate(), nanosToAdd);
                newDate = newDateTime.getDateValue();
                timeValue = newDateTime.getTimeValue();
            }
            // Validate year
            int year = newDate.getYear();
            // The date part was shifted, so its year is checked against 1 to 9999 like the other
            // branches.
            if (year < 1 || year > 9999)
                throw new FormulaFunctionCallException("JRC00002285", "", FormulaResources
                    .getResources(), "DateYearOutOfRange");
            // Done
            if (newDateTime != null)
                return newDateTime;
            else
                return DateTimeValue.fromDateAndTimeValues(newDate, timeValue);
        } else
            // Other intervals
            return null;
    }

    /**
     * Date-only version: the date goes in with no time, and a null result for an unknown interval
     * is passed on.
     */
    public static DateValue addInterval(String interval, int increment, DateValue date)
        throws FormulaFunctionCallException {
        DateTimeValue dateTime = DateTimeHelper.addInterval(interval, increment,
                                                            DateTimeValue
                                                                .fromDateAndTimeValues(date,
                                                                                       null));
        return (dateTime == null) ? null : dateTime.getDateValue();
    }

    /**
     * This function validates a date which is composed of a year number, a month
     * number and a day number.
     *
     * @param year
     *            the number of the desired year
     * @param month
     *            the number of the desired month [1-12]
     * @param day
     *            the number of the desired day [1-{28,29,30,31}]
     * @exception FormulaFunctionCallException
     *                if year, month or day is invalid
     */
    public static void validateDate(int year, int month, int day)
        throws FormulaFunctionCallException {
        // Index 0 is a placeholder so months can index directly; February's 28 is raised for leap
        // years below.
        int days[] = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        // validate the year
        if (year < 1 || year > 9999)
            throw new FormulaFunctionArgumentException("JRC00002286", "", FormulaResources
                .getResources(), "DateYearOutOfRange", 0);

        // validate the month
        if (month < 1 || month > 12)
            throw new FormulaFunctionArgumentException("JRC00002287", "", FormulaResources
                .getResources(), "BadMonthNumber", 1);
        // Gregorian leap rule applies from 1582 on, and every fourth year before then, so 1500 is
        // a leap year here.
        boolean isLeapYear = (year >= 1582) ? ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0))
                : (year % 4) == 0;
        int maxDay = days[month];
        if (month == 2 && isLeapYear)
            maxDay = 29;
        // The last argument of each exception is the index of the bad argument: 0 year, 1 month, 2
        // day.
        if (day < 1 || day > maxDay)
            throw new FormulaFunctionArgumentException("JRC00002288", "", FormulaResources
                .getResources(), "BadDayNumber", 2);
    }

    /**
     * This function validates a time which is composed of a hour number, a
     * minute number and a second number.
     *
     * @param hours
     *            the number of the hour
     * @param minutes
     *            the number of the minutes
     * @param seconds
     *            the number of the seconds
     */
    public static void validateTime(int hours, int minutes, int seconds)
        throws FormulaFunctionCallException {
        // validate the hours
        if (hours < 0 || hours > 23)
            throw new FormulaFunctionArgumentException("JRC00002289", "", FormulaResources
                .getResources(), "BadHours", 0);

        // validate the minutes
        if (minutes < 0 || minutes > 59)
            throw new FormulaFunctionArgumentException("JRC00002290", "", FormulaResources
                .getResources(), "BadMinutes", 1);

        // validate the seconds
        if (seconds < 0 || seconds > 59)
            throw new FormulaFunctionArgumentException("JRC00002291", "", FormulaResources
                .getResources(), "BadSeconds", 2);
    }

    /**
     * Return the UTC offset, in minutes, for this date and time
     * including any DST adjustment.
     */
    public static int getUtcOffsetMinutes(DateTimeValue dtVal) {
        // The offset comes from the default JVM time zone, so results vary with the host's
        // settings.
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = Calendar.getInstance();
        
        // Make month zero-based
        int month = 0;
        // Maps the one-based month to the Calendar constant, which is zero-based.
        switch (dtVal.getDateValue().getMonth()) {
        case 1:
            month = Calendar.JANUARY;
            break;
        case 2:
            month = Calendar.FEBRUARY;
            break;
        case 3:
            month = Calendar.MARCH;
            break;
        case 4:
            month = Calendar.APRIL;
            break;
        case 5:
            month = Calendar.MAY;
            break;
        case 6:
            month = Calendar.JUNE;
            break;
        case 7:
            month = Calendar.JULY;
            break;
        case 8:
            month = Calendar.AUGUST;
            break;
        case 9:
            month = Calendar.SEPTEMBER;
            break;
        case 10:
            month = Calendar.OCTOBER;
            break;
        case 11:
            month = Calendar.NOVEMBER;
            break;
        case 12:
            month = Calendar.DECEMBER;
            break;
        default:
            // Invalid month
            CrystalAssert.ASSERT(false);
        }
        
        cal.setTimeZone(tz);
        // Seconds are left unset, so they keep the current time's value; the date and a time part
        // are both required.
        cal.set(dtVal.getDateValue().getYear(), month, 
            dtVal.getDateValue().getDay(), dtVal.getTimeValue().getHours(), 
            dtVal.getTimeValue().getMinutes());
        
        int tzOffset = cal.get(Calendar.ZONE_OFFSET);
        int tzDST = cal.get(Calendar.DST_OFFSET);

        // The sign is flipped, so a zone east of UTC, e.g. UTC+2, gives -120.
        return -((tzOffset + tzDST) / 1000 / 60);
    }
}
