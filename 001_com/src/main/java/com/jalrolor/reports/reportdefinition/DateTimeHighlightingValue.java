/*
 * Holds the date-time that a highlighting condition compares against. It starts at the current
 * moment and is replaced by the constructor argument or by whatever is read back. The value is
 * stored as two tags, the date part from getCRDate and then the time part from getCRTime, or -1
 * for both when the value is null. Both read paths take the two numbers in that same
 * date-then-time order and rebuild the value with fromDateAndTimeValues. The record form wraps the
 * same pair in a record with the base class header fields in front.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

class DateTimeHighlightingValue extends HighlightingValue
{
    /**
     * Only the no-argument constructor keeps this current-moment default, and readFrom or
     * readFromRecord overwrite it.
     */
    private DateTimeValue dateTimeValue = DateTimeValue.now();

    @Override
    public ValueType getValueType()
    {
        return ValueType.dateTimeType;
    }

    @Override
    boolean matchesType(ValueType valueType)
    {
        // Widens the base match so that matchesType is also true for ValueType.dateType, not only
        // for the base class's own test.
        return super.matchesType(valueType) || valueType == ValueType.dateType;
    }

    public DateTimeHighlightingValue()
    {
    }

    DateTimeHighlightingValue(DateTimeValue theValue)
    {
        this.dateTimeValue = theValue;
    }

    @Override
    public CrystalValue getValue()
    {
        return this.dateTimeValue;
    }

    @Override
    public void writeTo(IOutputArchive outputArchive) throws SaveLoadException, ArchiveException
    {
        outputArchive.writeLength(4);
        if(this.dateTimeValue == null)
        {
            // A null value is written as -1 for both the date and the time slot, so the layout is
            // always two tags.
            outputArchive.writeTag(-1);
            outputArchive.writeTag(-1);
        }
        else
        {
            // The date is written before the time. readFrom reads the first number as the date and
            // the second as the time, so swapping these two writes would swap the fields on load.
            int n = DateValue.getCRDate(this.dateTimeValue.getDateValue());
            outputArchive.writeTag(n);
            int n2 = TimeValue.getCRTime(this.dateTimeValue.getTimeValue());
            outputArchive.writeTag(n2);
        }
    }

    @Override
    public void readFrom(IInputArchive inputArchive) throws ArchiveException, SaveLoadException
    {
        int n = inputArchive.readLength();
        int n2 = inputArchive.readLength();
        // Both numbers go through the CR converters and are joined into a new DateTimeValue, which
        // replaces the current one.
        this.dateTimeValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(n), TimeValue.fromCRTime(n2));
    }

    @Override
    protected void writeHeader(ITslvOutputRecordArchive outputRecordArchive) throws SaveLoadException, ArchiveException
    {
        outputRecordArchive.writeRecordInfo(348, 1792, 4);
        // The base class header fields come right after the record info and before the two
        // date-time tags.
        super.writeHeader(outputRecordArchive);
        if(this.dateTimeValue == null)
        {
            outputRecordArchive.writeTag(-1);
            outputRecordArchive.writeTag(-1);
        }
        else
        {
            int n = DateValue.getCRDate(this.dateTimeValue.getDateValue());
            outputRecordArchive.writeTag(n);
            int n2 = TimeValue.getCRTime(this.dateTimeValue.getTimeValue());
            outputRecordArchive.writeTag(n2);
        }
        outputRecordArchive.endRecord();
    }

    @Override
    protected void readFromRecord(ITslvInputRecordArchive inputRecordArchive) throws SaveLoadException
    {
        // skipRecord runs first, then the two values are read in the date-then-time order that
        // writeHeader used.
        skipRecord(inputRecordArchive);
        int n = inputRecordArchive.readLength();
        int n2 = inputRecordArchive.readLength();
        this.dateTimeValue = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(n), TimeValue.fromCRTime(n2));
        // Closes the record opened by the matching writeHeader call.
        inputRecordArchive.endRecord();
    }
}
