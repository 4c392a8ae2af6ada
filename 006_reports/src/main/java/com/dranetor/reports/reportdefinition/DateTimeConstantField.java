/*
 * Holds a fixed date-time value shown as a report field, and defaults to the moment the object is
 * created. It reports DATE_TIME as its type and also matches DATE. The value is stored as two
 * 32-bit ints, a date and a time converted through DateValue and TimeValue, with -1 for each when
 * no value is set. save writes a leading 4 before the pair and load reads only the pair.
 * writeHeader wraps the pair in its own record after the parent header, and readBody reads it
 * back.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.TimeValue;

class DateTimeConstantField extends HighlightingItem2
{
    /**
     * Set to the creation time, so a new field shows the current date and time until load or
     * readBody replaces it.
     */
    private DateTimeValue dateTimeValue = DateTimeValue.now();

    public DateTimeConstantField()
    {
    }

    com.dranetor.reports.common.value.ValueType getFieldType()
    {
        return com.dranetor.reports.common.value.ValueType.DATE_TIME;
    }

    boolean isFieldType(com.dranetor.reports.common.value.ValueType fieldType)
    {
        // A date-time field also answers to DATE, in addition to whatever the parent type check
        // accepts.
        return super.isFieldType(fieldType) ||
                fieldType == com.dranetor.reports.common.value.ValueType.DATE;
    }

    public Value getValueType()
    {
        return dateTimeValue;
    }

    public void save(ITslvOutputRecordArchive writer)
            throws ReportException, ArchiveException
    {
        writer.storeInt32(4);
        // A null value is written as two -1 ints, so the record layout keeps the same two-int
        // pair.
        if (dateTimeValue == null)
        {
            // No value has been set.
            writer.storeInt32(-1);
            writer.storeInt32(-1);
        }
        else
        {
            writer.storeInt32(DateValue.getCRDate(dateTimeValue.getDateValue()));
            writer.storeInt32(TimeValue.getCRTime(dateTimeValue.getTimeValue()));
        }
    }

    public void load(ITslvInputRecordArchive reader)
            throws ArchiveException, ReportException
    {
        int dateVal = reader.loadInt32();
        int timeValue = reader.loadInt32();
        dateTimeValue = DateTimeValue.fromDateAndTimeValues(
                DateValue.fromCRDate(dateVal), TimeValue.fromCRTime(timeValue));
    }

    protected void writeHeader(ITslvOutputRecordArchive writer)
                                      throws ReportException,
                                             ArchiveException
    {
        // datetime constant = 0x15c sub 0x700
        writer.startRecord(348, 1792, 4);

        // Parent's object header.
        super.writeHeader(writer);

        if (dateTimeValue == null)
        {
            // No value has been set.
            writer.storeInt32(-1);
            writer.storeInt32(-1);
        }
        else
        {
            writer.storeInt32(DateValue.getCRDate(dateTimeValue.getDateValue()));
            writer.storeInt32(TimeValue.getCRTime(dateTimeValue.getTimeValue()));
        }

        // end of object
        writer.endRecord();
    }

    protected void readBody(ITslvInputRecordArchive reader)
            throws ReportException
    {
        writeEnd(reader);

        int dateVal = reader.loadInt32();
        int timeValue = reader.loadInt32();

        // Both ints are converted back through the CR conversions that match the ones used when
        // writing.
        dateTimeValue = DateTimeValue.fromDateAndTimeValues(
                DateValue.fromCRDate(dateVal), TimeValue.fromCRTime(timeValue));

        // Anything after the pair in the record is skipped, so trailing data does not disturb the
        // next read.
        reader.skipRestOfRecord();
    }

    /**
     * Returns the value formatted for display.
     */
    public final String getName()
    {
        // The display string always uses the DATE_TIME type and the default format mode, even
        // though isFieldType also accepts DATE.
        return ValueFormatter.formatValueForDisplay(
                com.dranetor.reports.common.value.ValueType.DATE_TIME,
                dateTimeValue,
                com.dranetor.reports.common.format.FormatMode.DEFAULT);
    }
}
