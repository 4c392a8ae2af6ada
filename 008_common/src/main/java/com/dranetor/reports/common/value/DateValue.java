/*
 * Represents a date formula value as one immutable int day number, the CR date, and converts it to
 * and from year/month/day triples, Calendar objects, OLE automation days and 1900 serial numbers.
 * Every public factory ends in fromCRDate, which maps the sentinel -1 to null and returns the
 * shared cachedToday instance when the day matches it; now() refreshes that cache. Year, month and
 * day are recomputed from the day number on each call through julianDayToYmd, the inverse of
 * ymdToJulianDay. A value is written and read as a single 4-byte int. It widens to a date-time or
 * a date-time range by pairing the date with TimeValue.min and TimeValue.max.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;

import java.io.DataInput;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateValue extends FormulaValue implements Comparable
{
    /**
     * Sentinel for a missing date. The constructor rejects negatives, so no instance ever holds
     * it; fromCRDate turns it into null, and getCRDate(DateValue) returns it for null.
     */
    public static final int nullCRDate = -1; // null CR date
    /**
     * Indexed directly by month number 1 to 12. fromYMD raises February to 29 in leap years.
     */
    private static final int[] daysPerMonth =
        {
            0, // dummy used when accessing numbers starting at 1 like the months are
            31, // January
            28, // February
            31, // March
            30, // April
            31, // May
            30, // June
            31, // July
            31, // August
            30, // September
            31, // October
            30, // November
            31  // December
        }; // Leap years handled algorithmically.

    /**
     * Evaluates to 2415018, the day number of 30 Dec 1899, which fromOleDate and getOleDate treat
     * as OLE day 0.
     */
    private static final int oleEpochCRDate = ymdToJulianDay(1899, 12, 30);
    /**
     * These bounds (years 100 to 9999) only limit OLE conversions through isValidOleDate; fromYMD
     * accepts years -4713 to 54078.
     */
    private static final int minCRDate = ymdToJulianDay(100, 1, 1);
    private static final int maxCRDate = ymdToJulianDay(9999, 12, 31);

    /**
     * Shared instance for the current day. fromCRDate reads it on every call, and now() replaces
     * it when the day changes.
     */
    private static DateValue cachedToday = null;

    //
    // Instance data
    //
    private final int crDate;

    //
    // Initialization
    //
    static
    {
        // A placeholder must exist before now() runs, because now() goes through fromYMD and
        // fromCRDate, which read cachedToday.crDate, and then calls cachedToday.equals; a null
        // here would throw during class initialization.
        cachedToday = new DateValue(0);
        cachedToday = now();
    }

    private DateValue(int _crDate)
    {
        // Refusing negative day numbers keeps nullCRDate (-1) free to mean null, and makes
        // addNumberToDate throw when a result would fall below day 0.
        if (_crDate < 0)
        {
            throw new IllegalArgumentException("CRDate must be >= 0");
        }

        this.crDate = _crDate;
    }

    /**
     * Builds today's date from a GregorianCalendar in the default time zone. The cache is replaced
     * only when the day differs, so callers on the same day share one instance.
     */
    public static DateValue now()
    {
        //
        // Concurrency: The cachedToday may be returned to two
        // threads simultaneously, but DateValue's are immutable,
        // so this is safe.
        //
        DateValue today = fromCalendar(new GregorianCalendar(Locale.US));

        if (cachedToday.equals(today) == false)
        {
            cachedToday = today;
        }

        return cachedToday;
    }

    public static DateValue fromCRDate(int _crDate)
    {
        if(_crDate == nullCRDate)
        {
            //
            // nullCRDate is used by DateTime values
            // to represent null (we can pack two
            // CRDate's into a single long this way
            // and do compares in one atomic operation).
            //
            return null;
        }

        if (_crDate == cachedToday.crDate)
        {
            //
            // Always use a the same cachedToday instance
            // to save space, and for identity checks.
            //
            return cachedToday;
        }
        else
        {
            // Any other non-negative day gets a fresh instance; a negative value other than -1
            // throws from the constructor.
            return new DateValue(_crDate);
        }
    }

    // Converts a year, month and day to a CR date (a day number).
    private static int ymdToJulianDay(int year, int month, int day)
    {
        // Year 0 does not exist in the input, so negative years are shifted up by one for the
        // arithmetic; for example, -1 becomes 0.
        int julianYear = year;
        if (year < 0)
        {
            ++julianYear;
        }

        int julianMonth = month;
        // January and February count as months 13 and 14 of the previous year, so the leap day
        // falls at the end of the counting year; for example, 2000-02-29 is computed as month 14
        // of 1999.
        if (month <= 2)
        {
            --julianYear;
            julianMonth += 12;
        }

        final short gregorianReformationYear = 1582;
        final short gregorianReformationMonth = 10;
        final short gregorianReformationDay = 15;

        // Packs the shifted date as yyyymmdd and compares it with 1582-10-15. From that day on the
        // Gregorian correction c applies; earlier dates use plain Julian arithmetic.
        boolean afterGregorianReformationDate =
            ((julianYear * 10000) + (julianMonth * 100) + day)
                >= ((gregorianReformationYear * 10000)
                  + (gregorianReformationMonth * 100)
                  + gregorianReformationDay);

        int c = 0;
        if (afterGregorianReformationDate)
        {
            short julianCentury = (short) (julianYear / 100);
            c = 2 - julianCentury + (julianCentury / 4);
        }

        // Integer scaling stands in for 365.25 and 30.6001. Worked example for 1899-12-30: century
        // 18 gives c = -12, and 693609 + 397 + 30 + 1720994 - 12 = 2415018. With fromYMD capping
        // the year at 54078, 36525 * julianYear stays at most 1,975,198,950, below
        // Integer.MAX_VALUE.
        return 36525 * julianYear / 100
                + 306001 * (julianMonth + 1) / 10000 + day + 1720994 + c;
    }

    // Converts a CR date to {year, month, day}.
    private static int[] julianDayToYmd(final int crDate)
    {
        // Worked inverse example: crDate 2415018 gives jDay 2415019, c1 14, julian 2415031, b
        // 2416555, c 6615, d 2416128 and e 13, so the result is day 30, month 12, year 1899.
        int jDay = crDate + 1;

        // Gregorian (1582) reformation day
        final int gregorianReformationJDay = 2299161;

        int julian = jDay;
        // Days from 2299161 on are Gregorian, and the century correction is removed before the
        // Julian-style split.
        if (jDay >= gregorianReformationJDay)
        {
            int c1 = (jDay * 100 - 186721625) / 3652425;
            julian = jDay + 1 + c1 - (c1 / 4);
        }

        final int gregorianSwitchPlus1158 = 1721423;
        final int b =
            julian > gregorianSwitchPlus1158 ? julian + 1524 : julian + 1158;
        final int c = (b * 100 - 12210) / 36525;
        final int d = 36525 * c / 100;
        final int e = (b - d) * 10000 / 306001;

        final int day = b - d - (306001 * e / 10000);
        // e counts months from March. An e of 14 or 15 wraps to January or February, and those
        // months take year c - 4715 instead of c - 4716.
        int month = e * 10 < 135 ? e - 1 : e - 13;
        final int year = month * 10 > 25 ? c - 4716 : c - 4715;

        final int[] ymd = new int[]{year, month, day};
        return ymd;
    }

    public static DateValue fromYMD(int year, int month, int day)
    {
        if (year < -4713)
        {
            throw new IllegalArgumentException("year must be >= -4713");
        }
        if (year > 54078)
        {
            throw new IllegalArgumentException("year must be <= 54078");
        }

        if (month < 1 || month > 12)
        {
            throw new IllegalArgumentException("month must be between 1 and 12");
        }

        boolean isLeapYear;
        // Leap years follow the Gregorian rule from 1582 on and the every-fourth-year rule before
        // that. So 1900 is not a leap year, but 1500 is.
        if (year >= 1582)
        {
            isLeapYear = (year % 4 == 0 && year % 100 != 0 || year % 400 == 0);
        }
        else
        {
            isLeapYear = (year % 4 == 0);
        }

        int maxDaysInCurrentMonth = daysPerMonth[month];
        if (month == 2 && isLeapYear)
        {
            maxDaysInCurrentMonth = 29;
        }

        // ymdToJulianDay is linear in the day and does no checking, so a day such as February 30
        // would otherwise roll silently into the following month.
        if (day < 1 || day > maxDaysInCurrentMonth)
        {
            throw new IllegalArgumentException("day must be between 1 and max days in month");
        }

        int crDate = ymdToJulianDay(year, month, day);
        return fromCRDate(crDate);
    }

    public static DateValue fromCalendar(Calendar calendar)
    {
        // Calendar months are zero-based, hence the + 1. Only year, month and day are read, so the
        // time of day is dropped.
        return fromYMD(calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
    }

    public static DateValue fromOleDate(double oleDate)
    {
        // The cast truncates toward zero, so the fractional time of day is discarded; for example,
        // -0.5 maps to the epoch day itself.
        int crDate = oleEpochCRDate + ((int) oleDate);
        if (crDate < 0 || !DateValue.isValidOleDate(oleDate))
        {
            throw new IllegalArgumentException(
                "OleDate cannot be converted to a valid CRDate");
        }

        return fromCRDate(crDate);
    }

    public static boolean isValidOleDate(final double oleDate)
    {
        int crDate = oleEpochCRDate + ((int) oleDate);
        return crDate >= minCRDate && crDate <= maxCRDate;
    }
    
    public double getOleDate()
    {
        int crDate = getCRDate();
        // The result is always a whole number; for example, 1 Jan 1900 (day 2415020) gives 2.0.
        return ((double) crDate - (double) oleEpochCRDate);
    }

    public static int getCRDate(DateValue dateValue)
    {
        return dateValue == null ? nullCRDate : dateValue.getCRDate();
    }

    public static int getYear(DateValue dateValue)
    {
        // For a null argument, these static accessors return the components that julianDayToYmd
        // computes for nullCRDate instead of throwing.
        int[] nullYmd = julianDayToYmd(nullCRDate);
        return (dateValue == null) ? nullYmd[0] : dateValue.getYear();
    };

    public static int getMonth(DateValue dateValue)
    {
        int[] nullYmd = julianDayToYmd(nullCRDate);
        return dateValue == null ? nullYmd[1] : dateValue.getMonth();
    }

    public static int getDay(DateValue dateValue)
    {
        int[] nullYmd = julianDayToYmd(nullCRDate);
        return dateValue == null ? nullYmd[2] : dateValue.getDay();
    }

    public int getCRDate()
    {
        return crDate;
    }

    public int getYear()
    {
        int[] ymd = julianDayToYmd(crDate);
        return ymd[0];
    }

    public int getMonth()
    {
        int[] ymd = julianDayToYmd(crDate);
        return ymd[1];
    }

    public int getDay()
    {
        int[] ymd = julianDayToYmd(crDate);
        return ymd[2];
    }

    public ValueType getValueType()
    {
        return ValueType.date;
    }

    public void store(ValueType valueType, ExtendedDataOutput out) throws IOException
    {
        assert valueType == getValueType();
        // Exactly four bytes, matching GetMaxEncodedSize. Instances never hold -1, so a stored
        // date never reads back as null.
        out.writeInt(this.crDate);
    }

    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException
    {
        assert valueType == getValueType();
        archive.storeInt32(this.crDate);
    }

    public static DateValue Load(DataInput in) throws IOException
    {
        // Going through fromCRDate turns a stored -1 into null and today's day into the cached
        // instance.
        return fromCRDate(in.readInt());
    }

    public static DateValue LoadFromArchive(IInputArchive archive) throws ArchiveException
    {
        return fromCRDate(archive.loadInt32());
    }

    public static int GetMaxEncodedSize()
    {
        return 4;
    }

    public int getEncodedSizeForArchive(ValueType valueType)
    {
        assert valueType == getValueType();
        return GetMaxEncodedSize();
    }

    public int getEncodedSize(ValueType valueType)
    {
        assert valueType == getValueType();
        return GetMaxEncodedSize();
    }

    public FormulaValue coerceToDate()
    {
        return this;
    }

    public FormulaValue coerceToDateTime()
    {
        return getStartOfDayDateTimeValue();
    }

    public DateTimeValue getStartOfDayDateTimeValue()
    {
        return DateTimeValue.fromDateAndTimeValues(this, TimeValue.min);
    }

    public DateTimeValue getEndOfDayDateTimeValue()
    {
        return DateTimeValue.fromDateAndTimeValues(this, TimeValue.max);
    }

    public RangeValue getDateTimeRangeValue()
    {
        return RangeValue.fromStartAndEndValues(
            getStartOfDayDateTimeValue(), getEndOfDayDateTimeValue(),
            true, true);
    }

    public int hashCode(boolean notFirstField)
    {
        // Consistent with equals, which compares only crDate.
        return crDate;
    }

    public boolean equals(Object otherObject, boolean notFirstField)
    {
        // The exact class check guarantees that the cast in compareTo succeeds.
        if (otherObject == null || otherObject.getClass() != this.getClass())
        {
            return false;
        }

        return compareTo(otherObject) == 0;// no locale specific info used
    }

    public int compareTo(final Object otherObject, final Comparator comparator)
    {
        return this.compareTo(otherObject);
    }
    
    public int compareTo(Object otherObject)
    {

        //
        // Nulls always come before dates
        //
        if (otherObject == null)
        {
            // A null argument sorts first, so this date compares greater. Any other non-DateValue
            // argument fails with ClassCastException at the cast.
            return 1;
        }

        return compare(this.crDate, ((DateValue) otherObject).crDate);
    }

    public DateValue addNumberToDate(int days)
    {
        // Creates the instance directly, so the result is never swapped for cachedToday. A total
        // below 0 throws IllegalArgumentException.
        return new DateValue(crDate + days);
    }

    public String toString()
    {
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumIntegerDigits(4);
        // Produces, for example, d(1899-12-30). The year is padded to four digits and month and
        // day to two, with grouping off so that large years print without separators.
        String result = "d(" + format.format(getYear()) + "-";
        format.setMinimumIntegerDigits(2);
        result += format.format(getMonth()) + "-";
        result += format.format(getDay()) + ")";

        return result;
    }

    /**
     * Converts to the 1900 serial date format.
     *
     * In this format 1-Jan-1900 is day 1 (not 0), and every day from serial
     * day 60 on is one higher than the real number of days, as if
     * 29-Feb-1900 had existed.
     */

    public static double To1900Format(DateValue aADate)
    {
        // Worked example: 28 Feb 1900 is crDate 2415078, giving 59. 1 Mar 1900 gives 60 and is
        // bumped to 61, which leaves serial 60 for the nonexistent 29 Feb.
        double intermediateForm = aADate.getCRDate() - epochJulianDay;
        return intermediateForm >= 60 ? intermediateForm + 1 : intermediateForm;
    }

    public static DateValue From1900Format(int aADate)
    {
        // Reverses To1900Format: 61 maps back to 1 Mar 1900, while the phantom serial 60 lands on
        // 28 Feb 1900.
        int theina1900AdjustedForm = aADate >= 60 ? aADate - 1: aADate;
        return fromCRDate(theina1900AdjustedForm + epochJulianDay);
    }

    /**
     * One day after oleEpochCRDate, so 1900 serial 1 is 1 Jan 1900.
     */
    static final int epochJulianDay = 2415019; // CR date of Dec 31, 1899

    //--------------------------------------------------------------
    // Method: getJavaDate
    /**
     * @return the java.util.date for this date value
     *
     */
    public Date getJavaDate()
    {
        //
        // Create a Java date with this value
        //
        Calendar dateTime = new GregorianCalendar();
        // clear() resets every field first, so the result is midnight in the default time zone
        // rather than carrying the current time.
        dateTime.clear();
        dateTime.set(getYear(), getMonth() - 1, getDay());
        dateTime.set(Calendar.MILLISECOND, 0);

        return dateTime.getTime();
    }
    
    public String toValueString(Locale locale)
    {
        com.ibm.icu.util.Calendar cal = new com.ibm.icu.util.GregorianCalendar(locale);
        // ICU calendar months are zero-based like java.util.Calendar, hence getMonth() - 1.
        cal.set(getYear(), getMonth() - 1, getDay());
        return FormatCache.getDateFormat().format(cal);
    }
    
    public static String toDateValueString(DateValue dateValue, Locale locale)
    {
    	if( dateValue!=null) return dateValue.toValueString(locale);
        com.ibm.icu.util.Calendar cal = new com.ibm.icu.util.GregorianCalendar(locale);
        // A null date is formatted from the fallback components that the static accessors derive
        // from nullCRDate.
        cal.set( DateValue.getYear((DateValue) null), DateValue.getMonth((DateValue) null)-1, DateValue.getDay((DateValue) null) );
        return FormatCache.getDateFormat().format(cal);
    }

    public static CrystalValue fromFormattedString(Locale locale, String str)
    {
        if (str == null || str.length() == 0)
        {
            return null;
        }

        // Parses the text as a date-time and keeps only the date part. A null parse result gives
        // null.
        DateTimeValue dateTimeValue = DateTimeValue.parse(locale, str, true, false);
        if (dateTimeValue == null)
        {
            return null;
        }

        return dateTimeValue.getDateValue();
    }
}
