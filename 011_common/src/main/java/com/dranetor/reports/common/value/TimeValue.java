/*
 * Represents a time of day as an immutable count of nanoseconds since midnight, which the private
 * constructor keeps between 0 and one nanosecond short of a full day. Factories build values from
 * seconds, hour/minute/second parts, calendars, day fractions and "Time(h,m,s)" text. All of them
 * except addNumberToTime and From1900Format go through fromTimeInNs, so the two endpoint counts
 * reuse the shared min and max instances. store and storeToArchive write the count as one 64-bit
 * value, and Load and LoadFromArchive read it back, so the range check runs again. Accessors split
 * the count into hours, minutes, seconds and nanoseconds, and ordering, equality and hashing use
 * that count alone.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.StringTokenizer;

import java.io.DataInput;
import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeValue extends FormulaValue implements Comparable
{
	/**
	 * Sentinel seconds value: fromCRTime maps it to null, and the static getCRTime maps a null
	 * TimeValue back to it.
	 */
	public static final int nullCRTime = -1;
	public static final int hoursPerDay = 24;
	public static final int minutesPerHour = 60;
	public static final int secondsPerMinute = 60;
	public static final int secondsPerDay = hoursPerDay * minutesPerHour * secondsPerMinute;
	public static final int nanosecondsPerMillisecond = 1000 * 1000;
	/**
	 * 1000 * 1,000,000 is computed in int arithmetic and fits, since 1,000,000,000 is below
	 * Integer.MAX_VALUE; the constants below multiply by this long, so they are computed in long.
	 */
	public static final long nanosecondsPerSecond = 1000 * nanosecondsPerMillisecond;
	public static final long nanosecondsPerMinute = 60 * nanosecondsPerSecond;
	public static final long nanosecondsPerHour = 60 * nanosecondsPerMinute;
	public static final long nanosecondsPerDay = 24 * nanosecondsPerHour;
	public static final long minTimeInNs = 0;
	/**
	 * Largest accepted count, 86,399,999,999,999 ns, which is 23:59:59.999999999.
	 */
	public static final long maxTimeInNs = nanosecondsPerDay - 1;
	public static final TimeValue min = new TimeValue( minTimeInNs );
	public static final TimeValue max = new TimeValue( maxTimeInNs );
	/**
	 * 23:59:59 exactly, the last time with whole seconds; the int seconds count is widened to long
	 * before the multiply.
	 */
	public static final TimeValue maxTimeValueInSeconds = new TimeValue((secondsPerDay - 1) * nanosecondsPerSecond );

	private final long timeInNs;

	/**
	 * Rejects counts outside minTimeInNs..maxTimeInNs, so every instance lies within one day;
	 * callers that need wrap-around must normalize first, as addNumberToTime does.
	 */
	private TimeValue( long timeInNs )
	{
		if (timeInNs < minTimeInNs)
		{
			throw new IllegalArgumentException( "timeInNs is less than minTimeInNs" );
		}
		else if (timeInNs > maxTimeInNs)
		{
			throw new IllegalArgumentException( "timeInNs is greater than maxTimeInNs" );
		}
		this.timeInNs = timeInNs;
	}

	public void store(ValueType valueType, ExtendedDataOutput out) throws IOException
	{
		assert valueType == getValueType();
		// Raw 8-byte nanosecond count, which Load reads back with readLong.
		out.writeLong( timeInNs );
	}

	public void storeToArchive(ValueType valueType, IOutputArchive writer) throws ArchiveException
	{
		assert valueType == getValueType();
		writer.storeInt64( timeInNs );
	}

	public static TimeValue Load( DataInput in ) throws IOException
	{
		return fromTimeInNs( in.readLong() );
	}

	public static TimeValue LoadFromArchive(IInputArchive reader) throws ArchiveException
	{
		return fromTimeInNs(reader.loadInt64());
	}

	public static int GetMaxEncodedSize()
	{
		return 8;
	}

	public int getEncodedSizeForArchive(ValueType valueType)
	{
		assert valueType == getValueType();
		// storeToArchive writes an Int64.
		return 8;
	}

	public int getEncodedSize(ValueType valueType)
	{
		assert valueType == getValueType();
		return GetMaxEncodedSize();
	}

	/**
	 * Multiplying an int by the long constants promotes the product to long, so 23 hours
	 * (82,800,000,000,000 ns) does not overflow.
	 */
	private static long hmsnToNanos(int hours, int minutes, int seconds,
			long nanoseconds) {
		return hours * nanosecondsPerHour + minutes * nanosecondsPerMinute
				+ seconds * nanosecondsPerSecond + nanoseconds;
	}

	/**
	 * Fractional seconds are rounded to the nearest nanosecond, so 1.5 s gives 1,500,000,000.
	 */
	private static long hmsToNanos(int hours, int minutes, double seconds) {
		return hours * nanosecondsPerHour + minutes * nanosecondsPerMinute
				+ Math.round(seconds * nanosecondsPerSecond);
	}

	/**
	 * Wraps any long into 0..nanosecondsPerDay-1, counting negatives back from the end of the day.
	 * Negatives are mirrored with -t-1 rather than -t, so Long.MIN_VALUE becomes Long.MAX_VALUE
	 * instead of overflowing. Example: -1 becomes 0, stays 0 after the modulo, and ends as
	 * nanosecondsPerDay-1; -nanosecondsPerDay ends as 0.
	 */
	public static long NormalizeTimeInNs(long timeInNs) {
		boolean isNegative = timeInNs < 0;
		if (isNegative) {
			timeInNs = -timeInNs - 1;
		}
		timeInNs = timeInNs % nanosecondsPerDay;
		if (isNegative) {
			timeInNs = nanosecondsPerDay - timeInNs - 1;
		}
		return timeInNs;
	}

	/**
	 * Takes the hour, minute, second and millisecond of a new Gregorian calendar, which holds the
	 * current instant in the default time zone.
	 */
	public static TimeValue now() {
		return com.dranetor.reports.common.value.TimeValue
				.fromCalendar(new GregorianCalendar(Locale.US));
	}

	/**
	 * Returns the shared min or max for the endpoint counts and a new instance otherwise;
	 * out-of-range counts throw from the constructor.
	 */
	public static TimeValue fromTimeInNs(long timeInNs) {
		if (timeInNs == min.timeInNs)
			return min;
		else if (timeInNs == max.timeInNs)
			return max;
		return new TimeValue(timeInNs);
	}

	/**
	 * crTime is whole seconds since midnight, so 3600 gives 01:00:00; any value other than -1
	 * outside 0..86399 throws IllegalArgumentException.
	 */
	public static TimeValue fromCRTime(int crTime)
    {
		if (crTime == nullCRTime)
			return null;
		else
	    return fromTimeInNs( crTime * nanosecondsPerSecond );
	}

	/**
	 * Keeps only the magnitude of the fractional part, so the whole days and the sign are dropped:
	 * 1.25 and -1.25 both give 06:00:00 (0.25 * 8.64E13 ns).
	 */
	public static TimeValue fromOleDate(double oleDate) {
		return com.dranetor.reports.common.value.TimeValue
				.fromTimeInNs(Math.round(8.64E13 * Math.abs(oleDate
						- (int) oleDate)));
	}

	/**
	 * Fraction of a day at nanosecond precision, with no whole-day part: 12:00 gives 0.5.
	 */
	public double getOleDate() {
		return timeInNs / 8.6400000000000003E+13;
	}

	/**
	 * Each part is range-checked before the sum, so the sum stays within one day;
	 * (23,59,59,999999999) yields max.
	 */
	public static TimeValue fromHMSN(int hours, int minutes, int seconds,
			long nanoseconds) {
		if (hours < 0 || hours >= hoursPerDay)
			throw new IllegalArgumentException("hours must be between 0 and "
					+ (hoursPerDay - 1));
		else if (minutes < 0 || minutes >= minutesPerHour)
			throw new IllegalArgumentException("minutes must be between 0 and "
					+ (minutesPerHour - 1));
		else if (seconds < 0 || seconds >= secondsPerMinute)
			throw new IllegalArgumentException("seconds must be between 0 and "
					+ (secondsPerMinute - 1));
		else if (nanoseconds < 0 || nanoseconds >= nanosecondsPerSecond)
			throw new IllegalArgumentException(
					"nanseconds must be between 0 and "
							+ (nanosecondsPerSecond - 1));
		else
			return com.dranetor.reports.common.value.TimeValue
					.fromTimeInNs(hmsnToNanos(hours, minutes, seconds,
							nanoseconds));
	}

	/**
	 * Only the integer limits of seconds are checked here; hmsToNanos rounds the fraction, and
	 * fromTimeInNs then applies the day range.
	 */
	public static TimeValue fromHMS(int hours, int minutes, double seconds) {
		if (hours < 0 || hours >= hoursPerDay)
			throw new IllegalArgumentException("hours must be between 0 and "
					+ (hoursPerDay - 1));
		else if (minutes < 0 || minutes >= minutesPerHour)
			throw new IllegalArgumentException("minutes must be between 0 and "
					+ (minutesPerHour - 1));
		else if (seconds < 0 || seconds >= secondsPerMinute)
			throw new IllegalArgumentException("seconds must be between 0 and "
					+ (secondsPerMinute - 1));
		else
			return com.dranetor.reports.common.value.TimeValue
					.fromTimeInNs(hmsToNanos(hours, minutes, seconds));
	}

	public static TimeValue fromCalendar(Calendar c) {
		// Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, and 0xf4240 is
		// 1,000,000, which turns milliseconds into nanoseconds, so the digits below a millisecond
		// are always zero.
		return fromHMSN(c.get(11), c.get(12), c.get(13), c.get(14)
				* 0xf4240);
	}

	public long getTimeInNs() {
		return timeInNs;
	}

	/**
	 * Null-tolerant forms of the instance getters: a null TimeValue yields nullCRTime here and 0
	 * from the hour, minute, second and nanosecond variants.
	 */
	public static int getCRTime(TimeValue timeValue) {
		return timeValue != null ? timeValue.getCRTime() : nullCRTime;
	}

	public static int getHours(TimeValue timeValue) {
		return timeValue != null ? timeValue.getHours() : 0;
	}

	public static int getMinutes(TimeValue timeValue) {
		return timeValue != null ? timeValue.getMinutes() : 0;
	}

	public static int getWholeSeconds(TimeValue timeValue) {
		return timeValue != null ? timeValue.getWholeSeconds() : 0;
	}

	public static long getNanoseconds(TimeValue timeValue) {
		return timeValue != null ? timeValue.getNanoseconds() : 0;
	}

	/**
	 * Whole seconds since midnight with the sub-second part truncated; max gives 86399.
	 */
	public int getCRTime()
    {
		return (int)(timeInNs / nanosecondsPerSecond);
	}

	public int getHours() {
		return (int) (timeInNs / nanosecondsPerHour);
	}

	public int getMinutes() {
		// Divides out whole minutes, then removes whole hours with % 60: 13:05:09 is 785 minutes,
		// giving 5.
		return (int) (timeInNs / nanosecondsPerMinute % 60);
	}

	public int getWholeSeconds() {
		return (int) (timeInNs / nanosecondsPerSecond % 60);
	}

	public double getSeconds() {
		// Seconds within the minute as a double, fraction included: 13:05:09.5 gives 9.5.
		return (timeInNs / 1e+9) % 60D;
	}

	public long getNanoseconds() {
		return timeInNs % nanosecondsPerSecond;
	}

	public ValueType getValueType() {
		return ValueType.time;
	}

	public FormulaValue coerceToTime() {
		return this;
	}

	public FormulaValue coerceToDateTime() {
		return DateTimeValue.fromDateAndTimeValues(null, this);
	}

	/**
	 * ignoreCase has no effect; values are equal only when both have exactly this runtime class
	 * and the same nanosecond count.
	 */
	public boolean equals(Object obj, boolean ignoreCase) {
		return obj != null && obj.getClass() == getClass()
				&& ((TimeValue) obj).timeInNs == timeInNs;
	}

	public int compareTo(Object o, Comparator c)
    {
        // The comparator is ignored; ordering is always by nanosecond count.
        return compareTo (o);
    }

	public int hashCode(boolean ignoreCase)
    {
		// Folds the high and low 32 bits of the count together, so equal counts hash alike,
		// consistent with equals.
		return (int)(timeInNs ^ (timeInNs >>> 32));
    }

	public int compareTo(Object o)
    {
		// A null argument throws NullPointerException and a non-TimeValue throws
		// ClassCastException.
		TimeValue time2 = (TimeValue) o;
		if (timeInNs < time2.timeInNs)
			return -1;
		return timeInNs <= time2.timeInNs ? 0 : 1;
	}

	/**
	 * s is in seconds, may be negative or fractional, and is rounded to nanoseconds;
	 * NormalizeTimeInNs wraps the sum around midnight, so 23:00 plus 7200 gives 01:00 and 00:30
	 * minus 3600 gives 23:30.
	 */
	public TimeValue addNumberToTime(double s) {
		return new TimeValue(NormalizeTimeInNs(timeInNs
				+ Math.round(s * 1e+9)));
	}

	public String toString() {
		// Grouping is off so the nine-digit nanosecond field prints without separators; 13:05:09.5
		// prints as t(13:05:09.500000000).
		java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		nf.setMinimumIntegerDigits(2);
		String result = "t(" + nf.format(getHours()) + ":"
				+ nf.format(getMinutes()) + ":" + nf.format(getWholeSeconds());
		nf.setMinimumIntegerDigits(9);
		result = result + "." + nf.format(getNanoseconds()) + ")";
		return result;
	}

	/**
	 * Returns this time, in whole seconds, as a fraction of a day.
	 *
	 * @return the fraction of a day elapsed since midnight
	 */
	static public double To1900Format(TimeValue t)
    {
		// Uses whole seconds, so the sub-second part is lost: 06:00:00.7 gives 21600/86400 = 0.25.
		return t.getCRTime() / 86400.0;
	}

	/**
	 * Creates a TimeValue from a fraction of a day.
	 */
	public static TimeValue From1900Format(double timeSeconds)
    {
		// The product is truncated, not wrapped, so arguments below 0, or at or above 1.0, throw
		// from the constructor; 0.5 gives 12:00.
		return new TimeValue( (long)(timeSeconds * TimeValue.nanosecondsPerDay));
	}

	/**
	 * Creates a Java Date object from the Time from midnight. The date is not
	 * valid; it is intended to be used with Java DateFormat classes only
	 *
	 * @return The Java Date
	 */
	public Date getJavaDate()
    {
		Calendar cal = java.util.Calendar.getInstance();
		// Clearing resets every field to the calendar's epoch date, so only the hour, minute and
		// second set below vary; the sub-second part is dropped.
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, this.getHours());
		cal.set(Calendar.MINUTE, this.getMinutes());
		cal.set(Calendar.SECOND, this.getWholeSeconds());
		return cal.getTime();
	}

	/**
	 * Produces the time as a formula string of the form Time(hh,mm,ss)
	 *
	 * @return the formula string
	 */
	public String toValueString()
    {
		com.ibm.icu.util.Calendar c = com.ibm.icu.util.Calendar.getInstance();
		// Only the time fields matter, because the pattern prints hours, minutes and seconds; the
		// millisecond set next never shows in the output.
		c.set(0, 0, 0, getHours(), getMinutes(), getWholeSeconds());
		c.set(14, (int)(getNanoseconds() / (long)nanosecondsPerMillisecond));

		DateFormat format = new SimpleDateFormat("'Time('HH','mm','ss')'", Locale.getDefault()); //$NON-NLS-1$
		// Formatting with the calendar that produced the Date makes the printed fields match those
		// set, whatever its zone; output looks like Time(09,05,03), which fromFormattedString can
		// read back.
		format.setCalendar(c);
		return format.format(c.getTime());
	}

	/**
	 * Produces the time as a formula string of the form Time(hh,mm,ss)
	 *
	 * @return the formula string
	 */
	public static String toTimeValueString(TimeValue arg)
    {
		return arg.toValueString();
	}

	/**
	 * Accepts only text that starts with "Time(" and ends with ")" and holds exactly three
	 * comma-separated integers, so "Time(9,5,3)" gives 09:05:03. "Time()" returns null; other
	 * shapes assert and return null, and a null argument throws from startsWith.
	 */
	public static CrystalValue fromFormattedString(String timevalueString)
    {
		if( (timevalueString.startsWith("Time(")) && (timevalueString.endsWith(")")) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String String_Value = timevalueString.substring("Time(".length(), timevalueString.length()-1);

			if (String_Value == null || String_Value.length() == 0)
				return null;

			// Tokens go straight to Integer.parseInt, so spaces or non-digits throw
			// NumberFormatException, and out-of-range parts throw IllegalArgumentException from
			// fromHMS.
			StringTokenizer token = new StringTokenizer(String_Value, ","); //$NON-NLS-1$

			//if there are not three tokens then return null
			if(token.countTokens() != 3)
			{
				CrystalAssert.ASSERT(false);
				return null;
			}

			return fromHMS(Integer.parseInt(token.nextToken()),
				Integer.parseInt(token.nextToken()),
				Integer.parseInt(token.nextToken()));
		}

		CrystalAssert.ASSERT(false);
		return null;
	}

}
