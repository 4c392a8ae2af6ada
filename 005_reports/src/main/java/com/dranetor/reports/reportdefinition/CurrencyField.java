package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.formatting.FormatStyle;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

/**
 * A currency field of the report definition.
 */
class CurrencyField extends ReportFieldBase
{
    //{ Ivars

    private CurrencyValue value;

    //} Ivars

    //{ Ctors

    public CurrencyField()
    {
        // A new field starts at zero, not null, so getValue and formatValue work before any value
        // is set.
        this.value = CurrencyValue.zero;
    }

    public CurrencyField(double scaledValue)
    {
        this.value = CurrencyValue.fromScaledDouble(scaledValue);
    }

    //} Ctors

    //{ Accessors

    public Value getValue()
    {
        return (this.value);
    }

    //} Accessors

    //{ Implementation

    boolean isSummable()
    {
        return (true);
    }

    /**
     * Writes the currency value to the archive.
     */
    protected void writeContents(ITslvOutputRecordArchive eat) throws ReportException, ArchiveException
    {
        eat.startRecord(345, 1792, 4);
        super.writeContents(eat);
        eat.storeDouble(this.value.getScaledDouble());
        eat.endRecord();
    }

    /**
     * Reads the currency value from the archive.
     */
    protected void readContents(ITslvInputRecordArchive sar) throws ReportException
    {
        // Reads the base fields first, then the value, in the order writeContents writes them, and
        // closes the record opened during readBase.
        readBase(sar);
        this.value = CurrencyValue.fromScaledDouble(sar.loadDouble());
        sar.skipRestOfRecord();
    }

    /**
     * Returns formatted string that represents value of the Currency object
     */
    public final String formatValue()
    {
        // Uses the default format style, so the text ignores any field formatting.
        return (ValueFormatter.toFormulaText(ValueType.CURRENCY, value, FormatStyle.DEFAULT));
    }

    //} Implementation
}
