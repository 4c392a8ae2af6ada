/*
 * Holds a currency constant for a highlighting condition and converts it to and from the scaled
 * double that both archive forms store. The plain archive form writes the highlighting value type
 * code and then the double. The record form wraps the base header data and the double in one
 * record. Each read method takes the fields back in the order its write method put them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.ValueType;

/**
 * A currency constant of a highlighting condition, kept and saved as its scaled double (the
 * value times 100).
 */
class CurrencyHighlightingValue extends HighlightingValue
{
    /**
     * Starts at zero, so a value built with the no-argument constructor reads as zero until
     * readFrom or readFromRecord sets it.
     */
    private CurrencyValue currencyValue = CurrencyValue.zero;

    public CurrencyHighlightingValue()
    {
    }

    CurrencyHighlightingValue(final CurrencyValue currencyValue)
    {
        this.currencyValue = currencyValue;
    }

    public CurrencyHighlightingValue(final double scaledValue)
    {
        this.currencyValue = CurrencyValue.fromScaledDouble(scaledValue);
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.currencyType;
    }

    @Override
    public CrystalValue getValue()
    {
        return this.currencyValue;
    }

    @Override
    boolean isConstant()
    {
        return true;
    }

    @Override
    public void writeTo(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException
    {
        outputArchive.writeLength(HighlightingValueType.CURRENCY_CODE);
        outputArchive.writeDouble(this.currencyValue.getScaledDouble());
    }

    @Override
    public void readFrom(final IInputArchive inputArchive) throws ArchiveException, SaveLoadException
    {
        // Reads only the double: the type code that writeTo writes first must already have been
        // read by the caller.
        this.currencyValue = CurrencyValue.fromScaledDouble(inputArchive.readDouble());
    }

    @Override
    protected void writeHeader(final ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        archive.startRecord(345, 1792, 4);
        // The base data goes after the record start and before the double; readFromRecord reads it
        // with readBaseRecord at the same point, then the double.
        super.writeHeader(archive);
        archive.writeDouble(this.currencyValue.getScaledDouble());
        archive.endRecord();
    }

    @Override
    protected void readFromRecord(final ITslvInputRecordArchive archive) throws SaveLoadException
    {
        this.readBaseRecord(archive);
        this.currencyValue = CurrencyValue.fromScaledDouble(archive.readDouble());
        archive.endRecord();
    }
}
