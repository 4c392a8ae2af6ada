/*
 * Implements a highlighting endpoint that holds a time value and reports the time type. It saves
 * the time as a CR time tag in two formats: a plain archive entry after a length, and TSLV record
 * 349 after the base header. isConstant is not overridden here, so it comes from the base.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;

class TimeHighlightingValue extends HighlightingValue
{
    /**
     * The value stays null until a constructor, readFrom or readFromRecord sets it.
     */
    private TimeValue timeValue = null;
    
    public TimeHighlightingValue() {
    }
    
    TimeHighlightingValue(final TimeValue timeValue) {
        this.timeValue = timeValue;
    }
    
    @Override
    public ValueType getValueType() {
        return ValueType.timeType;
    }
    
    @Override
    public CrystalValue getValue() {
        return this.timeValue;
    }
    
    @Override
    public void writeTo(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        // readFrom reads back only the tag, not this length.
        outputArchive.writeLength(5);
        outputArchive.writeTag(TimeValue.getCRTime(this.timeValue));
    }
    
    @Override
    public void readFrom(final IInputArchive inputArchive) throws ArchiveException, SaveLoadException {
        this.timeValue = TimeValue.fromCRTime(inputArchive.readTag());
    }
    
    @Override
    protected void writeHeader(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
        // Inside record 349, the base header comes first and the time tag after it. readFromRecord
        // reads them in this order and then closes the record.
        tslvOutputRecordArchive.startRecord(349, 1792, 4);
        super.writeHeader(tslvOutputRecordArchive);
        tslvOutputRecordArchive.writeTag(TimeValue.getCRTime(this.timeValue));
        tslvOutputRecordArchive.endRecord();
    }
    
    @Override
    protected void readFromRecord(final ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException {
        this.readBaseRecord(tslvInputRecordArchive);
        this.timeValue = TimeValue.fromCRTime(tslvInputRecordArchive.readTag());
        tslvInputRecordArchive.endRecord();
    }
}
