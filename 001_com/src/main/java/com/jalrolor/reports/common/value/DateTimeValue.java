/*
 * Models a timestamp as an optional DateValue paired with an optional TimeValue, and the static
 * factories return null instead of a value when both parts are missing. Serialisation writes two
 * presence flags and then the present parts, to a data stream or an archive, and the size methods
 * count that same layout so the Load methods can read it back in order. Day arithmetic converts to
 * a day code plus nanoseconds and passes through Normalize, which carries overflow or underflow
 * into the day. Other methods convert to OLE, 1900-based, Java Date and text forms by combining
 * the two parts, and a private subclass attaches an ancestor list.
 */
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
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class DateTimeValue extends FormulaValue implements Comparable
{
    /**
     * Either part may be null; a null date sorts below any date, and a null time counts as
     * midnight in the OLE, Java Date and arithmetic conversions.
     */
    private final DateValue date;

    private final TimeValue time;

    private DateTimeValue(DateValue date, TimeValue time)
    {
        this.date = date;
        this.time = time;
    }

    /**
     * Writes the date flag, then the time flag, then the present parts in that same order; Load
     * reads exactly this sequence, so the order of flags and parts must stay in step with it.
     */
    public void store(ValueType valueType, ExtendedDataOutput eo) throws IOException
    {
        assert valueType == getValueType();
 
        eo.writeBoolean(this.date != null);
        eo.writeBoolean(this.time != null);
        if (this.date != null)
            this.date.store(this.date.getValueType(),eo);
        if (this.time != null)
            this.time.store(this.time.getValueType(),eo);
    }
 
    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException
    {
        assert valueType == getValueType();

        archive.storeBoolean(this.date != null);
        archive.storeBoolean(this.time != null);
        if (this.date != null)
            this.date.storeToArchive(this.date.getValueType(), archive);
        if (this.time != null)
            this.time.storeToArchive(this.time.getValueType(), archive);
    }

    /**
     * Returns null when both flags are false, because fromDateAndTimeValues yields no value for
     * two missing parts.
     */
    public static DateTimeValue Load(DataInput di) throws IOException
    {
        boolean hasDate = di.readBoolean();
        boolean hasTime = di.readBoolean();
        return fromDateAndTimeValues(hasDate ? DateValue.Load(di) : null, hasTime ? TimeValue.Load(di) : null);
    }

    public static DateTimeValue LoadFromArchive(IInputArchive archive) throws ArchiveException
    {
        final boolean hasDate = archive.loadBoolean();
        final boolean hasTime = archive.loadBoolean();
        return fromDateAndTimeValues(hasDate ? DateValue.LoadFromArchive(archive) : null, hasTime ? TimeValue.LoadFromArchive(archive) : null);
    }

    /**
     * Counts a fixed 4 for the two archive flags plus each present part's own archive size,
     * mirroring what storeToArchive writes.
     */
    public int getEncodedSizeForArchive(ValueType valueType)
    {
        assert valueType == getValueType();
     
        return 4 + (this.date != null ? this.date.getEncodedSizeForArchive(this.date.getValueType()) : 0) + (this.time != null ? this.time.getEncodedSizeForArchive(this.time.getValueType()) : 0);
    }

    /**
     * Upper bound that assumes both parts are present at their largest size, with 2 for the flags
     * as in getEncodedSize.
     */
    public static int GetMaxEncodedSize()
    {
        return 2 + DateValue.GetMaxEncodedSize() + TimeValue.GetMaxEncodedSize();
    }

    /**
     * Matches store: 2 for the two flags plus the size of each part that is present.
     */
    public int getEncodedSize(ValueType valueType)
    {
        assert valueType == getValueType();
        return 2 + (this.date != null ? this.date.getEncodedSize(this.date.getValueType()) : 0) + (this.time != null ? this.time.getEncodedSize(this.time.getValueType()) : 0);
    }

    /**
     * Folds a nanosecond offset outside one day into the day code so the time lands in [0,
     * SINGLE_DAY_IN_NS). For example, date 10 with 129600000000000 ns (1.5 days) gives dayRoll 1
     * and nsInDay 43200000000000, so the result is day 11 at noon. Offsets already inside the day
     * skip the adjustment.
     */
    public static DateTimeValue Normalize(int date, long timeNs)
    {
        long SINGLE_DAY_IN_NS = 86400000000000L;
        if (timeNs < 0 || timeNs >= SINGLE_DAY_IN_NS)
        {
            int dayRoll;
            long nsInDay;
            boolean neg = timeNs < 0;

            // A negative offset is mirrored to -timeNs - 1 so truncating division rolls whole days
            // the same way as for positive values; -1 ns becomes 0, so dayRoll is 0 and the result
            // is the previous day at one nanosecond before midnight.
            if (neg)
            {
                timeNs = -timeNs - 1;
            }

            dayRoll = (int) (timeNs / SINGLE_DAY_IN_NS);
            nsInDay = timeNs - dayRoll * SINGLE_DAY_IN_NS;

            // For -1.5 days the mirrored value 129599999999999 gives dayRoll 1 and nsInDay
            // 43199999999999, so the date moves back 2 days and timeNs becomes 43200000000000,
            // noon of that day.
            if (neg)
            {
            	date -= dayRoll + 1;
                timeNs = SINGLE_DAY_IN_NS - nsInDay - 1;
            }
            else
            {
            	date += dayRoll;
                timeNs = nsInDay;
            }
        }
        return new DateTimeValue(DateValue.fromCRDate(date), TimeValue.fromTimeInNs(timeNs));
    }

    /**
     * Uses the current instant in the default time zone.
     */
    public static DateTimeValue now()
    {
        final GregorianCalendar calendar = new GregorianCalendar(Locale.US);
        return fromCalendar(calendar);
    }

    /**
     * Returns null only when both parts are null; otherwise either part may be missing.
     */
    public static DateTimeValue fromDateAndTimeValues(DateValue date, TimeValue time)
    {
        DateTimeValue dateTimeValue = null;
        if (date != null || time != null)
        {
            dateTimeValue = new DateTimeValue(date, time);
        }
        return dateTimeValue;
    }

    /**
     * Falls back to a plain value when both parts are null or there are no children, so a
     * HierarchicalDateTimeValue always has a part and a non-empty list.
     */
    public static DateTimeValue fromDateAndTimeValues(DateValue date, TimeValue time, List<FormulaValue> children)
    {
        if ( (date == null && time == null) || children == null || children.isEmpty())
        {
            return fromDateAndTimeValues(date, time);
        }
        return new HierarchicalDateTimeValue(date, time, children);
    }

    public static DateTimeValue fromDateValue(DateValue date)
    {
        DateTimeValue dateTimeValue = null;
        if (date != null)
        {
            dateTimeValue = new DateTimeValue(date, null);
        }
        return dateTimeValue;
    }

    public static DateTimeValue fromCalendar(Calendar calendar)
    {
        return fromDateAndTimeValues(DateValue.fromCalendar(calendar), TimeValue.fromCalendar(calendar));
    }

    public static DateTimeValue fromOleDate(double oleDate)
    {
        return fromDateAndTimeValues(DateValue.fromOleDate(oleDate), TimeValue.fromOleDate(oleDate));
    }

    /**
     * Returns the date part alone, which is null for a time-only value.
     */
    public FormulaValue coerceToDate()
    {
        return this.getDateValue();
    }

    public FormulaValue coerceToTime()
    {
        return this.getTimeValue();
    }

    public FormulaValue coerceToDateTime()
    {
        return this;
    }

    public double getOleDate()
    {
        double date = this.date.getOleDate();
        double time = this.time == null ? 0 : this.time.getOleDate();
        // Before the OLE epoch the date part is negative and the time is still counted forward
        // within the day, so the fraction is subtracted. For example, a date of -1 at 06:00 gives
        // -1.25. A null time counts as midnight.
        return date >= 0 ? date + time : date - time;
    }

    public DateValue getDateValue()
    {
        return this.date;
    }

    public TimeValue getTimeValue()
    {
        return this.time;
    }

    public ValueType getValueType()
    {
        return ValueType.dateTimeType;
    }

    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (this.date == null ? 0 : this.date.hashCode());
        // The time contributes only when a date is set, because compareTo treats two values with
        // null dates as equal whatever their times, and equal values must hash alike.
        result = 37 * result + (this.date == null || this.time == null ? 0 : this.time.hashCode());
        return result;
    }


    public boolean equals(Object obj)
    {
        // Requires the exact same class, so a hierarchical value never equals a plain one even
        // with matching parts; otherwise equality means compareTo returns 0.
        if (obj != null && obj.getClass() == getClass())
        {
            return this.compareTo(obj) == 0;
        }
        else
        {
            return false;
        }
    }

    /**
     * The comparator is ignored and ordering is always the one from compareTo.
     */
    public int compareTo(Object obj, Comparator comparator)
    {
        return this.compareTo(obj);
    }

    public int compareTo(Object obj)
    {
        final DateTimeValue second = (DateTimeValue)obj;
        int rc;

        // A null date sorts before any date. When the dates are equal, the times are compared,
        // and a null time sorts before a set one.
        if (this.date == null && second.getDateValue() == null)
        {
            rc = 0;
        }
        else if (this.date == null)
        {
            rc = -1;
        }
        else
        {
            rc = this.date.compareTo(second.date);
            if (rc == 0)
                rc = this.time == null ? (second.time == null ? 0 : -1) : (second.time == null ? 1 : this.time.compareTo(second.time));
        }
        return rc;
    }

    /**
     * Splits num into whole days and a fraction of a day in nanoseconds, then lets Normalize carry
     * any overflow; 1.25 gives 1 day plus 21600000000000 ns (6 hours). The date must be set, and a
     * null time starts from midnight.
     */
    public DateTimeValue addNumberToDateTime(double num)
    {
        // The cast truncates toward zero, so -0.5 gives daysDiff 0 and nsDiff -43200000000000, and
        // Normalize then moves back to noon of the previous day.
        int daysDiff = (int)num;
        long nsDiff = Math.round((num - daysDiff) * 86400000000000L);
        return Normalize(this.date.getCRDate()+daysDiff,(this.time == null ? 0 : this.time.getTimeInNs())+nsDiff);
    }

    public String toString()
    {
        return "dt("+this.date+","+this.time+")";
    }

    /**
     * Adds the 1900-based day count from DateValue to the day fraction from TimeValue; when the
     * date code equals nullCRDate and the time code is -1, the result is fixed at 1.0 without
     * converting the parts.
     */
    public static double To1900Format(DateTimeValue value)
    {
        if (value.getDateValue().getCRDate() == DateValue.nullCRDate && value.getTimeValue().getCRTime() == -1)
        {
            return 1.0;
        }

        double julianDay = DateValue.To1900Format(value.getDateValue());
        double time = TimeValue.To1900Format(value.getTimeValue()); //fraction of a day
        // A fraction of 1.0 or more would spill into the next day, so the time part must stay
        // below one whole day.
        CrystalAssert.assertTrue(time < 1.0);
        //if it is right before 1900 base date, then combine properly, even if it crosses -1/0
        if (julianDay < 0)
        {
            time = -time;
        }
        return julianDay+time;
    }

    /**
     * Builds the instant in the default time zone; clear() resets every field first, so
     * milliseconds stay 0 and fractional seconds are dropped. A null time gives midnight, and the
     * date must be set.
     */
    public Date getJavaDate()
    {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(date.getYear(), date.getMonth()-1, date.getDay(),
                this.time == null ? 0 : time.getHours(), 
                this.time == null ? 0 : time.getMinutes(), 
                this.time == null ? 0 : time.getWholeSeconds());
        return c.getTime();
    }

    public boolean crEquals(DateTimeValue dateTime2)
    {
        if (dateTime2 == null)
            return false;
        if (!getDateValue().equals(dateTime2.getDateValue()))
            return false;
        
        // Compares the raw stored times instead of using equals, so two values are equal here only
        // when their time encodings match; a null time equals only a null time.
        if (getTimeValue() == null || dateTime2.getTimeValue() == null)
            return getTimeValue() == dateTime2.getTimeValue();
        long crTime1 = getTimeValue().getCRTime();
        long crTime2 = dateTime2.getTimeValue().getCRTime();
        return crTime1 == crTime2;
    }

    /**
     * The static DateValue and TimeValue getters accept null parts and supply their own defaults,
     * so a date-only or time-only value still fills every calendar field.
     */
    public String toValueString(Locale locale)
    {
        DateFormat formatter = null;

        DateValue dateValue = getDateValue();
        TimeValue timeValue = getTimeValue();
        final com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);

        calendar.set(DateValue.getYear(dateValue), DateValue.getMonth(dateValue) - 1, DateValue.getDay(dateValue),
                TimeValue.getHours(timeValue), TimeValue.getMinutes(timeValue), TimeValue.getWholeSeconds(timeValue));

        calendar.set(com.ibm.icu.util.Calendar.MILLISECOND, (int) (TimeValue.getNanoseconds(timeValue) / 1000000));

        formatter = FormatterCache.getDateTimeFormat(locale);

        return formatter.format(calendar);
    }

    /**
     * With a null value every field comes from the static getters' null defaults, so any null
     * input gives the same text for a given locale.
     */
    public static String toDateTimeValueString(DateTimeValue value, Locale locale)
    {
        if (value != null)
        {
            return value.toValueString(locale);
        }
        else
        {
            final com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);

            calendar.set(DateValue.getYear(null), DateValue.getMonth(null) - 1, DateValue.getDay(null),
                    TimeValue.getHours(null), TimeValue.getMinutes(null), TimeValue.getWholeSeconds(null));

            calendar.set(com.ibm.icu.util.Calendar.MILLISECOND, (int) (TimeValue.getNanoseconds(null) / 1000000));

            DateFormat formatter = FormatterCache.getDateTimeFormat(locale);

            return formatter.format(calendar);
        }
    }

    /**
     * Parses the shape written by toValueString(): "DateTime(" then six comma-separated integers
     * for year, month, day, hour, minute and second, then ")". Any other shape or token count
     * trips CrystalAssert and returns null, and a non-numeric token, including one with spaces,
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static CrystalValue fromFormattedString(String formattedValue)
    {
        if (formattedValue.startsWith("DateTime(") && formattedValue.endsWith(")"))
        {
            // 9 is the length of "DateTime(", and the last character removed is the closing
            // parenthesis.
            String csvDateTime = formattedValue.substring(9, formattedValue.length() - 1);
            StringTokenizer tokenizer = new StringTokenizer(csvDateTime, ",");
            // StringTokenizer skips empty tokens, so input with doubled commas counts fewer than
            // six tokens and is rejected here.
            if (tokenizer.countTokens() != 6)
            {
                CrystalAssert.assertTrue(false);
                return null;
            }
            int year = Integer.parseInt(tokenizer.nextToken());
            int month = Integer.parseInt(tokenizer.nextToken());
            int day = Integer.parseInt(tokenizer.nextToken());
            int hour = Integer.parseInt(tokenizer.nextToken());
            int min = Integer.parseInt(tokenizer.nextToken());
            int sec = Integer.parseInt(tokenizer.nextToken());

            return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), TimeValue.fromHMS(hour, min, sec));
        }
        else
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    /**
     * Returns false when either argument is null, including when both are, and because
     * DateValue.Equals is false for two null dates, two time-only values are never equal here.
     */
    public static boolean Equals(DateTimeValue dateTime1, DateTimeValue dateTime2)
    {
        if (dateTime1 == null || dateTime2 == null)
        {
            return false;
        }
        boolean theSameDate = DateValue.Equals(dateTime1.date, dateTime2.date);
        boolean theSameTime = TimeValue.Equals(dateTime1.time, dateTime2.time);
        return theSameDate && theSameTime;
    }

    /**
     * Produces the "DateTime(yyyy,MM,dd,HH,mm,ss)" text that fromFormattedString parses, in the US
     * locale; the pattern has no sub-second field, so the milliseconds set on the calendar do not
     * appear and a round trip drops them.
     */
    public String toValueString()
    {
        DateFormat formatter = null;

        DateValue dateValue = getDateValue();
        TimeValue timeValue = getTimeValue();
        final com.ibm.icu.util.Calendar calendar = com.ibm.icu.util.Calendar.getInstance(Locale.US);


        calendar.set(DateValue.getYear(dateValue), DateValue.getMonth(dateValue) - 1, DateValue.getDay(dateValue),
                TimeValue.getHours(timeValue), TimeValue.getMinutes(timeValue),
                TimeValue.getWholeSeconds(timeValue));

        calendar.set(com.ibm.icu.util.Calendar.MILLISECOND, (int) (TimeValue.getNanoseconds(timeValue) / 1000000));

        formatter = FormatterCache.getDateTimeFormat(Locale.US);

        ( (SimpleDateFormat) formatter).applyLocalizedPattern("'DateTime('yyyy','MM','dd','HH','mm','ss')'");

        return formatter.format(calendar);
    }


    /**
     * A date-time that also carries a read-only list of its ancestor values.
     */
    private static final class HierarchicalDateTimeValue extends DateTimeValue
            implements FormulaValue.IHierarchical
    {

        /**
         * Ancestor list as returned by validateAncestors, exposed unchanged through getAncestors.
         */
        private final List<FormulaValue> children;

        private HierarchicalDateTimeValue(DateValue date, TimeValue time, List<FormulaValue> children)
        {
            super(date, time);
            this.children = validateAncestors(children);
        }

        public final List<FormulaValue> getAncestors()
        {
            return this.children;
        }

        /**
         * Returns a plain value with the same date and time and no ancestor list.
         */
        public DateTimeValue getParent()
        {
            return DateTimeValue.fromDateAndTimeValues(this.getDateValue(), this.getTimeValue());
        }
    }
}
