/*
 * Implements a highlighting item that tests the current field value against a left and a right
 * endpoint kept in the base class. applyDescription takes the endpoints from a description and
 * checks each against the field's formula value type. It fills any endpoint still unset with a
 * default value of that type, then hands on to the base. writeTo puts the item-type code ahead of
 * the base data. writeRecord writes a bare versioned record when both endpoints are constant, and
 * otherwise wraps it in record 340. onDependeeChanged keeps the item in step with the field
 * definition it watches.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.FormulaValueType;

class FormulaHighlightingItem extends HighlightingItem
{
    FormulaHighlightingItem() {
    }
    
    FormulaHighlightingItem(final FormulaHighlightingItem formulaHighlightingItem) {
        super(formulaHighlightingItem);
    }
    
    @Override
    public HighlightingItem copy() {
        return new FormulaHighlightingItem(this);
    }
    
    @Override
    public HighlightingItemType getItemType() {
        // The same code that writeTo stores ahead of the base data.
        return HighlightingItemType.currentFieldValue;
    }
    
    @Override
    void applyDescription(final HighlightingDescription highlightingDescription, final FieldObject fieldObject, final IFieldManager fieldManager) {
        final FormulaValueType formulaValueType = fieldObject.getFieldDefinition().getFormulaValueType();
        if (highlightingDescription.getFirstValue() != null) {
            final FormulaValueType firstType = FormulaValueType.fromValueType(highlightingDescription.getFirstValue().getValueType());
            if (formulaValueType != null && firstType != formulaValueType) {
                throw new IllegalArgumentException();
            }
            super.leftEndpoint = HighlightingValue.fromCrystalValue(highlightingDescription.getFirstValue());
        }
        if (highlightingDescription.getSecondValue() != null) {
            final FormulaValueType secondType = FormulaValueType.fromValueType(highlightingDescription.getSecondValue().getValueType());
            if (formulaValueType != null && secondType != formulaValueType) {
                throw new IllegalArgumentException();
            }
            super.rightEndpoint = HighlightingValue.fromCrystalValue(highlightingDescription.getSecondValue());
        }
        if (super.leftEndpoint == null) {
            assert false;
            super.leftEndpoint = HighlightingValue.createForType(formulaValueType.toValueType());
        }
        // An endpoint that neither the description nor earlier state supplied gets a value created
        // for the field's type, so isComplete can later call isConstant on both endpoints.
        if (super.rightEndpoint == null) {
            super.rightEndpoint = HighlightingValue.createForType(formulaValueType.toValueType());
        }
        super.applyDescription(highlightingDescription, fieldObject, fieldManager);
    }
    
    @Override
    public boolean equals(final Object o) {
        // The instanceof test also rejects null, and it limits equality to this class and its
        // subclasses before the base fields are compared.
        if (o == null || !(o instanceof FormulaHighlightingItem)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        final FormulaHighlightingItem formulaHighlightingItem = (FormulaHighlightingItem)o;
        return super.equals(formulaHighlightingItem);
    }
    
    @Override
    public int hashCode() {
        // Equality is decided wholly by the base, so hashing the same way keeps equal items
        // hashing equal.
        return super.hashCode();
    }
    
    @Override
    public void writeTo(final IOutputArchive outputArchive, final FieldObject fieldObject) throws SaveLoadException, ArchiveException {
        // The type code goes first and the base data after it; readFrom reads back only the base
        // data, not this code.
        outputArchive.storeInt16(HighlightingItemType.currentFieldValue.getValue());
        super.writeTo(outputArchive, fieldObject);
    }
    
    @Override
    public void readFrom(final IInputArchive inputArchive, final FieldObject fieldObject) throws ArchiveException, SaveLoadException {
        super.readFrom(inputArchive, fieldObject);
    }
    
    /**
     * A complete item is written as the plain record 191.
     */
    @Override
    boolean isOldStyle() {
        return this.isComplete();
    }

    @Override
    void writeRecord(final ITslvOutputRecordArchive tslvOutputRecordArchive, final IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        // This branch agrees with isOldStyle: a complete item goes out with no wrapper and the
        // versioned flag true. Any other item is wrapped in record 340 with the flag false.
        if (this.isComplete()) {
            super.writeRecordVersioned(tslvOutputRecordArchive, true);
            return;
        }
        tslvOutputRecordArchive.startRecord(340, 1792, 4);
        super.writeRecordVersioned(tslvOutputRecordArchive, false);
        tslvOutputRecordArchive.endRecord();
    }
    
    @Override
    void readRecord(final ITslvInputRecordArchive tslvInputRecordArchive, final IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException {
        // The legacy contents are read first, and endRecord then closes the record.
        this.readLegacyRecord(tslvInputRecordArchive);
        tslvInputRecordArchive.endRecord();
    }
    
    @Override
    public boolean isComplete() {
        // Both endpoints must be non-null here, which applyDescription ensures. A
        // NumberHighlightingValue always reports constant.
        return super.leftEndpoint.isConstant() && super.rightEndpoint.isConstant();
    }
    
    @Override
    public String getDisplayName() {
        return "CurrentFieldValue";
    }
    
    @Override
    HighlightingItem.DependeeChangedAction onDependeeChanged(final Object o, final ChangeType changeType, final FieldDefinition fieldDefinition) {
        // The item only reacts when o is the very field definition passed in. Deletion,
        // replacement, or a type change to a type the item does not support yields delete. For
        // example, VALUE_TYPE_CHANGED to an unsupported type removes the item.
        if (o == fieldDefinition && (changeType == ChangeType.DELETED || changeType == ChangeType.REPLACED || (changeType == ChangeType.VALUE_TYPE_CHANGED && !this.supportsValueType(fieldDefinition.getValueType())))) {
            return HighlightingItem.DependeeChangedAction.delete;
        }
        // A type change that reaches this point is one the item supports, so the item adopts the
        // field's new type and is kept.
        if (o == fieldDefinition && changeType == ChangeType.VALUE_TYPE_CHANGED) {
            assert this.supportsValueType(fieldDefinition.getValueType());
            this.setValueType(fieldDefinition.getValueType());
        }
        return HighlightingItem.DependeeChangedAction.none;
    }
}
