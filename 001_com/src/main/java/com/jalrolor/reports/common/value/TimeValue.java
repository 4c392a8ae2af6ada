package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.DataInput;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class represents a time value in nanoseconds.
 */
public class TimeValue extends FormulaValue implements Comparable
{
    
    // this value represents a CR file's representation of a blank time
    public static final int nullCRTime        = -1;

    public static final int hoursPerDay       = 24;
    public static final int minutesPerHour    = 60;
    public static final int secondsPerMinute  = 60;
    public static final int secondsPerDay     = hoursPerDay * minutesPerHour * secondsPerMinute; // 86400
    public static final int millisecondsPerSecond = 1000;
    public static final int nanosecondsPerMillisecond = 1000000;

    /**
     * The int product is 1,000,000,000, which still fits in an int. The constants after it are
     * computed in long, which matters because a day is 86,400,000,000,000 ns.
     */
    public static final long nanosecondsPerSecond = nanosecondsPerMillisecond * millisecondsPerSecond;
    public static final long nanosecondsPerMinute = nanosecondsPerSecond * secondsPerMinute;
    public static final long nanosecondsPerHour   = nanosecondsPerMinute * minutesPerHour;
    public static final long nanosecondsPerDay    = nanosecondsPerHour * hoursPerDay;

    public static final long minTimeInNs = 0;
    public static final long maxTimeInNs = nanosecondsPerDay - 1;

    public static final TimeValue min = new TimeValue(minTimeInNs);
    public static final TimeValue max = new TimeValue(maxTimeInNs);
    
    /**
     * represents the maximum allowed value when rounded into seconds.
     */
    public static final TimeValue maxTimeValueInSeconds = new TimeValue(max.timeInNs - max.timeInNs % nanosecondsPerSecond);

    private final long timeInNs;
    
    /**
     * represents a time. The value is in nanoseconds, from midnight on.
     * Users are to always invoke the fromTimeInNs() factory method because
     * private objects of this type are never be created.
     * @param timeInNs nanoseconds, normalized, from midnight on.
     * @throws IllegalArgumentException when timeInNs is outside [0, nanosecondsPerDay)
     */
    private TimeValue(long timeInNs)
    {
        // The only valid range is [0, nanosecondsPerDay); every factory ends up here.
        if (timeInNs < minTimeInNs)
        {
            throw new java.lang.IllegalArgumentException("timeInNs is less than minTimeInNs");
        }
        if (timeInNs > maxTimeInNs)
        {
            throw new java.lang.IllegalArgumentException("timeInNs is greater than maxTimeInNs");
        }
        
        this.timeInNs = timeInNs;
    }

    @Override
    public void store(ValueType type, ExtendedDataOutput extendeddataoutput) throws IOException
    {
        assert type == this.getValueType();
        // The time is written as one 8-byte long, which Load reads back with readLong.
        extendeddataoutput.writeLong(timeInNs);
    }

    @Override
    public void storeToArchive(ValueType type, IOutputArchive outputarchive) throws ArchiveException
    {
        assert type == this.getValueType();
        outputarchive.writeLong(timeInNs);
    }
    
    public static TimeValue Load(DataInput datainput) throws IOException
    {
        // Values read back go through fromTimeInNs, so a stored value out of range throws on load.
        return fromTimeInNs(datainput.readLong());
    }

    public static TimeValue LoadFromArchive(IInputArchive inputarchive) throws ArchiveException
    {
        return fromTimeInNs(inputarchive.readLong());
    }

    public static int GetMaxEncodedSize()
    {
        return 8;
    }

    @Override
    public int getEncodedSizeForArchive(ValueType type)
    {
        assert type == this.getValueType();
        return 8;
    }

    @Override
    public int getEncodedSize(ValueType type)
    {
        assert type == this.getValueType();
        return GetMaxEncodedSize();
    }

    private static long hmsnToNanoseconds(int hours, int mins, int seconds, long nanos)
    {
        // The long constants promote each product to long, so 23 hours does not overflow int
        // arithmetic.
        return hours * nanosecondsPerHour + mins * nanosecondsPerMinute + seconds
                * nanosecondsPerSecond + nanos;
    }

    private static long hmsToNanoseconds(int hours, int mins, double seconds)
    {
        // Seconds are rounded to the nearest nanosecond. A value within half a nanosecond of 60
        // therefore lands on the next minute.
        return hours * nanosecondsPerHour + mins * nanosecondsPerMinute + Math.round(seconds * nanosecondsPerSecond);
    }

    /** given any value, will normalize it within [0, nanosecondsPerDay-1]
     *  so that it can safely be within a TimeValue. */
    public static long NormalizeTimeInNs(long inNs)
    {
        boolean isNegative = inNs < 0;
        if (isNegative)
        {
            // Negating Long.MIN_VALUE overflows back to itself, so the value is mirrored as -inNs
            // - 1, which always fits. For example, -1 becomes 0 and -nanosecondsPerDay becomes
            // nanosecondsPerDay - 1.
            inNs = -inNs - 1; // -1 required for unary minus to actually work
        }

        long normalizedValue = inNs % nanosecondsPerDay;

        if (isNegative)
        {
            // This undoes the mirror so negatives count back from midnight. For example, -1
            // becomes 86,399,999,999,999 (the last nanosecond of the day), and -nanosecondsPerDay
            // becomes 0.
            normalizedValue = nanosecondsPerDay - normalizedValue - 1;
        }
        
        return normalizedValue;
    }

    /**
     * Get the current time of day from the system clock.
     *
     * @see java.util.Calendar
     */
    public static TimeValue now()
    {
        // The calendar uses the default time zone; the locale does not change the clock reading.
        return fromCalendar(new GregorianCalendar(Locale.US));
    }

    /**
     * Create a new TimeValue from the given number of nanoseconds.
     */
    public static TimeValue fromTimeInNs(long inNs)
    {
        // The two bounds return the shared constants. Any other value gets a new instance, and the
        // constructor rejects values out of range.
        if (inNs == min.timeInNs)
        {
            return min;
        }
        if (inNs == max.timeInNs)
        {
            return max;
        }
        return new TimeValue(inNs);
    }

    /**
     * Null or empty ancestors give a plain TimeValue.
     */
    public static TimeValue fromTimeInNs(long inNs, List<FormulaValue> ancestors)
    {
        if ((ancestors == null) || ancestors.isEmpty())
        {
            return fromTimeInNs(inNs);
        }
        return new TimeValueWithFormulas(inNs, ancestors);
    }

    public static TimeValue fromCRTime(int TimeInSec)
    {
        if (TimeInSec == nullCRTime)
        {
            // return unset TimeValue
            return null;
        }
        // Larger second counts wrap by a day, so 90000 becomes 3600 (01:00:00). Any other negative
        // value reaches the constructor and throws.
        if (TimeInSec >= secondsPerDay)
        {
            TimeInSec %= secondsPerDay;
        }
        return fromTimeInNs(TimeInSec * nanosecondsPerSecond);
    }

    /**
     * Create a new TimeValue from an OLE automation time. The magnitude of the integer
     * part of the specified real number is ignored, only the fractional part is used.
     *
     * Time is normally represented as a fraction of one day.
     * 0         -> [00:00:00]
     * 0.0416667 -> [01:00:00]
     * 0.5       -> [12:00:00]
     */
    public static TimeValue fromOleDate(double oleAutomationDate)
    {
        // The int cast truncates toward zero and abs keeps the size of the fraction. For example,
        // -1.25 gives 0.25, which is 06:00:00.
        return fromTimeInNs(Math.round(Math.abs(oleAutomationDate - (int) oleAutomationDate) * nanosecondsPerDay));
    }

    /**
     * Returns the time as a fraction of one day.
     * 0         -> [00:00:00]
     * 0.0416667 -> [01:00:00]
     * 0.5       -> [12:00:00]
     */
    public double getOleDate()
    {
        // This is the inverse of fromOleDate; for example, 18:00:00 gives 0.75.
        return (double) timeInNs / (double) nanosecondsPerDay;
    }

    /**
     * Create a new TimeValue from components of HH:MM:SS:NANOS.
     *
     * @param hours        from 0 to 23
     * @param minutes      from 0 to 59
     * @param seconds      from 0 to 59
     * @param nanos        from 0 to 999999999
     * @throws IllegalArgumentException if out of bounds
     */
    public static TimeValue fromHMSN(int hours, int minutes, int seconds, long nanos)
    {
        return fromHMSN(hours, minutes, seconds, nanos, null);
    }

    public static TimeValue fromHMSN(int hours, int minutes, int seconds, long nanos, List<FormulaValue> ancestors)
    {
        if (hours < 0 || hours >= hoursPerDay)
        {
            throw new IllegalArgumentException("hours must be between 0 and 23");
        }
        if (minutes < 0 || minutes >= minutesPerHour)
        {
            throw new IllegalArgumentException("minutes must be between 0 and 59");
        }
        if (seconds < 0 || seconds >= secondsPerMinute)
        {
            throw new IllegalArgumentException("seconds must be between 0 and 59");
        }
        if (nanos < 0 || nanos >= nanosecondsPerSecond) // this is the number of nanoseconds in a second
        {
            throw new IllegalArgumentException("nanseconds must be between 0 and 999999999");
        }

        return fromTimeInNs(hmsnToNanoseconds(hours, minutes, seconds, nanos), ancestors);
    }

    /**
     * Create a new TimeValue from components of HH:MM:SS
     *
     * @param hours        from 0 to 23
     * @param minutes      from 0 to 59
     * @param seconds      from 0 to 59 (may be fractional seconds to nanosecond precision)
     * @throws IllegalArgumentException if out of bounds
     */
    public static TimeValue fromHMS(int hours, int minutes, double seconds)
    {
        return fromHMS(hours, minutes, seconds, null);
    }

    public static TimeValue fromHMS(int hours, int minutes, double seconds, List<FormulaValue> ancestors)
    {
        if (hours < 0 || hours >= hoursPerDay)
        {
            throw new IllegalArgumentException("hours must be between 0 and 23");
        }
        if (minutes < 0 || minutes >= minutesPerHour)
        {
            throw new IllegalArgumentException("minutes must be between 0 and 59");
        }
        if (seconds < 0.0 || seconds >= secondsPerMinute)
        {
            throw new IllegalArgumentException("seconds must be between 0 and 59");
        }

        return fromTimeInNs(hmsToNanoseconds(hours, minutes, seconds), ancestors);
    }


    /**
     * Create a new TimeValue from components of HH:MM:SSNS
     * @param cal        Calendar object to construct from, effectively only containing time of day info
     */
    public static TimeValue fromCalendar(Calendar cal)
    {
        // Calendar carries only milliseconds, so the result has millisecond precision; for
        // example, 250 ms becomes 250,000,000 ns.
        return fromHMSN(
            cal.get(Calendar.HOUR_OF_DAY),
            cal.get(Calendar.MINUTE),
            cal.get(Calendar.SECOND),
            cal.get(Calendar.MILLISECOND) * nanosecondsPerMillisecond);
    }

    /**
     * @return nanoseconds from midnight on.
     */
    public long getTimeInNs()
    {
        return timeInNs;
    }

    public static int getCRTime(TimeValue tv)
    {
        // Null maps to nullCRTime, which fromCRTime turns back into null.
        if (tv == null) {
            return nullCRTime;
        }
        return tv.getCRTime();
    }

    /* convenience methods for using this type in formulas */

    public static int getHours(TimeValue tv)
    {
        // Null reads as 0 here and in the other static getters, so a missing time behaves as
        // midnight.
        if (tv == null) {
            return 0;
        }
        return tv.getHours();
    }

    public static int getMinutes(TimeValue tv)
    {
        if (tv == null) {
            return 0;
        }
        return tv.getMinutes();
    }

    public static int getWholeSeconds(TimeValue tv)
    {
        if (tv == null) {
            return 0;
        }
        return tv.getWholeSeconds();
    }

    public static long getNanoseconds(TimeValue tv)
    {
        if (tv == null) {
            return 0;
        }
        return tv.getNanoseconds();
    }

    public int getCRTime()
    {
        // This truncates to whole seconds, giving 0 to 86399. For example, 01:00:00.9 gives 3600.
        return (int) (timeInNs / nanosecondsPerSecond);
    }

    public int getHours()
    {
        return (int) (timeInNs / nanosecondsPerHour);
    }

    public int getMinutes()
    {
        return (int) ((timeInNs / nanosecondsPerMinute) % minutesPerHour);
    }

    public int getWholeSeconds()
    {
        return (int) ((timeInNs / nanosecondsPerSecond) % secondsPerMinute);
    }

    /**
     * Returns the seconds as a double.
     * Normal usage is in the range [0 .. 59.999..].
     * @return number of seconds in minutes.
     */
    public double getSeconds()
    {
        // This keeps the fraction, so 00:01:30.5 gives 30.5.
        return ((double) this.timeInNs / nanosecondsPerSecond) % secondsPerMinute;
    }

    public long getNanoseconds()
    {
        return timeInNs % nanosecondsPerSecond;
    }

    /**
     * Returns the milliseconds as a double.
     * Normal usage is in the range [0 .. 999.999..].
     * @return number of milliseconds in seconds.
     */
    public double getMilliseconds()
    {
        return ((double) this.timeInNs / nanosecondsPerMillisecond) % millisecondsPerSecond;
    }

    public int getWholeMilliseconds()
    {
        return (int) ((timeInNs / nanosecondsPerMillisecond) % millisecondsPerSecond);
    }

    /**
     * @see com.jalrolor.reports.common.value.CrystalValue#getValueType()
     */
    @Override
    public ValueType getValueType()
    {
        return ValueType.timeType;
    }

    /**
     * @see com.jalrolor.reports.common.value.CrystalValue#coerceToTime()
     */
    @Override
    public FormulaValue coerceToTime()
    {
        return this;
    }

    /**
     * @see com.jalrolor.reports.common.value.CrystalValue#coerceToDateTime()
     */
    @Override
    public FormulaValue coerceToDateTime()
    {
        return DateTimeValue.fromDateAndTimeValues(null, this);
    }

    /**
     * @see com.jalrolor.reports.common.value.CrystalValue#equals(Object)
     */
    @Override
    public boolean equals(Object other)
    {
        // This requires the exact same class, so a TimeValueWithFormulas never equals a plain
        // TimeValue of the same time. compareTo and hashCode look only at timeInNs.
        return other != null &&
               other.getClass() == this.getClass() &&
               ((TimeValue) other).timeInNs == this.timeInNs;
    }

    @Override
    public int compareTo(Object other, Comparator comparator)
    {
        return this.compareTo(other);
    }
    /**
     * @see com.jalrolor.reports.common.value.CrystalValue#hashCode()
     */
    @Override
    public int hashCode()
    {
        // This folds the high and low 32 bits of the long together.
        return (int) (timeInNs ^ (timeInNs >>> 32));
    }

    /**
     * @param o the Object to be compared to this TimeValue
     * @return -1 if <code>this</code> is less than <code>o</code>
     *          0 if <code>this</code> is equal to <code>o</code>
     *          1 if <code>this</code> is greater than <code>o</code>
     */
    @Override
    public int compareTo(Object o)
    {
        // Both values lie in [0, nanosecondsPerDay), so the subtraction cannot overflow. A null or
        // non-TimeValue argument throws from the cast.
        long diff = this.timeInNs - ((TimeValue) o).timeInNs;
        return diff < 0 ? - 1 : (diff > 0 ? 1 : 0);
    }

    /**
     * Add the given number to the time value and return the result.
     */
    public TimeValue addNumberToTime(double term)
    {
        // The term is in seconds and wraps past midnight in either direction. For example, 23:00
        // plus 7200 gives 01:00, and 00:30 minus 3600 gives 23:30.
        return new TimeValue(NormalizeTimeInNs(this.timeInNs + Math.round(term * nanosecondsPerSecond)));
    }

    /**
     * Returns a string representation of the object in
     * t(hh:mm:ss.nnnnnnnnn) notation with nnnnnnnnn indicating
     * the nanoseconds of the second. This is useful for debugging and
     * error notification. User messages should be set in the appropriate
     * locale.
     *
     * @return a string representation of the object's fields.
     */
    @Override
    public String toString()
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(2);

        // The output looks like "t(09:05:03.000000007)", with the nanoseconds padded to nine
        // digits.
        String result = "t(" + nf.format(this.getHours())
                        + ":" + nf.format(this.getMinutes())
                        + ":" + nf.format(this.getWholeSeconds());

        nf.setMinimumIntegerDigits(9);
        result += "." + nf.format(this.getNanoseconds())
                +")";

        return result;
    }

    /**
    * Returns the time expressed as a fraction of a day.
    * @return 'this' in the 1900 format.
    */
    public static double To1900Format(TimeValue in_time)
    {
        // time is represented as a fraction of a day
        return  (double) in_time.getCRTime() / secondsPerDay;
    }

    /**
     * Returns a java.util.Date() object where everything other than the time part
     * is set to their "zero" values.
     */
    public Date getJavaDate()
    {
        Calendar cal = Calendar.getInstance();
        // clear() resets the date fields to the calendar's epoch defaults, so only the time of day
        // comes from this value.
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, getHours());
        cal.set(Calendar.MINUTE, getMinutes());
        cal.set(Calendar.SECOND, getWholeSeconds());
        cal.set(Calendar.MILLISECOND, getWholeMilliseconds());
        return cal.getTime();
    }

    public String toValueString(Locale locale)
    {
        com.ibm.icu.util.Calendar nowDate = com.ibm.icu.util.Calendar.getInstance();
        // Only the time-of-day fields come from this value. Milliseconds are the nanoseconds
        // truncated, so 999,999 ns gives 0 ms.
        nowDate.set(0, 0, 0, this.getHours(), this.getMinutes(), this.getWholeSeconds());
        nowDate.set(Calendar.MILLISECOND, (int) (this.getNanoseconds() / 1000000));
        return FormatterCache.getMediumDateFormat(locale).format(nowDate);
    }

    public static String toTimeValueString(TimeValue tm, Locale locale)
    {
        if (tm != null)
        {
            return tm.toValueString(locale);
        }
        else
        {
            com.ibm.icu.util.Calendar nowDate = com.ibm.icu.util.Calendar.getInstance();
            // For null, every static getter returns 0, so this formats midnight.
            nowDate.set(0, 0, 0, getHours(tm), getMinutes(tm), getWholeSeconds(tm));
            nowDate.set(Calendar.MILLISECOND, (int) (getNanoseconds(tm) / 1000000));
            return FormatterCache.getMediumDateFormat(locale).format(nowDate);
        }
    }

    /**
     * Converts a string of the form "Time(hh,mm,ss)"
     * into the <code>CrystalValue</code> object.
     */
    public static CrystalValue fromFormattedString(String strValue)
    {
        if (strValue.startsWith("Time(") && strValue.endsWith(")"))
        {
            // This strips the five characters of "Time(" and the closing parenthesis. For example,
            // "Time(9,5,3)" leaves "9,5,3".
            String tempValue = strValue.substring(5, strValue.length() - 1);
            if (tempValue == null || tempValue.length() == 0)
            {
                return null;
            }
            StringTokenizer tk = new StringTokenizer(tempValue, ",");
            if (tk.countTokens() != 3)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }
            // The tokenizer splits only on commas, so spaces such as "Time(1, 2, 3)" make parseInt
            // throw NumberFormatException.
            return TimeValue.fromHMS(
                Integer.parseInt(tk.nextToken()),
                Integer.parseInt(tk.nextToken()),
                Integer.parseInt(tk.nextToken()));
        }
        else
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    /**
     * Compares CRTime's. If either is null, returns false.
     */
    public static boolean Equals(TimeValue time1, TimeValue time2)
    {
        if (time1 != null && time2 != null)
        {
            // Only whole seconds are compared, so 10:00:00.1 and 10:00:00.9 count as equal. Two
            // nulls give false.
            return time1.getCRTime() == time2.getCRTime();
        }
        return false;
    }

    /**
     * This non-localisable string is used internally.
     * If you want a localisable version, then you should use toValueString(Locale localisation)
     */
    @Override
    public String toValueString()
    {
        com.ibm.icu.util.Calendar nowDate = com.ibm.icu.util.Calendar.getInstance(Locale.US);
        nowDate.set(0, 0, 0, this.getHours(), this.getMinutes(), this.getWholeSeconds());
        nowDate.set(Calendar.MILLISECOND, (int) (this.getNanoseconds() / 1000000));
        DateFormat myFormat = FormatterCache.getMediumDateFormat(Locale.US);
        ((SimpleDateFormat)myFormat).applyPattern("'Time('HH','mm','ss')'");
        return myFormat.format(nowDate.getTime());
    }

    private static final class TimeValueWithFormulas extends TimeValue implements FormulaValue.IHierarchical
    {
        /** member variable for isHierarchical interface */
        private final List<FormulaValue> formulaValues;

        private TimeValueWithFormulas(long inNs, List<FormulaValue> ancestors)
        {
            // The super constructor checks the range before the ancestors are stored.
            super(inNs);

            this.formulaValues = validateAncestors(ancestors);
        }

        @Override
        public final List<FormulaValue> getAncestors()
        {
            return this.formulaValues;
        }

        @Override
        public TimeValue getParent()
        {
            /*
            Note that this object has no reference to its parent object, so we copy ourselves
            minus the formulas.
            */
            return TimeValue.fromTimeInNs(this.getTimeInNs());
        }
    }

}
