/*
 * Holds the boolean result of a formatting formula and moves it between the report's archive
 * formats. getValue wraps the flag as a BooleanValue. writeTo and readFrom use the plain archive.
 * writeHeader and readFromRecord use a record archive, where the boolean sits after the superclass
 * header inside one record.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.ValueType;

/**
 * This class represents just the value of a boolean formatting formula.
 */
class BooleanHighlightingValue extends HighlightingValue
{
    /**
     * Defaults to false, so a value built with the no-argument constructor reads as false until
     * readFrom or readFromRecord fills it in.
     */
    private boolean value = false;

    // constructors
    public BooleanHighlightingValue()
    {

    }//BooleanHighlightingValue ctor

    BooleanHighlightingValue(boolean value)
    {
        this.value = value;
    }

    /**
     * Construct a BooleanHighlightingValue with the value
     * included in a BooleanValue.
     */
    BooleanHighlightingValue(BooleanValue value)
    {
        this.value = value.getBoolean();
    }

    @Override
    public ValueType getValueType()
    {
        return ValueType.booleanType;
    }

    @Override
    public CrystalValue getValue()
    {
        // Wraps the flag on each call, so callers see the current field even after a later read.
        return BooleanValue.fromBoolean(value);
    }

    @Override
    public void writeTo(IOutputArchive outArchive) throws SaveLoadException, ArchiveException
    {
        // A length of 6 is written ahead of the boolean.
        outArchive.writeLength(6);
        outArchive.writeBoolean(value);
    }
    
    @Override
    public void readFrom(IInputArchive inArchive) throws ArchiveException, SaveLoadException
    {
        value = inArchive.readBoolean();    
    }
    
    @Override
    protected void writeHeader(ITslvOutputRecordArchive toTslv) throws SaveLoadException, ArchiveException
    {
        // The superclass header goes inside the same record and before the boolean. readFromRecord
        // relies on that order.
        toTslv.startRecord(350, 1792, 4);
        super.writeHeader(toTslv);
        toTslv.writeBoolean(value);
        toTslv.endRecord();
    }

    @Override
    protected void readFromRecord(ITslvInputRecordArchive fromTslv) throws SaveLoadException
    {
        // The boolean is read only after skipRecord has been called, which matches writeHeader's
        // order of superclass header first, then boolean.
        skipRecord(fromTslv);
        value = fromTslv.readBoolean();
        fromTslv.endRecord();
    }

}//class BooleanHighlightingValue
