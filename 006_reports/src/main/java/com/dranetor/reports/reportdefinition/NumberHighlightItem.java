/*
 * Highlighting item whose comparison value is a date. The date is held as a DateValue and stored
 * in archives as the int from DateValue.getCRDate. It matches date fields, and date-time fields in
 * addition to whatever the base class accepts. Its display name is that date formatted with the
 * default options.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.formatting.FormatOptions;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

class NumberHighlightItem
extends HighlightingItem2 {
    /**
     * Null until load or readBody sets it.
     */
    private DateValue dateValue = null;

    public NumberHighlightItem() {
    }

    @Override
    ValueType getFieldType() {
        return ValueType.date;
    }

    @Override
    boolean isFieldType(ValueType valueType) {
        return super.isFieldType(valueType) || valueType == ValueType.dateTime;
    }

    @Override
    public Value getValueType() {
        return this.dateValue;
    }

    @Override
    public void save(ITslvOutputRecordArchive xmlWriter) throws ReportException, ArchiveException {
        // A 3 is written ahead of the date int; load reads back only the date int.
        xmlWriter.storeInt32(3);
        xmlWriter.storeInt32(DateValue.getCRDate(this.dateValue));
    }

    @Override
    public void load(ITslvInputRecordArchive reportDataReader) throws ArchiveException, ReportException {
        this.dateValue = DateValue.fromCRDate(reportDataReader.loadInt32());
    }

    protected void writeHeader(ITslvOutputRecordArchive binaryWriter) throws ReportException, ArchiveException {
        // The date int follows the base header inside the same record.
        binaryWriter.startRecord(347, 1792, 4);
        super.writeHeader(binaryWriter);
        binaryWriter.storeInt32(DateValue.getCRDate(this.dateValue));
        binaryWriter.endRecord();
    }

    protected void readBody(ITslvInputRecordArchive binaryReader) throws ReportException {
        // After writeEnd runs on the reader, the date int is read and skipRestOfRecord discards
        // anything after it in the record.
        this.writeEnd(binaryReader);
        this.dateValue = DateValue.fromCRDate(binaryReader.loadInt32());
        binaryReader.skipRestOfRecord();
    }

    public final String getName() {
        return ValueFormatter.formatValueForDisplay(ValueType.date, this.dateValue, FormatOptions.defaultFormat);
    }
}
