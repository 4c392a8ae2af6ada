/*
 * Represents a date-time as a DateValue and a TimeValue, either of which may be null; the
 * factories return null only when both parts are absent. Normalize turns a day offset and a
 * nanosecond count outside one day into a valid date and time-of-day pair, and addNumberToDateTime
 * relies on it. The other methods convert the pair to and from OLE dates, the 1900 day-number
 * format, java.util.Date and ICU-formatted text. Binary and archive storage write two presence
 * flags, date then time, followed by the parts that are present, and the load methods read them
 * back in that same order. Text parsing is handed to DTSParser, and its result is copied over
 * through the CR date and nanosecond values.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.assertions.Assert;
import com.jalrolor.reports.common.value.DTSParser;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.value.FormatterCache;

import java.io.DataInput;
import java.io.IOException;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateTimeValue extends FormulaValue implements Comparable
{
    /**
     * Either part may be null, but getOleDate, addNumberToDateTime, getJavaDate and crEquals
     * dereference date without a check.
     */
    private final DateValue date;
    private final TimeValue time;

    private DateTimeValue(DateValue dv, TimeValue tv) {
        this.date = dv;
        this.time = tv;
    }

    /**
     * 86400000000000 is the number of nanoseconds in a day. For a negative time, the count is
     * mirrored to -t - 1 before dividing, so exact day multiples land on midnight. Example: -1 ns
     * becomes 0, the date moves back one day, and the time becomes 86399999999999, the last
     * nanosecond of that day. Example: 25 hours gives one extra day plus one hour.
     */
    public static DateTimeValue Normalize(int dateOffset, long timeInNs) {
        if(timeInNs >= 0L && timeInNs < 86400000000000L) {
            return new DateTimeValue(DateValue.fromCRDate(dateOffset), TimeValue.fromTimeInNs(timeInNs));
        } else {
            boolean dateBeforeMinimumDate = timeInNs < 0L;
            if(dateBeforeMinimumDate) {
                timeInNs = -timeInNs - 1L;
            }

            int daysToAdd = (int)(timeInNs / 86400000000000L);
            long normalizedTimeInNs = timeInNs % 86400000000000L;
            if(dateBeforeMinimumDate) {
                dateOffset -= daysToAdd + 1;
                normalizedTimeInNs = 86400000000000L - normalizedTimeInNs - 1L;
            } else {
                dateOffset += daysToAdd;
            }

            return new DateTimeValue(DateValue.fromCRDate(dateOffset), TimeValue.fromTimeInNs(normalizedTimeInNs));
        }
    }

    public static DateTimeValue now() {
        // Builds a US-locale Gregorian calendar set to the current instant in the default time
        // zone.
        return fromCalendar(new GregorianCalendar(Locale.US));
    }

    public static DateTimeValue fromDateAndTimeValues(DateValue dateValue, TimeValue timeValue) {
        // Returns null only when both parts are null; a value with just one part is still created.
        return (dateValue != null || timeValue != null)?new DateTimeValue(dateValue, timeValue):null;
    }

    public static DateTimeValue fromDateValue(DateValue dateValue) {
        return dateValue == null?null:new DateTimeValue(dateValue, null);
    }

    public static DateTimeValue fromCalendar(Calendar calendar) {
        return fromDateAndTimeValues(DateValue.fromCalendar(calendar), TimeValue.fromCalendar(calendar));
    }

    public static DateTimeValue fromOleDate(double oleDate) {
        return fromDateAndTimeValues(DateValue.fromOleDate(oleDate), TimeValue.fromOleDate(oleDate));
    }

    public FormulaValue coerceToDate() {
        return this.getDateValue();
    }

    public FormulaValue coerceToTime() {
        return this.getTimeValue();
    }

    public FormulaValue coerceToDateTime() {
        return this;
    }

    public double getOleDate() {
        double oleDate = this.date.getOleDate();
        double time = this.time == null?0.0D:this.time.getOleDate();
        // For negative OLE dates the time fraction is subtracted rather than added, so a date of
        // -2.0 with a time of 0.25 gives -2.25.
        return oleDate >= 0.0D?oleDate + time:oleDate - time;
    }

    public DateValue getDateValue() {
        return this.date;
    }

    public TimeValue getTimeValue() {
        return this.time;
    }

    public ValueType getValueType() {
        return ValueType.dateTime;
    }

    /**
     * Two presence flags, date then time, followed by the parts that are present.
     */
    public void store(ValueType valueType, ExtendedDataOutput out) throws IOException {
        assert valueType == getValueType();
        out.writeBoolean(this.date != null);
        out.writeBoolean(this.time != null);
        if(this.date != null)
            this.date.store(this.date.getValueType(), out);
        if(this.time != null)
            this.time.store(this.time.getValueType(), out);
    }

    public void storeToArchive(ValueType valueType, IOutputArchive archive) throws ArchiveException {
        assert valueType == getValueType();
        archive.storeBoolean(this.date != null);
        archive.storeBoolean(this.time != null);
        if(this.date != null)
            this.date.storeToArchive(this.date.getValueType(), archive);
        if(this.time != null)
            this.time.storeToArchive(this.time.getValueType(), archive);
    }

    public static DateTimeValue Load(DataInput in) throws IOException {
        boolean hasDate = in.readBoolean();
        boolean hasTime = in.readBoolean();
        return fromDateAndTimeValues(hasDate ? DateValue.Load(in) : null, hasTime ? TimeValue.Load(in) : null);
    }

    public static DateTimeValue LoadFromArchive(IInputArchive archive) throws ArchiveException {
        boolean hasDate = archive.loadBoolean();
        boolean hasTime = archive.loadBoolean();
        return fromDateAndTimeValues(hasDate ? DateValue.LoadFromArchive(archive) : null,
                hasTime ? TimeValue.LoadFromArchive(archive) : null);
    }

    public static int GetMaxEncodedSize() {
        return 2 + DateValue.GetMaxEncodedSize() + TimeValue.GetMaxEncodedSize();
    }

    public int getEncodedSizeForArchive(ValueType valueType) {
        assert valueType == getValueType();
        return 4 + (this.date != null ? this.date.getEncodedSizeForArchive(this.date.getValueType()) : 0)
                + (this.time != null ? this.time.getEncodedSizeForArchive(this.time.getValueType()) : 0);
    }

    public int getEncodedSize(ValueType valueType) {
        assert valueType == getValueType();
        return 2 + (this.date != null ? this.date.getEncodedSize(this.date.getValueType()) : 0)
                + (this.time != null ? this.time.getEncodedSize(this.time.getValueType()) : 0);
    }

    public int hashCode(boolean notFirstField) {
        // The boolean argument is ignored, and the time's hash counts only when the date is
        // non-null.
        byte result = 17;
        int result1 = 37 * result + (this.date == null?0:this.date.hashCode());
        result1 = 37 * result1 + (this.date == null || this.time == null?0:this.time.hashCode());
        return result1;
    }

    public boolean equals(Object obj, boolean notFirstField) {
        // Equality is defined through compareTo, so it always agrees with the ordering; the
        // boolean argument is ignored.
        return obj == null || obj.getClass() != this.getClass()?false:this.compareTo(obj) == 0;
    }

    public int compareTo(Object obj, Comparator comp) {
        return this.compareTo(obj);
    }

    public int compareTo(Object obj) {
        // An argument that is not a DateTimeValue throws ClassCastException.
        DateTimeValue dtv = (DateTimeValue)obj;
        // A null date sorts before any non-null date; when dates are equal, a null time part sorts
        // before a non-null one.
        if(this.date == null && dtv.getDateValue() == null) {
            return 0;
        } else if(this.date == null) {
            return -1;
        } else {
            int compDate = this.date.compareTo(dtv.date);
            return compDate != 0?compDate:(this.time == null?(dtv.time == null?0:-1):(dtv.time == null?1:this.time.compareTo(dtv.time)));
        }
    }

    public DateTimeValue addNumberToDateTime(double a) {
        // The cast truncates toward zero. With a = 1.5, days is 1 and r is 0.5, which is
        // 43200000000000 ns (12 hours). With a = -0.25, r is negative, and Normalize moves the
        // result back into the previous day.
        int days = (int)a;
        double r = a - (double)days;
        long timePartInNs = Math.round(r * 8.64E13D);
        return Normalize(this.date.getCRDate() + days, (this.time == null?0L:this.time.getTimeInNs()) + timePartInNs);
    }

    public String toString() {
        return new StringBuffer().append("dt(").append(this.date).append(",").append(this.time).append(")").toString();
    }

    public static double To1900Format(DateTimeValue dtv) {
        // Both parts must be non-null here. The case where both hold -1 always returns 1.0.
        if(dtv.getDateValue().getCRDate() == -1 && dtv.getTimeValue().getCRTime() == -1) {
            return 1.0D;
        } else {
            double dret = DateValue.To1900Format(dtv.getDateValue());
            double tret = TimeValue.To1900Format(dtv.getTimeValue());
            Assert.assertTrue(tret < 1.0D);
            // The fraction is negated for negative day numbers, which mirrors getOleDate; for
            // example, day -2 at 06:00 gives -2.25.
            if(dret < 0.0D) {
                tret = -tret;
            }

            return dret + tret;
        }
    }

    /**
     * The inverse of To1900Format: whole days give the date and the fraction, taken without its
     * sign, gives the time.
     */
    public static DateTimeValue From1900Format(double dateTime1900) {
        // The cast truncates toward zero, so -2.25 gives day -2 and fraction 0.25.
        int days = (int)dateTime1900;
        double dayFraction = Math.abs(dateTime1900 - (double)days);
        return fromDateAndTimeValues(DateValue.From1900Format(days), TimeValue.From1900Format(dayFraction));
    }

    public Date getJavaDate() {
        Calendar c = new GregorianCalendar();
        c.clear();
        // Calendar months are zero-based, hence the -1. clear() zeroes the milliseconds, so any
        // fraction of a second is dropped. A missing time part gives midnight in the default zone.
        c.set(this.date.getYear(), this.date.getMonth() - 1, this.date.getDay(), this.time == null?0:this.time.getHours(), this.time == null?0:this.time.getMinutes(), this.time == null?0:this.time.getWholeSeconds());
        return c.getTime();
    }

    public boolean crEquals(DateTimeValue dateTime) {
        if(dateTime == null) {
            return false;
        } else {
            if(!this.getDateValue().equals(dateTime.getDateValue())) {
                return false;
            } else {
                // When either time part is null, the values match only if both are null. Otherwise
                // the times are compared by their getCRTime values rather than by
                // TimeValue.equals.
                return this.getTimeValue() == null || dateTime.getTimeValue() == null?this.getTimeValue() == dateTime.getTimeValue():this.getTimeValue().getCRTime() == dateTime.getTimeValue().getCRTime();
            }
        }
    }

    public String toValueString(Locale locale) {
        Object dateTimeFormat = null;
        DateValue dateValue = this.getDateValue();
        TimeValue timeValue = this.getTimeValue();
        com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);
        // The static getters accept null parts. Field 14 is the calendar's millisecond field, set
        // from nanoseconds divided by 1000000.
        calendar.set(DateValue.getYear(dateValue), DateValue.getMonth(dateValue) - 1, DateValue.getDay(dateValue), TimeValue.getHours(timeValue), TimeValue.getMinutes(timeValue), TimeValue.getWholeSeconds(timeValue));
        calendar.set(14, (int)(TimeValue.getNanoseconds(timeValue) / 1000000L));
        com.ibm.icu.text.DateFormat formatter = FormatterCache.getDateTimeFormat(locale);

        return formatter.format(calendar);
    }

    public static String toDateTimeValueString(DateTimeValue dateTimeValue, Locale locale) {
        if(dateTimeValue != null) {
            return dateTimeValue.toValueString(locale);
        } else {
            com.ibm.icu.util.Calendar calendar = new com.ibm.icu.util.GregorianCalendar(locale);
            // With no value, formats whatever the static getters return for null date and time
            // parts.
            calendar.set(DateValue.getYear((DateValue)null), DateValue.getMonth((DateValue)null) - 1, DateValue.getDay((DateValue)null), TimeValue.getHours((TimeValue)null), TimeValue.getMinutes((TimeValue)null), TimeValue.getWholeSeconds((TimeValue)null));
            calendar.set(14, (int)(TimeValue.getNanoseconds((TimeValue)null) / 1000000L));
            com.ibm.icu.text.DateFormat formatter = FormatterCache.getDateTimeFormat(locale);
            return formatter.format(calendar);
        }
    }

    public static CrystalValue fromFormattedString(Locale locale, String s) {
        String str = s;
        if(s != null && s.length() != 0) {
            // Null or empty text gives null; other text is parsed with both date parts and time
            // parts enabled.
            return parse(locale, str, true, true);
        } else {
            return null;
        }
    }

    /**
     * Parses date and time text of the locale with the parser of the other value tree, and
     * carries its parts over. Null when the text reads as no date or time.
     */
    static DateTimeValue parse(Locale locale, String text, boolean useDateParts, boolean useTimeParts) {
        com.jalrolor.reports.common.value.DateTimeValue parsed =
            DTSParser.getInstance(locale).parseDateTime(text, useDateParts, useTimeParts);
        if(parsed == null) {
            return null;
        }
        // Only the CR date number and the nanosecond time are carried over from the parsed value.
        DateValue dateValue = parsed.getDateValue() == null ? null : DateValue.fromCRDate(parsed.getDateValue().getCRDate());
        TimeValue timeValue = parsed.getTimeValue() == null ? null : TimeValue.fromTimeInNs(parsed.getTimeValue().getTimeInNs());
        return fromDateAndTimeValues(dateValue, timeValue);
    }
}
