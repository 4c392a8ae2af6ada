/*
 * Highlighting endpoint that holds a numeric value as a CurrencyValue. It persists the value's
 * scaled double in both the plain archive form and the record form. It reports currency as its
 * type but also matches any numeric requested type.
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
* An implementation of HighlightingValue that represents a numeric value.
* It serves to represent beginning/end points with 'null' value.
*
* @see HighlightingValue
*/
class NumericEndpoint extends HighlightingValue
{
    /**
     * Starts at CurrencyValue.zero when no value is given.
     */
    private CurrencyValue value;

    public NumericEndpoint()
    {
        this.value = CurrencyValue.zero;
    }

    public NumericEndpoint(double value)
    {
        this.value = CurrencyValue.zero;
        this.value = CurrencyValue.fromScaledDouble(value);
    }

    NumericEndpoint(CurrencyValue value)
    {
        this.value = CurrencyValue.zero;
        this.value = value;
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.currencyType;
    }

    @Override
    boolean matchesType(ValueType requestedValueType)
    {
        // Accepts whatever the base class accepts, plus every type whose isNumeric is true.
        return super.matchesType(requestedValueType) || requestedValueType.isNumeric();
    }

    @Override
    public CrystalValue getValue()
    {
        return this.value;
    }

    @Override
    public void writeTo(IOutputArchive archive) throws SaveLoadException, ArchiveException
    {
        // The leading 1 tags the entry as numeric, while StringHighlightingValue writes 0.
        // readFrom reads only the double, not this tag.
        archive.storeInt(1);
        archive.storeDouble(this.value.getScaledDouble());
    }

    @Override
    public void readFrom(IInputArchive archive) throws ArchiveException, SaveLoadException
    {
        this.value = CurrencyValue.fromScaledDouble(archive.loadDouble());
    }

    @Override
    boolean isEmpty()
    {
        return true;
    }

    @Override
    protected void writeHeader(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException
    {
        // The order must match readFromRecord: base header, then the scaled double, then the
        // record end.
        archive.startRecord(345, 1792, 4);
        super.writeHeader(archive);
        archive.storeDouble(this.value.getScaledDouble());
        archive.endRecord();
    }

    @Override
    protected void readFromRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        this.readRecord(archive);
        this.value = CurrencyValue.fromScaledDouble(archive.loadDouble());
        archive.endRecord();
    }
}
