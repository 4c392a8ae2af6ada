/*
 * Holds a single date as a highlighting value and persists it through two archive formats, a plain
 * archive and a tagged record archive, each storing the date as one int from DateValue.getCRDate
 * and rebuilding it with DateValue.fromCRDate.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.ValueType;

class DateHighlightingValue extends HighlightingValue
{
    /**
     * Null after the no-argument constructor until readFrom or readFromRecord fills it.
     */
    private DateValue dateValue = null;

    public DateHighlightingValue()
    {
    }

    DateHighlightingValue(DateValue value)
    {
        dateValue = value;
    }

    /**
     * Get the type of the value
     */
    @Override
    public ValueType getValueType()
    {
        return ValueType.dateType;
    }

    @Override
    boolean matchesType(ValueType valueType)
    {
        // Besides whatever the base class accepts, a date value also matches date-time fields.
        return super.matchesType(valueType) ||
                valueType == ValueType.dateTimeType;
    }

    @Override
    public CrystalValue getValue()
    {
        return dateValue;
    }

    @Override
    public void writeTo(IOutputArchive oa)
            throws SaveLoadException,
            ArchiveException
    {
        oa.writeLength(3);
        oa.storeInt(DateValue.getCRDate(dateValue));
    }

    @Override
    public void readFrom(IInputArchive ia)
            throws ArchiveException,
            SaveLoadException
    {
        dateValue = DateValue.fromCRDate(ia.loadInt());
    }

    @Override
    protected void writeHeader(ITslvOutputRecordArchive archive)
            throws SaveLoadException,
            ArchiveException
    {
        // Writes the base header fields before the date, and readFromRecord reads them back in
        // that same order.
        archive.startRecord(347, 1792, 4);
        super.writeHeader(archive);
        archive.storeInt(DateValue.getCRDate(dateValue));
        archive.endRecord();
    }

    @Override
    protected void readFromRecord(ITslvInputRecordArchive archive)
            throws SaveLoadException
    {
        // No startRecord call here, unlike writeHeader, so the caller must already have opened the
        // record; endRecord below closes it.
        readBaseRecord(archive);
        dateValue = DateValue.fromCRDate(archive.loadInt());
        archive.endRecord();
    }

}
