/*
 * Holds a named date-time condition made of three parts: a primary date-time built from separate
 * date and time values, a condition type choosing start or end, and an optional second date-time.
 * The constructors fill the primary value either from the given date and time or from the current
 * moment, and most default the type to AT_END. read and write then move the whole condition
 * through a record archive as one record, field for field in the same order. setName has an empty
 * body, so the name field is filled only by read and by the copy constructor.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * A date time condition with an optional second date time value.
 */
public class DateTimeCondition
{
    /**
     * Enumeration of condition kinds built from three shared instances; getValue gives the integer
     * kept in archives, and fromValue maps that integer back to the matching shared instance.
     */
    public static class TimeConditionType
    {
        private TimeConditionType(int type)
        {
            value = type;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps a stored integer to its instance: 0 gives AT_START, 1 gives AT_END, and any other
         * number, including NONE's own -1, falls to the default branch and gives NONE.
         */
        public static TimeConditionType fromValue(int value)
        {
            switch (value)
            {
                case DateTimeCondition.TimeConditionType.FIRST_CHOICE:
                    return DateTimeCondition.TimeConditionType.AT_START;
                case DateTimeCondition.TimeConditionType.SECOND_CHOICE:
                    return DateTimeCondition.TimeConditionType.AT_END;
                default:
                    return DateTimeCondition.TimeConditionType.NONE;
            }
        }

        private int value;

        public static final int FIRST_CHOICE = 0;
        public static final int SECOND_CHOICE = 1;
        static public final TimeConditionType NONE =
                new TimeConditionType(-1);
        static public final TimeConditionType AT_START =
                new TimeConditionType(FIRST_CHOICE);
        static public final TimeConditionType AT_END =
                new TimeConditionType(SECOND_CHOICE);
    }

    /**
     * dv and tv are merged into one DateTimeValue, and anotherDt becomes the optional second
     * value, which may be null.
     */
    DateTimeCondition(String name, DateValue dv, TimeValue tv,
    TimeConditionType timeCond, DateTimeValue anotherDt)
    {
        dateTime = DateTimeValue.fromDateAndTimeValues(dv,tv);
        type = timeCond;
        setName(name);
        setOtherDateTime(anotherDt);
    }

    /**
     * Same as the previous constructor except that the type is always AT_END.
     */
    DateTimeCondition(String name, DateValue dv,
    TimeValue tv, DateTimeValue anotherDt)
    {
        dateTime = DateTimeValue.fromDateAndTimeValues(dv,tv);
        setName(name);
        setOtherDateTime(anotherDt);
        type=TimeConditionType.AT_END;
    }

    DateTimeCondition(String name)
    {
        setName(name);
        dateTime=DateTimeValue.now(); // take default one
        type = TimeConditionType.AT_END;
    }

    DateTimeCondition()
    {
        dateTime=DateTimeValue.now(); // take default one
        type = TimeConditionType.AT_END;
    }

    /**
     * Reads in the order write stores: name, then the primary date and time as two 32-bit values,
     * then the type as a signed 16-bit value, then the second date and time. The second pair is
     * converted even when it is the -1, -1 pair that write stores for a missing value.
     * skipRestOfRecord drops any fields that follow.
     */
    void read(ITslvInputRecordArchive br) throws ArchiveException
    {
        br.loadRecord(322, 1792, 101);
        name = br.loadString();
        DateValue dateVal = DateValue.fromCRDate(br.loadInt32());
        TimeValue timeVal = TimeValue.fromCRTime(br.loadInt32());
        dateTime = DateTimeValue.fromDateAndTimeValues(dateVal,timeVal);
        type = TimeConditionType.fromValue(br.loadInt16s());
        dateVal = DateValue.fromCRDate(br.loadInt32());
        timeVal = TimeValue.fromCRTime(br.loadInt32());
        otherDateTime = DateTimeValue.fromDateAndTimeValues(dateVal,timeVal);
        br.skipRestOfRecord();
    }

    /**
     * The record layout must match read exactly. The type is stored through getValue, so NONE is
     * written as -1.
     */
    void write(ITslvOutputRecordArchive bw) throws ArchiveException
    {
        bw.startRecord(322, 1792, 2);
        bw.storeString(name);
        DateValue dateVal = dateTime.getDateValue();
        TimeValue timeVal = dateTime.getTimeValue();
        bw.storeInt32(dateVal.getCRDate());
        bw.storeInt32(timeVal.getCRTime());
        bw.storeInt16s(type.getValue());
        // When there is no second date-time, -1 fills both the date slot and the time slot, so the
        // record length does not change.
        if (otherDateTime != null)
        {
            dateVal=otherDateTime.getDateValue();
            timeVal=otherDateTime.getTimeValue();
            bw.storeInt32(dateVal.getCRDate());
            bw.storeInt32(timeVal.getCRTime());
        }
        else
        {
            bw.storeInt32(-1);
            bw.storeInt32(-1);
        }
        bw.endRecord();
    }

    /**
     * Copy constructor.
     *
     * @param other The original
     */
    DateTimeCondition(DateTimeCondition other)
    {
        // Copies references only, so the copy and the original share the same date-time objects
        // and type instance.
        this.otherDateTime = other.otherDateTime;
        this.dateTime = other.dateTime;
        this.type = other.type;
        this.name = other.name;
    }

    TimeConditionType type;
    String name;
    DateTimeValue dateTime;
    DateTimeValue otherDateTime;

    /**
     * Set otherDateTime value.
     */
    void setOtherDateTime(DateTimeValue otherDateTime)
    {
        this.otherDateTime = otherDateTime;
    }

    /**
     * Returns true if my date time value differs from the given date and time.
     */
    boolean differsFromDateTime(DateValue dv, TimeValue tv)
    {
        // Builds a combined value from dv and tv and compares it to the primary one; only a
        // compareTo result of 0 counts as equal.
        DateTimeValue thisOne = DateTimeValue.fromDateAndTimeValues(dv, tv);
        return dateTime.compareTo(thisOne) != 0;
    }

    /**
     * Returns true if my otherDateTime value is different from the given value.
     */
    boolean differsFromValue(DateTimeValue dtv)
    {
        // otherDateTime must be non-null here, because compareTo is called on it directly.
        return otherDateTime.compareTo(dtv) != 0;
    }

    /**
     * Set the name for this; does nothing.
     */
    void setName(String name)
    {
    }

    /**
     * Sets the value of the current date time from the given document's
     * current date time.
     */
    void loadFrom(ReportDocument doc)
    {
        // Replaces only the primary date-time; the type and the second value stay as they were.
        this.dateTime = doc.getCurrentDateTime();
    }
}
