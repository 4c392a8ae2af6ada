/*
 * A highlighting item whose condition value is a currency amount. The amount is held as a
 * CurrencyValue and converted to and from a scaled double at every read and write. The item
 * reports CURRENCY as its field type, accepts any currency type on top of what the superclass
 * accepts, and formats its value as currency for its display name. The value goes out through
 * save, or through writeHeader wrapped with the superclass header, and comes back through load or
 * read.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.formatting.FormatOptions;

class ColorHighlightItem extends HighlightingItem2
{
    private CurrencyValue value;
    
    public ColorHighlightItem()
    {
        // The no-argument constructor starts at a zero amount, so getValueType and getName never
        // see a null value.
        value = CurrencyValue.zero;
    }

    public ColorHighlightItem(double d)
    {
        value = CurrencyValue.fromScaledDouble(d);
    }

    ValueType getFieldType()
    {
        return ValueType.CURRENCY;
    }

    boolean isFieldType(ValueType valuetype)
    {
        return super.isFieldType(valuetype) || valuetype.isCurrency();
    }

    public Value getValueType()
    {
        return value;
    }

    public void save(ITslvOutputRecordArchive xmlwriter)
        throws ReportException, ArchiveException
    {
        // A fixed int32 of 1 is written ahead of the scaled double.
        xmlwriter.storeInt32(1);
        xmlwriter.storeDouble(value.getScaledDouble());
    }

    public void load(ITslvInputRecordArchive reportdatareader)
        throws ArchiveException, ReportException
    {
        value = CurrencyValue.fromScaledDouble(reportdatareader.loadDouble());
    }

    boolean isSpecial()
    {
        return true;
    }

    protected void writeHeader(ITslvOutputRecordArchive binarywriter)
        throws ReportException, ArchiveException
    {
        // The superclass header is written inside this record, before the value.
        binarywriter.startRecord(345, 1792, 4);
        super.writeHeader(binarywriter);
        binarywriter.storeDouble(value.getScaledDouble());
        binarywriter.endRecord();
    }

    protected void read(ITslvInputRecordArchive binaryreader)
        throws ReportException
    {
        writeEnd(binaryreader);
        value = CurrencyValue.fromScaledDouble(binaryreader.loadDouble());
        // Skipping what is left lets the record hold bytes after the value while the reader still
        // lands at the next record.
        binaryreader.skipRestOfRecord();
    }

    public final String getName()
    {
        return ValueFormatter.formatValueForDisplay(ValueType.CURRENCY, value, FormatOptions.DEFAULT);
    }
}
