/*
 * Represents a calendar date as one non-negative integer day code, with nullCRDate reserved as the
 * marker that fromCRDate turns into a Java null. toCRDate and toYmdFields convert between year,
 * month, day and that code with integer arithmetic, and the year, month and day getters recompute
 * from the code each call. Most factories validate input and then route through fromCRDate, which
 * reuses one cached instance for the current day, so class initialisation needs that cache before
 * the first factory call. The remaining methods convert to and from OLE and 1900-based numbers,
 * Java Date, formatted text and DateTimeValue ranges.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.StringTokenizer;

import java.io.DataInput;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DateValue extends FormulaValue implements Comparable
{
    /**
     * Code meaning no date: fromCRDate returns null for it and getCRDate(null) returns it, while
     * the constructor rejects it like any negative code.
     */
    public  static final int nullCRDate = -1;

    /**
     * Index 0 is a placeholder so months 1 to 12 index directly; February holds 28 and fromYMD
     * adds the leap day.
     */
    private static final int[] DAYS_IN_MONTH = {
        0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };


    /**
     * Reference codes computed once by toCRDate: OLE dates count days from OLE_EPOCH, and
     * isValidOleDate accepts only codes from MIN_CR_DATE to MAX_CR_DATE inclusive.
     */
    private static final int OLE_EPOCH = toCRDate(1899, 12, 30);
    private static final int MIN_CR_DATE = toCRDate(100, 1, 1);
    private static final int MAX_CR_DATE = toCRDate(9999, 12, 31);

    /**
     * Starts as a placeholder because fromCRDate reads cachedNow.crDate, and the static block's
     * call to now() reaches fromCRDate before any real date exists; min and max, declared later,
     * also depend on it being set.
     */
    private static DateValue cachedNow = new DateValue(0);

    static
    {
        cachedNow = now();
    }

    /**
     * The only state, never negative because the constructor rejects it; hashCode, equals and
     * ordering all use it.
     */
    private final int crDate;

    static final int JULIAN_1900_BASE = 2415019;

    public static final DateValue min = DateValue.fromCRDate(MIN_CR_DATE);
    public static final DateValue max = DateValue.fromCRDate(5373464);

    private DateValue(int crDate)
    {
        if (crDate < 0)
            throw new IllegalArgumentException("CRDate must be >= 0");
        this.crDate = crDate;
    }


    /**
     * Keeps one shared instance per current day: a new day replaces the cache, while on the same
     * day the earlier object is returned, and fromCRDate hands out that object for matching codes.
     */
    public static DateValue now()
    {
        final DateValue dateValue = fromCalendar(new GregorianCalendar(Locale.US));
        if (!cachedNow.equals(dateValue))
        {
            cachedNow = dateValue;
        }
        return cachedNow;
    }


    /**
     * Writes the code as one int, matching the 4 reported by GetMaxEncodedSize; Load and
     * LoadFromArchive read it back through fromCRDate, so a stored nullCRDate loads as null.
     */
    public void store(ValueType valueType, ExtendedDataOutput eo) throws IOException
    {
        assert valueType == getValueType();
       
        eo.writeInt(this.crDate);
    }
    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException
    {
        assert valueType == getValueType();
    
        archive.storeInt32(this.crDate);
    }


    public static DateValue LoadFromArchive(IInputArchive archive) throws ArchiveException
    {
        return DateValue.fromCRDate(archive.loadInt32());
    }


    public static DateValue Load(DataInput di) throws IOException
    {
        return DateValue.fromCRDate(di.readInt());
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

    /**
     * Returns null for nullCRDate and the cached current-day instance when the code matches it, so
     * callers must not expect a fresh object; other negative codes throw IllegalArgumentException
     * from the constructor.
     */
    public static DateValue fromCRDate(int crDate)
    {
        if (crDate == nullCRDate)
            return null;
        if (crDate == cachedNow.crDate)
            return cachedNow;
        return new DateValue(crDate);
    }


    /**
     * Attaches children only when the code is not the null marker and the list is non-empty;
     * otherwise it behaves like fromCRDate.
     */
    public static DateValue fromCRDate(int crDate, List<FormulaValue> children)
    {
        if ((crDate == nullCRDate) || children == null || children.isEmpty())
            return fromCRDate(crDate);
        return new HierarchicalDateValue(crDate, children);
    }

    /**
     * Turns year, month and day into the day code with integer arithmetic and no range checks;
     * fromYMD performs those before calling it.
     */
    private static int toCRDate(int fullYear, int month, int day)
    {
        int carrierCentury = 0;
        int tmpRaw0, y = fullYear, m = month;

        // Negative years are shifted up by one, so year -1 is computed as 0.
        if (fullYear < 0)
            y = fullYear + 1;
        // January and February are counted as months 13 and 14 of the previous year, so month 1 of
        // year y becomes m = 13 in year y - 1 before the sums below.
        if (month <= 2)
        {
            y = y - 1;
            m = month + 12;
        }

        // If 15821015, jump the gap correctly
        if ((y * 10000 + m * 100 + day) >= 15821015)
        {
            int a = y / 100;
            carrierCentury = 2 - a + (a / 4);
        }

        // The year and month terms use integer division, so fractional days from the scaled
        // factors are truncated; carrierCentury stays 0 below the threshold tested above.
        tmpRaw0 = (36525 * y /100) + ((306001 * (m+1)) / 10000) + day +
                1720994 + carrierCentury;

        return tmpRaw0;
    }

    /**
     * Inverse of toCRDate, returning {year, month, day} with month from 1 to 12; the first branch
     * adds the century correction only for codes at or above its threshold, and the rest derives
     * the fields by integer division.
     */
    private static int[] toYmdFields(int crDate)
    {
        int julian = crDate + 1;
        if ( julian < 2299161) {
            julian = julian;
        } else {
            int alpha = (julian * 100 - 186721625) / 3652425;
            julian = julian + 1 + alpha - alpha/4;
        }
        if (julian > 1721423) {
            julian = julian + 1524;
        } else {
            julian = julian + 1158;
        }

        int year = ((julian*100 - 12210) / 36525);
        int day = (36525 * year/100);
        int month = (10000 * (julian-day) / 306001);
        day = (julian-day - (306001 * month/10000));

        // Months 14 and 15 fold to 1 and 2 by subtracting 13; values up to 13 drop by 1.
        if (month * 10 < 135) {
            month = month - 1;
        } else {
            month = month - 13;
        }
        // Folded months from 3 on take the larger year offset and January and February the smaller
        // one, undoing the previous-year counting used in toCRDate.
        if (month * 10 > 25) {
            year = year - 4716;
        } else {
            year = year - 4715;
        }

        return new int[]{year, month, day};
    }

    public static DateValue fromYMD(int year, int month, int day)
    {
        return fromYMD(year, month, day, null);
    }
    /**
     * Checks the year range, the month and then the day, throwing IllegalArgumentException on the
     * first failure; day 29 of month 2 is rejected in year 1900 but accepted in 1500, where the
     * leap rule is divisibility by 4 alone.
     */
    public static DateValue fromYMD(int year, int month, int day, List<FormulaValue> children)
    {
        if (year < -4713)
            throw new IllegalArgumentException("year must be >= -4713");
        if (year > 54078)
            throw new IllegalArgumentException("year must be <= 54078");
        if (month < 1 || month > 12)
            throw new IllegalArgumentException("month must be between 1 and 12");

        final boolean leap;
        if (year >= 1582)
            //gregorian calendar: leap years are those divisible by 4 except for those divisible by 100 that are not divisible by 400
            leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        else 
            leap = year % 4 == 0;


        int daysInMonth = DAYS_IN_MONTH[month];
        if (month == 2 && leap)
        {
            daysInMonth++;
        }
        if (day < 1 || day > daysInMonth)
            throw new IllegalArgumentException("day must be between 1 and max days in month");
        return fromCRDate(toCRDate(year, month, day), children);
    }

    /**
     * Calendar months start at 0, hence the + 1; only the date fields are read, so the time of day
     * is ignored.
     */
    public static DateValue fromCalendar(Calendar calendar)
    {
        return fromYMD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The cast truncates toward zero, so -1.25 and -1.75 both map to the day before OLE_EPOCH,
     * matching DateTimeValue.getOleDate, which subtracts the time fraction for negative days;
     * codes outside the isValidOleDate range throw IllegalArgumentException.
     */
    public static DateValue fromOleDate(double oleDate)
    {
        final int crDate = OLE_EPOCH + (int) oleDate;
        if (crDate < 0 || !isValidOleDate(oleDate))
            throw new IllegalArgumentException("OleDate cannot be converted to a valid CRDate");
        return fromCRDate(crDate);
    }

    public static boolean isValidOleDate(double oleDate)
    {
        final int crDate = OLE_EPOCH + (int) oleDate;
        return crDate >= MIN_CR_DATE && crDate <= MAX_CR_DATE;
    }

    public double getOleDate()
    {
            return crDate - OLE_EPOCH; 
    }

    public static int getCRDate(DateValue date)
    {
        return date == null? nullCRDate : date.getCRDate();
    }

    /**
     * These static getters accept null and then return the fields computed for nullCRDate, so
     * formatting code can fill a calendar without a date.
     */
    public static int getYear(DateValue date)
    {
        return (date == null ? toYmdFields(nullCRDate)[0] : date.getYear());
    }

    public static int getMonth(DateValue date)
    {
        return (date == null ? toYmdFields(nullCRDate)[1] : date.getMonth());
    }

    public static int getDay(DateValue date)
    {
        return (date == null ? toYmdFields(nullCRDate)[2] : date.getDay());
    }

    public int getCRDate()
    {
        return crDate;
    }

    public int getYear()
    {
        return toYmdFields(crDate)[0];
    }

    public int getMonth()
    {
        return toYmdFields(crDate)[1];
    }

    public int getDay()
    {
        return toYmdFields(crDate)[2];
    }

    public ValueType getValueType()
    {
        return ValueType.dateType;
    }

    public FormulaValue coerceToDate()
    {
        return this;
    }

    public FormulaValue coerceToDateTime()
    {
        return this.getStartOfDayDateTimeValue();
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
        return RangeValue.fromStartAndEndValues(getStartOfDayDateTimeValue(), getEndOfDayDateTimeValue(), true, true);
    }

    /**
     * The code itself is the hash, consistent with equals, which also compares only the code.
     */
    public int hashCode()
    {
        return crDate;
    }

    /**
     * Requires the exact class, so a HierarchicalDateValue never equals a plain DateValue with the
     * same code.
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj.getClass() == getClass())
        {
            return this.compareTo(obj) == 0;
        }
        return false;
    }

    public int compareTo(Object obj, Comparator comparator)
    {
        return this.compareTo(obj);
    }

    /**
     * A null argument counts as smaller, so any date sorts after null; the comparator overload
     * above ignores its comparator.
     */
    public int compareTo(Object obj)
    {
        if (obj == null)
            return 1;
        int value = ((DateValue) obj).crDate;
        return compareInts(this.crDate, value);
    }

    /**
     * Builds through the constructor rather than fromCRDate, so the result is never the cached
     * instance, and a negative result, nullCRDate included, throws IllegalArgumentException
     * instead of returning null.
     */
    public DateValue addNumberToDate(int daysDiff)
    {
        return new DateValue(crDate + daysDiff);
    }

    /**
     * Pads the year to at least 4 digits and month and day to 2 with grouping off, so year 5,
     * month 3, day 7 prints as d(0005-03-07); digits follow the default locale's NumberFormat.
     */
    public String toString()
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(4);
        String result = "d(" + nf.format(getYear()) + "-";
        nf.setMinimumIntegerDigits(2);
        result += nf.format(getMonth()) + "-" + nf.format(getDay()) + ")";
        return result;
    }

    /**
     * Counts days from JULIAN_1900_BASE and adds 1 from day 60 on, so no result equals 60: code
     * base+59 gives 59 and base+60 gives 61.
     */
    public static double To1900Format(DateValue value)
    {
        final double days = value.getCRDate() - JULIAN_1900_BASE;
        return days >= 60? days + 1 : days;
    }
    /**
     * Reverses To1900Format by subtracting 1 from inputs of 60 or more, so 61 returns code
     * base+60, while both 59 and 60 return base+59.
     */
    public static DateValue From1900Format(int daysFrom1900)
    {
        
        return DateValue.fromCRDate(daysFrom1900 >= 60? daysFrom1900 - 1 + JULIAN_1900_BASE: daysFrom1900 + JULIAN_1900_BASE);
    }

    /**
     * Midnight of this date in the default time zone, with every other field cleared first.
     */
    public Date getJavaDate()
    {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(this.getYear(), this.getMonth()-1, this.getDay());
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }



    public String toValueString(Locale locale)
    {
        final com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);
        calendar.set(this.getYear(), this.getMonth()-1, this.getDay());
        final DateFormat formatter = FormatterCache.getDateFormat(locale);
        return formatter.format(calendar);
    }
    /**
     * Writes the "Date(yyyy,MM,dd)" text that fromFormattedString reads back, using the cached
     * US-locale formatter with that pattern applied.
     */
    public String toValueString()
    {
        final com.ibm.icu.util.Calendar calendar = com.ibm.icu.util.Calendar.getInstance(Locale.US);
        calendar.set(this.getYear(), this.getMonth()-1, this.getDay());
        final DateFormat formatter = FormatterCache.getDateFormat(Locale.US);
        ((SimpleDateFormat)formatter).applyPattern("'Date('yyyy','MM','dd')'");
        return formatter.format(calendar);
    }
    /**
     * For a null value the calendar takes the fields computed for nullCRDate through the static
     * getters.
     */
    public static String toDateValueString(DateValue value, Locale locale) {
        if (value != null) {
            return value.toValueString(locale);
        } else {
            final com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);
            calendar.set(getYear(null), getMonth(null) - 1, getDay(null));
            final DateFormat formatter = FormatterCache.getDateFormat(locale);
            return formatter.format(calendar);
        }
    }
    
    /**
     * Accepts only "Date(" then three comma-separated integers and ")", where 5 is the length of
     * "Date("; other shapes trip CrystalAssert and return null, bad numbers throw
     * NumberFormatException, and out-of-range fields throw IllegalArgumentException from fromYMD.
     */
    public static CrystalValue fromFormattedString(String formattedValue) {
        if (formattedValue.startsWith("Date(") && formattedValue.endsWith(")")) {
            String csvDate = formattedValue.substring(5, formattedValue.length() - 1);
            StringTokenizer tokenizer = new StringTokenizer(csvDate, ",");
            if (tokenizer.countTokens() != 3) {
                CrystalAssert.assertTrue(false);
                return null;
            }
            int year = Integer.parseInt(tokenizer.nextToken());
            int month = Integer.parseInt(tokenizer.nextToken());
            int day = Integer.parseInt(tokenizer.nextToken());
            return(DateValue.fromYMD(year,month,day));
        }
        else {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    /**
     * Returns false whenever either side is null, including two nulls.
     */
    public static boolean Equals(DateValue date1, DateValue date2) {
        return !(date1 == null || date2 == null) && date1.compareTo(date2) == 0;
    }


    private static final class HierarchicalDateValue extends DateValue implements FormulaValue.IHierarchical
    {

        private final List<FormulaValue> children;

        private HierarchicalDateValue(int crDate, List<FormulaValue> children)
        {
            super(crDate);
            this.children = validateAncestors(children);
        }

        public final List<FormulaValue> getAncestors()
        {
            return this.children;
        }

        /**
         * Returns a plain value with the same code and no ancestors; for the current day this is
         * the cached instance.
         */
        public DateValue getParent()
        {
            return DateValue.fromCRDate(this.getCRDate());
        }
    }
}
