package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.io.BinaryReader;
import com.dranetor.reports.common.io.BinaryWriter;
import com.dranetor.reports.common.io.ReportDataReader;
import com.dranetor.reports.common.io.SerializationException;
import com.dranetor.reports.common.io.XmlWriter;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.formatting.FormatOptions;

/**
 * Highlighting item whose comparison value is a currency amount.
 */
class ColorHighlightItem extends HighlightingItem2
{
    private CurrencyValue value;
    
    public ColorHighlightItem()
    {
        value = CurrencyValue.zero;
    }

    /**
     * d is the scaled double form, the same form that save and writeHeader store.
     */
    public ColorHighlightItem(double d)
    {
        value = CurrencyValue.fromScaledDouble(d);
    }

    ValueType getFieldType()
    {
        return ValueType.CURRENCY;
    }

    /**
     * Accepts any currency type as well as whatever the base class accepts.
     */
    boolean isFieldType(ValueType valuetype)
    {
        return super.isFieldType(valuetype) || valuetype.isCurrency();
    }

    public Value getValueType()
    {
        return value;
    }

    public void save(XmlWriter xmlwriter)
        throws ReportException, SerializationException
    {
        // load reads back only the double, not this leading 1.
        xmlwriter.writeInt(1);
        xmlwriter.writeDouble(value.getScaledDouble());
    }

    public void load(ReportDataReader reportdatareader)
        throws SerializationException, ReportException
    {
        value = CurrencyValue.fromScaledDouble(reportdatareader.readDouble());
    }

    boolean isSpecial()
    {
        return true;
    }

    protected void writeHeader(BinaryWriter binarywriter)
        throws ReportException, SerializationException
    {
        // The value is written inside record 345, after the base header. read must consume it in
        // the same position and then close the record.
        binarywriter.beginRecord(345, 1792, 4);
        super.writeHeader(binarywriter);
        binarywriter.writeDouble(value.getScaledDouble());
        binarywriter.endRecord();
    }

    protected void read(BinaryReader binaryreader)
        throws ReportException
    {
        writeEnd(binaryreader);
        value = CurrencyValue.fromScaledDouble(binaryreader.readDouble());
        binaryreader.endRecord();
    }

    /**
     * Formats the value as currency using the default options.
     */
    public final String getName()
    {
        return ValueFormatter.formatValueForDisplay(ValueType.CURRENCY, value, FormatOptions.DEFAULT);
    }
}
