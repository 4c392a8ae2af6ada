/*
 * Implements a highlighting endpoint that holds a number together with a flag telling whether it
 * counts as integer-valued. It reports the number type but accepts any numeric type, and it is
 * always constant. The number is stored as a scaled double in two formats: a plain archive entry
 * after a length, and TSLV record 346 after the base header.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;

public class NumberHighlightingValue extends HighlightingValue
{
    /**
     * A default-built value is zero and integer-valued.
     */
    private NumberValue numberValue = NumberValue.zero;
    private boolean integerValued = true;
    
    public NumberHighlightingValue() {
    }
    
    NumberHighlightingValue(final NumberValue numberValue) {
        // The flag is taken from the value itself here. The scaled-double constructor instead
        // takes the flag as given, so there the two can disagree.
        this.integerValued = numberValue.isIntegerValue();
        this.numberValue = numberValue;
    }
    
    @Override
    public ValueType getValueType() {
        return ValueType.numberType;
    }
    
    @Override
    boolean matchesType(final ValueType valueType) {
        // Any numeric type passes, besides whatever the base accepts.
        return super.matchesType(valueType) || valueType.isNumeric();
    }
    
    @Override
    public CrystalValue getValue() {
        return this.numberValue;
    }
    
    @Override
    public void writeTo(final IOutputArchive outputArchive) throws SaveLoadException, ArchiveException {
        // readFrom reads the boolean and then the double, in this same order, but does not read
        // this length back.
        outputArchive.writeLength(2);
        outputArchive.writeBoolean(this.integerValued);
        outputArchive.writeDouble(this.numberValue.getScaledDouble());
    }
    
    @Override
    public void readFrom(final IInputArchive inputArchive) throws ArchiveException, SaveLoadException {
        this.integerValued = inputArchive.readBoolean();
        this.numberValue = NumberValue.fromScaledDouble(inputArchive.readDouble());
    }
    
    public NumberHighlightingValue(final double scaledValue, final boolean integerValued) {
        this.numberValue = NumberValue.fromScaledDouble(scaledValue);
        this.integerValued = integerValued;
    }
    
    @Override
    boolean isConstant() {
        // Always constant, so an item whose two endpoints are numbers is complete.
        return true;
    }
    
    @Override
    protected void writeHeader(final ITslvOutputRecordArchive tslvOutputRecordArchive) throws SaveLoadException, ArchiveException {
        // Inside record 346, the base header comes first, then the flag, then the scaled double.
        // readFromRecord must keep exactly this order.
        tslvOutputRecordArchive.startRecord(346, 1792, 4);
        super.writeHeader(tslvOutputRecordArchive);
        tslvOutputRecordArchive.writeBoolean(this.integerValued);
        tslvOutputRecordArchive.writeDouble(this.numberValue.getScaledDouble());
        tslvOutputRecordArchive.endRecord();
    }
    
    @Override
    protected void readFromRecord(final ITslvInputRecordArchive tslvInputRecordArchive) throws SaveLoadException {
        // This mirrors writeHeader: base fields, then the flag, then the double, then the record
        // is closed.
        this.readBaseRecord(tslvInputRecordArchive);
        this.integerValued = tslvInputRecordArchive.readBoolean();
        this.numberValue = NumberValue.fromScaledDouble(tslvInputRecordArchive.readDouble());
        tslvInputRecordArchive.endRecord();
    }
}
