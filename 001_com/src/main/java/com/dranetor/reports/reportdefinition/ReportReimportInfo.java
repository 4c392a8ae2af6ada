/*
 * Holds the reimport settings kept with a report: a description, the last-modified date and time,
 * a keep-or-replace option and an optional scheduled time. load and save read and write these as
 * one archive record in the same field order (description, last-modified date and time as two
 * 32-bit values, option, scheduled date and time), so a change to one must be mirrored in the
 * other. Constructors that take no option default it to REPLACE, and those that take no date and
 * time stamp the current time.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;

public class ReportReimportInfo
{

    /**
     * Wraps the integer option code stored in the archive; KEEP, REPLACE and UNKNOWN are shared
     * instances, so fromValue results can be compared by identity.
     */
    public static class ReimportOption
    {
        private int value;
        public static final int OPTION_KEEP = 0;
        public static final int OPTION_REPLACE = 1;

        public static final ReimportOption UNKNOWN = new ReimportOption(-1);
        public static final ReimportOption KEEP = new ReimportOption(OPTION_KEEP);
        public static final ReimportOption REPLACE = new ReimportOption(OPTION_REPLACE);

        private ReimportOption(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps a stored code back to its shared instance; any code other than 0 or 1 gives
         * UNKNOWN, whose value is -1, so a stored 5 loads as UNKNOWN and is saved back as -1.
         */
        public static ReimportOption fromValue(int value)
        {
            switch (value)
            {
                case OPTION_KEEP :
                    return KEEP;
                case OPTION_REPLACE :
                    return REPLACE;
            }
            
            return UNKNOWN;
        }
    }

    /**
     * Builds lastModified from the separate date and time parts; the scheduled time may be null,
     * which save writes as -1 for both parts.
     */
    ReportReimportInfo(
        String someDescription,
        DateValue aDateValue,
        TimeValue aTimeValue,
        ReimportOption anOption,
        DateTimeValue aScheduledTime)
    {
        this.lastModified = DateTimeValue.fromDateAndTimeValues(aDateValue, aTimeValue);
        this.reimportOption = anOption;
        init(someDescription);
        assignScheduledTime(aScheduledTime);
    }

    ReportReimportInfo(
        String someDescription,
        DateValue aDateValue,
        TimeValue aTimeValue,
        DateTimeValue aScheduledTime)
    {
        this.lastModified = DateTimeValue.fromDateAndTimeValues(aDateValue, aTimeValue);
        init(someDescription);
        assignScheduledTime(aScheduledTime);
        this.reimportOption = ReimportOption.REPLACE;
    }

    /**
     * Leaves scheduledTime null, and because init ignores its argument, description also stays
     * null until setDescription is called.
     */
    ReportReimportInfo(String someDescription)
    {
        init(someDescription);
        this.lastModified = DateTimeValue.now();
        this.reimportOption = ReimportOption.REPLACE;
    }

    /**
     * Leaves both description and scheduledTime null.
     */
    ReportReimportInfo() {
        this.lastModified = DateTimeValue.now();
        this.reimportOption = ReimportOption.REPLACE;
    }

    /**
     * Loads this info from its archive record.
     */
    void load(ITslvInputRecordArchive archive) throws ArchiveException
    {
        // The reads must follow the order in which save writes the fields, or every later value is
        // read from the wrong slot.
        archive.loadNextRecord(8990, 3072, 8001);
        this.description = archive.loadString();
        DateValue date = DateValue.fromCRDate(archive.loadInt32());
        TimeValue time = TimeValue.fromCRTime(archive.loadInt32());
        this.lastModified = DateTimeValue.fromDateAndTimeValues(date, time);
        this.reimportOption = ReimportOption.fromValue(archive.loadEnum());
        // A scheduled time saved as -1/-1 loads back as null: both parts convert to null, and
        // fromDateAndTimeValues gives null for two nulls.
        date = DateValue.fromCRDate(archive.loadInt32());
        time = TimeValue.fromCRTime(archive.loadInt32());
        this.scheduledTime = DateTimeValue.fromDateAndTimeValues(date, time);
        archive.skipRestOfRecord();
    }

    /**
     * Saves this info to its archive record.
     * A missing scheduled time is written as -1 for both date and time.
     */
    void save(ITslvOutputRecordArchive archive) throws ArchiveException
    {
        archive.startRecord(8990, 3072, 2);
        archive.storeString(description);
        DateValue date = lastModified.getDateValue();
        TimeValue time = lastModified.getTimeValue();
        // lastModified must be non-null here; its date and time are written as two separate 32-bit
        // values.
        archive.storeInt32(date.getCRDate());
        archive.storeInt32(time.getCRTime());
        archive.storeEnum(reimportOption.getValue());
        if (scheduledTime != null)
        {
            date = scheduledTime.getDateValue();
            time = scheduledTime.getTimeValue();
            archive.storeInt32(date.getCRDate());
            archive.storeInt32(time.getCRTime());
        }
        else
        {
            archive.storeInt32(-1);
            archive.storeInt32(-1);
        }
        archive.endRecord();
    }

    /**
     * Copy constructor
     */
    ReportReimportInfo(final ReportReimportInfo another)
    {
        // Copies the field references, so both infos share the same DateTimeValue, option and
        // description instances.
        this.scheduledTime = another.scheduledTime;
        this.lastModified = another.lastModified;
        this.reimportOption = another.reimportOption;
        this.description = another.description;
    }

    void assignScheduledTime(DateTimeValue aDateTimeValue)
    {
        this.scheduledTime = aDateTimeValue;
    }

    /**
     * Combines the date and time into one value and compares it with lastModified; any nonzero
     * compareTo result counts as a difference.
     */
    boolean differsFromLastModified(final DateValue aDateValue, final TimeValue aTimeValue)
    {
        DateTimeValue dtValue = DateTimeValue.fromDateAndTimeValues(aDateValue, aTimeValue);
        return (lastModified.compareTo(dtValue) != 0);
    }

    /**
     * scheduledTime must be set before this is called, since compareTo is invoked on it directly.
     */
    boolean differsFromScheduledTime(final DateTimeValue aTimeStamp)
    {
        return (scheduledTime.compareTo(aTimeStamp) != 0);
    }
    
    /**
     * Does nothing.
     */
    void init(String someDescription)
    {
    }

    /**
     * Replaces only lastModified, with the document's saved date and time; the description, option
     * and scheduled time are left as they are.
     */
    void updateFromDocument(ReportDocument doc)
    {
            this.lastModified = doc.getSavedDateTime(); 
    }

    String getDescription()
    {
        return description;
    }
    
    void setDescription(String aDescription)
    {
        description = aDescription;
    }
    
    DateTimeValue getLastModified()
    {
        return lastModified;
    }
    
    void setLastModified(DateTimeValue aDateTimeValue)
    {
        lastModified = aDateTimeValue;
    }
    
    ReimportOption getOption()
    {
        return reimportOption;
    }
    
    void setOption(ReimportOption option)
    {
        reimportOption = option;
    }
    
    DateTimeValue getScheduledTime()
    {
        return scheduledTime;
    }
    
    void setScheduledTime(DateTimeValue dt)
    {
        scheduledTime = dt;
    }
    
    /**
     * Data members
     */
    ReimportOption reimportOption;
    String description;
    DateTimeValue lastModified;
    DateTimeValue scheduledTime;

}
