package com.dranetor.reports.common.value;

import com.ibm.icu.text.DateFormat;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A time-of-day value, stored internally as the number of nanoseconds
 * from midnight.
 */
public class TimeValue extends FormulaValue implements Comparable {
    /**
     * Sentinel meaning no time, used by fromCRTime and getCRTime.
     */
    public static final int nullCRTime = -1;
    public static final int hoursPerDay = 24;
    public static final int minutesPerHour = 60;
    public static final int secondsPerMinute = 60;
    public static final int secondsPerDay = hoursPerDay * minutesPerHour * secondsPerMinute;
    public static final int nanosecondsPerMillisecond = 1000 * 1000;
    /**
     * One billion still fits in an int, so this product does not overflow before widening.
     */
    public static final long nanosecondsPerSecond = 1000 * 1000 * 1000;
    public static final long nanosecondsPerMinute = 60 * nanosecondsPerSecond;
    public static final long nanosecondsPerHour = 60 * nanosecondsPerMinute;
    public static final long nanosecondsPerDay = ((long)hoursPerDay) * nanosecondsPerHour;               // prevent overflow
    public static final long minTimeInNs = 0;
    /**
     * Equals 86,399,999,999,999.
     */
    public static final long maxTimeInNs = nanosecondsPerDay - 1;                                        // the last nanosecond of the day
    public static final TimeValue min = new TimeValue(minTimeInNs);                                     // actually midnight
    public static final TimeValue max = new TimeValue(maxTimeInNs);                                     // last nanosecond of the day
    // the max time value with seconds precision.
    public static final TimeValue maxTimeValueInSeconds = new TimeValue(maxTimeInNs - (maxTimeInNs % nanosecondsPerSecond)); // last second of the day

    private final long timeInNs;

    /**
     * Construct a new instance.  timeInNs is the number of nanoseconds
     * since midnight.
     */
    private TimeValue(long timeInNs) {
        // Every instance holds a value in 0..maxTimeInNs; out-of-range input throws.
        if (timeInNs < minTimeInNs)
            throw new IllegalArgumentException("timeInNs is less than minTimeInNs");
        if (timeInNs > maxTimeInNs)
            throw new IllegalArgumentException("timeInNs is greater than maxTimeInNs");
        this.timeInNs = timeInNs;
    }

    /**
     * No range checks here; callers validate each field first.
     */
    private static long toNanosFromHMSN(int hour, int min, int sec, long nanos) {
        return ((long) hour) * nanosecondsPerHour
        + ((long) min) * nanosecondsPerMinute + ((long) sec) * nanosecondsPerSecond + nanos;
    }

    /**
     * Seconds are rounded to the nearest nanosecond, e.g. 1.5 becomes 1,500,000,000.
     */
    private static long toNanosFromHMS(int hour, int min, double sec) {
        return ((long) hour) * nanosecondsPerHour
        + ((long) min) * nanosecondsPerMinute + Math.round(sec * nanosecondsPerSecond);
    }

    /**
     * Takes a long number of nanoseconds and returns a new
     * value that is greater than or equal to minTimeInNs, and
     * less than or equal to maxTimeInNs.
     */
    public static long NormalizeTimeInNs(long timeNs) {
        // create a value >= 0, but less than nanosecondsPerDay that represents a matching value
        // of the input -- this handles negative value

        // this is actually a replacement for % nanosecondsPerDay which can return negative
        // values if timeNs is less than 0
        boolean neg = (timeNs < 0);
        // Negating after subtracting one keeps Long.MIN_VALUE from overflowing. For example, -1
        // gives 0, which maps to maxTimeInNs.
        timeNs = (neg ? -timeNs - 1 : timeNs);
        timeNs = (timeNs % nanosecondsPerDay);
        // Mirrors the remainder back into the day, e.g. -nanosecondsPerDay maps to 0.
        timeNs = (neg ? nanosecondsPerDay - timeNs - 1 : timeNs);
        return timeNs;
    }

    /**
     * Return a TimeValue for the current time.
     */
    public static TimeValue now() {
        // Uses the default time zone; the locale only selects the calendar conventions.
        return fromCalendar(new GregorianCalendar(Locale.US));
    }

    /**
     * Return a TimeValue for the given number of nanoseconds
     * since midnight.
     */
    public static TimeValue fromTimeInNs(long n) {
        // Reuses the shared instances for the two ends of the day.
        if (n == min.timeInNs)
            return min;
        if (n == max.timeInNs)
            return max;
        return new TimeValue(n);
    }

    /**
     * This factory method returns a TimeValue from a
     * number of seconds since midnight.
     * Returns null if crTime is nullCRTime.
     */
    public static TimeValue fromCRTime(int crTime) {
        // For example, 3600 gives 01:00:00. Any other negative value, or one past 86399, throws.
        return crTime == nullCRTime
        ? null : fromTimeInNs(((long) crTime) * nanosecondsPerSecond);
    }

    /**
     * Convert from an OLE date, using the fractional part as the time of day.
     * @param oleDate between 0.0 and 1.0
     * @return TimeValue between 0:0:0:0 and 23:59:59:999999999
     */
    public static TimeValue fromOleDate(double oleDate)
    {
        // Truncation keeps only the fraction. The absolute value makes a negative date count
        // forward, e.g. -1.25 gives 06:00.
        double fraction  = oleDate - (int)oleDate;

        return fromTimeInNs(Math.round(Math.abs(fraction) * (double)nanosecondsPerDay));
    }

    /**
     * returns an ole date that is between  0.0 and 1.0
     */
    public double getOleDate()
    {
       // For example, 12:00 gives 0.5.
       return (double)this.timeInNs / (double)nanosecondsPerDay;
    }

    /**
     * Return a TimeValue for the given 24 hour time.  Hours
     * must be between 0 and 23, minutes and seconds between
     * 0 and 59, and nanoseconds between 0 and 999999999.
     */
    public static TimeValue fromHMSN(int hour, int min, int sec, long nanos) {
        // Each field is checked on its own so the sum cannot leave the day.
        if (hour < 0 || hour >= hoursPerDay) {
            throw new IllegalArgumentException(
            "hours must be between 0 and " + (hoursPerDay-1));
        }
        if (min < 0 || min >= minutesPerHour) {
            throw new IllegalArgumentException(
            "minutes must be between 0 and " + (minutesPerHour-1));
        }
        if (sec < 0 || sec >= secondsPerMinute) {
            throw new IllegalArgumentException(
            "seconds must be between 0 and " + (secondsPerMinute-1));
        }
        if (nanos < 0 || nanos >= nanosecondsPerSecond) {
            throw new IllegalArgumentException(
            "nanseconds must be between 0 and " + (nanosecondsPerSecond-1));
        }
        return fromTimeInNs(toNanosFromHMSN(hour, min, sec, nanos));
    }

    public static TimeValue fromHMS(int hour, int min, double sec) {
        if (hour < 0 || hour >= hoursPerDay) {
            throw new IllegalArgumentException(
            "hours must be between 0 and " + (hoursPerDay-1));
        }
        if (min < 0 || min >= minutesPerHour) {
            throw new IllegalArgumentException(
            "minutes must be between 0 and " + (minutesPerHour-1));
        }
        if (sec < 0 || sec >= secondsPerMinute) {
            throw new IllegalArgumentException(
            "seconds must be between 0 and " + (secondsPerMinute-1));
        }
        return fromTimeInNs(toNanosFromHMS(hour, min, sec));
    }

    /**
     * Return a TimeValue for the time field of the given
     * Calendar.
     */
    public static TimeValue fromCalendar(Calendar cal) {
        // Calendar precision is milliseconds, e.g. 250 ms becomes 250,000,000 ns.
        return fromHMSN(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
        cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND) * nanosecondsPerMillisecond);
    }

    /**
     * The TimeValue as the number of nanoseconds elapsed since
     * midnight.
     */
    public long getTimeInNs() {
        return timeInNs;
    }

    /**
     * The TimeValue as the number of seconds elapsed since
     * midnight, or nullCRTime if the time value is null.
     */
    public static int getCRTime(TimeValue tv) {
        // The static getters map a null time to the sentinel, or to 0 for the field getters.
        return tv == null ? nullCRTime : tv.getCRTime();
    }

    /**
     * The hours field of the value, or 0 if the value is null.
     */
    public static int getHours(TimeValue tv) {
        return tv == null ? 0 : tv.getHours();
    }

    /**
     * The minutes field of the value, or 0 if the value is null.
     */
    public static int getMinutes(TimeValue tv) {
        return tv == null ? 0 : tv.getMinutes();
    }

    /**
     * Return the whole seconds value (0 to 59).
     */
    public static int getWholeSeconds(TimeValue tv) {
        return tv == null ? 0 : tv.getWholeSeconds();
    }

    /**
     * The nanoseconds field of the value, or 0 if the value is null.
     */
    public static long getNanoseconds(TimeValue tv) {
        return tv == null ? 0 : tv.getNanoseconds();
    }

    /**
     * The time as a number of seconds since midnight.
     */
    public int getCRTime() {
        // Truncates any fraction, e.g. 1.9 s gives 1.
        return (int)(timeInNs / nanosecondsPerSecond);
    }

    /**
     * The whole number field of this value (0 to 23).
     */
    public int getHours() {
        return (int) (timeInNs / nanosecondsPerHour);
    }

    /**
     * The whole number field of this value (0 to 59).
     */
    public int getMinutes() {
        // For example, 01:02:03 is 3723 s, so 62 whole minutes, giving 2.
        return (int) (timeInNs / nanosecondsPerMinute % 60);
    }

    /**
     * Return the whole seconds value (0 to 59).
     */
    public int getWholeSeconds() {
        return (int) (timeInNs / nanosecondsPerSecond % 60);
    }

    /**
     * The seconds field of this value.
     */
    public double getSeconds() {
        // Keeps the fraction, e.g. 03.5 gives 3.5.
        return (double)(((double) timeInNs / (double) nanosecondsPerSecond) % 60.0);
    }

    /**
     * The nanoseconds field of this value.
     */
    public long getNanoseconds() {
        return timeInNs % nanosecondsPerSecond;
    }

    public ValueType getValueType() {
        return ValueType.time;
    }

    public FormulaValue coerceToTime() {
        return this;
    }

    /**
     * The resulting date-time has no date part.
     */
    public FormulaValue coerceToDateTime () {
        return DateTimeValue.fromDateAndTimeValues(null, this);
    }

    public boolean equals(Object other) {
        return other != null
        && other.getClass() == getClass()
        && ((TimeValue) other).timeInNs == timeInNs;
    }

    /**
     * The comparator is not used for times.
     */
    public int compareTo(Object other, Comparator comparator) {
        return compareTo(other);
    }

    public int hashCode() {
        return (int) (timeInNs ^ (timeInNs >>> 32));
    }

    public int compareTo(Object o) {
        TimeValue other = (TimeValue) o;
        if (timeInNs < other.timeInNs) return -1;
        else if (timeInNs > other.timeInNs) return 1;
        else return 0;
    }

    /**
     * Create a TimeValue that is this TimeValue with seconds added.
     * Seconds may be positive or negative.
     * If the resulting number of nanoseconds is not within the range
     * 0 to 86399999999999, then the result is normalized to such a range.
     */
    public TimeValue addNumberToTime (double seconds) {
        // Wraps around midnight in either direction, e.g. 23:59:00 plus 120 gives 00:01:00, and
        // midnight minus 1 gives 23:59:59.
        long add = Math.round(seconds * nanosecondsPerSecond);
        add += timeInNs;
        return new TimeValue(NormalizeTimeInNs(add));
    }

    public String toString() {

        // Fields are padded to two digits and nanoseconds to nine, e.g. t(01:02:03.000000500).
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(2);
        StringBuffer buf = new StringBuffer("t(");
        buf.append(nf.format(getHours()));
        buf.append(":");
        buf.append(nf.format(getMinutes()));
        buf.append(":");
        buf.append(nf.format(getWholeSeconds()));
        nf.setMinimumIntegerDigits(9);
        buf.append(".");
        buf.append(nf.format(getNanoseconds()));
        buf.append(")");
        return buf.toString();

    }

    /**
     * This factory method returns a double in crystal 1900 format
     * between 0.0 and 1.0
     */
    public static double To1900Format(TimeValue tv)
    {
       // Uses whole seconds only, e.g. 06:00 gives 21600/86400 = 0.25. A null argument throws.
       return tv.getCRTime()/ (double) secondsPerDay;
    }

    /**
     * Return this time as a java.util.Date (with no meaningful date fields
     * set).
     */
    public Date getJavaDate() {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, this.getHours());
        cal.set(Calendar.MINUTE, this.getMinutes());
        cal.set(Calendar.SECOND, this.getWholeSeconds());
        return cal.getTime();
    }

    @Override
    public String toValueString(Locale locale) {
        com.ibm.icu.util.Calendar cal = com.ibm.icu.util.Calendar.getInstance();
        // The six-argument set leaves milliseconds untouched, so they are set explicitly. Digits
        // below a millisecond are dropped.
        cal.set(0, 0, 0, this.getHours(), this.getMinutes(), this.getWholeSeconds());
        int nanoseconds = (int) this.getNanoseconds();
        cal.set(com.ibm.icu.util.Calendar.MILLISECOND, (int) (nanoseconds / nanosecondsPerMillisecond));
        DateFormat timeFormat = FormatCache.getTimeFormat();
        String formattedTime = timeFormat.format(cal);
        return formattedTime;
    }

    /**
     * A null time formats as midnight, because the static getters return 0 for null.
     */
    public static String toTimeValueString(TimeValue tv, Locale locale) {
        if (tv != null) {
           return tv.toValueString(locale);
        }
        else {
            com.ibm.icu.util.Calendar cal = com.ibm.icu.util.Calendar.getInstance();
            cal.set(0, 0, 0, TimeValue.getHours(tv), TimeValue.getMinutes(tv), TimeValue.getWholeSeconds(tv));
            long nanoseconds = TimeValue.getNanoseconds(tv);
            cal.set(com.ibm.icu.util.Calendar.MILLISECOND, (int) (nanoseconds / nanosecondsPerMillisecond));
            DateFormat timeFormat = FormatCache.getTimeFormat();
            String formattedTime = timeFormat.format(cal);
            return formattedTime;
        }
    }


    /**
     * Create a Value from the formatted text string.
     */
    public static Value fromFormattedString (Locale locale, String text)
    {
        // Null or empty text yields null.
        if ( text == null || text.length() == 0 )
        {
            return null;
        }

        // Only the time part of the parsed date-time is kept; a failed parse yields null.
        DateTimeValue dateTimeValue = DateTimeParser.forLocale(locale).parse(text, false, true);
        if (dateTimeValue == null)
        {
            return null;
        }

        return dateTimeValue.getTimeValue();
   }
}
