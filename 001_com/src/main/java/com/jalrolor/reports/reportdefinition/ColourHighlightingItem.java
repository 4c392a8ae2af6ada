/*
 * Holds a highlighting condition made of one field, reported as the booleanField item type, whose
 * display formula tests that the field is not null and then the field itself. applyDescription
 * resolves the field from a description and checks that both endpoints match the field's formula
 * value type before passing the rest to the base class. toDescription, writeTo/readFrom and
 * writeRecord/readRecord each carry the field alongside the base state. onDependeeChanged reacts
 * only to changes of that field, by deleting the item, refreshing it or retyping it.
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

public class ColourHighlightingItem extends HighlightingItem
{

    ColourHighlightingItem()
    {
    }

    /**
     * The copy shares the same FieldDefinition reference, so equals, which compares fields by
     * identity, can treat it as equal to the original.
     */
    ColourHighlightingItem(ColourHighlightingItem originalItem)
    {
        super(originalItem);
        this.field = originalItem.field;
    }

    @Override
    public HighlightingItem copy()
    {
        return new ColourHighlightingItem(this);
    }

    @Override
    public HighlightingItemType getItemType()
    {
        return HighlightingItemType.booleanField;
    }

    @Override
    public HighlightingDescription toDescription()
    {
        HighlightingDescription description = super.toDescription();
        description.setFieldID(this.field.getFieldID());
        return description;
    }

    @Override
    void applyDescription(HighlightingDescription description, FieldObject fieldObject, IFieldManager fieldManager)
    {
        // A description with no field ID keeps the current field; if no field was set before, the
        // null check below rejects the description.
        if (description.getFieldID() != null)
            this.field = description.getFieldID().resolve(fieldManager);
        if (this.field == null)
            throw new IllegalArgumentException();

        // Each endpoint given must have the field's formula value type; for example, a string
        // endpoint on a number-valued field throws.
        FormulaValueType formulaValueType = this.field.getFormulaValueType();

        if (description.getLeftEndpoint() != null)
        {
            if (FormulaValueType.fromValueType(description.getLeftEndpoint().getValueType()) != formulaValueType)
                throw new IllegalArgumentException();

            this.leftEndpoint = HighlightingValue.fromCrystalValue(description.getLeftEndpoint());
        }
        if (description.getRightEndpoint() != null)
        {
            if (FormulaValueType.fromValueType(description.getRightEndpoint().getValueType()) != formulaValueType)
                throw new IllegalArgumentException();

            this.rightEndpoint = HighlightingValue.fromCrystalValue(description.getRightEndpoint());
        }
        if (this.leftEndpoint == null)
        {
            assert false;
            this.leftEndpoint = HighlightingValue.createForType(formulaValueType.toValueType());
        }
        // A missing endpoint gets a default value of the field's type, so both endpoints are
        // non-null before the base class applies the rest of the description.
        if (this.rightEndpoint == null)
            this.rightEndpoint = HighlightingValue.createForType(formulaValueType.toValueType());

        // Runs last, after the field and both endpoints are in place.
        super.applyDescription(description, fieldObject, fieldManager);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null || !(other instanceof ColourHighlightingItem))
            return false;
        if (this == other)
            return true;

        ColourHighlightingItem otherColourItem = (ColourHighlightingItem) other;
        // Fields are compared by reference, not with equals.
        return super.equals(otherColourItem) && this.field == otherColourItem.field;
    }

    @Override
    public int hashCode()
    {
        return 37 * super.hashCode() + (this.field == null ? 0 : this.field.hashCode());
    }

    @Override
    public void writeTo(IOutputArchive outArchive, FieldObject fieldObject) throws SaveLoadException, ArchiveException
    {
        // The order (type code, base state, field) must match readFrom, which reads the base state
        // and then the field.
        outArchive.storeInt(HighlightingItemType.booleanField.getCode());
        super.writeTo(outArchive, fieldObject);
        this.field.saveType(outArchive);
    }

    @Override
    public void readFrom(IInputArchive inArchive, FieldObject fieldObject) throws ArchiveException, SaveLoadException
    {
        super.readFrom(inArchive, fieldObject);
        // The field is loaded through the report's field manager in the context of the object's
        // current section.
        IFieldManager fieldManager = fieldObject.getReportDefinition().getFieldManager();
        assert fieldManager != null;
        this.field = fieldManager.loadFieldDefinition(inArchive, fieldObject.getSection());
    }

    @Override
    void writeRecord(ITslvOutputRecordArchive outArchive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        outArchive.startRecord(342, 1792, 4);
        writeRecordVersioned(outArchive, false);
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        // The field goes inside the same record as the base data, before endRecord closes it.
        fieldManager.writeField(this.field, outArchive);
        outArchive.endRecord();
    }

    @Override
    void readRecord(ITslvInputRecordArchive inArchive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
    {
        // Reads the base part of the record, then the field, then closes the record in the same
        // order writeRecord wrote it.
        readLegacyRecord(inArchive);
        this.field = reportDefinition.getFieldManager().readField(inArchive);
        inArchive.endRecord();
    }

    @Override
    public String getDisplayName()
    {
        // For a field whose formula form is {x} the result is "not isNull({x}) and {x}".
        String fieldFormula = this.field.getFormulaForm();
        return "not isNull(" + fieldFormula + ") and " + fieldFormula;
    }

    public FieldDefinition getField()
    {
        return this.field;
    }

    @Override
    HighlightingItem.DependeeChangedAction onDependeeChanged(Object source, ChangeType changeType, FieldDefinition affectedField)
    {
        // Changes to any object other than this item's own field return none.
        if (source == this.field)
        {
            // The item is deleted when its field is deleted, removed or replaced, or when the
            // field's new value type is not supported.
            if (changeType == ChangeType.DELETED || changeType == ChangeType.REMOVED || changeType == ChangeType.REPLACED
                    || (changeType == ChangeType.VALUE_TYPE_CHANGED && !supportsValueType(this.field.getValueType())))
                return HighlightingItem.DependeeChangedAction.delete;

            // Any other value type change is supported: the item adopts the new value type and
            // still returns none.
            if (changeType == ChangeType.MODIFIED)
                return HighlightingItem.DependeeChangedAction.refresh;
            else if (changeType == ChangeType.VALUE_TYPE_CHANGED)
            {
                assert supportsValueType(this.field.getValueType());
                setValueType(this.field.getValueType());
            }
        }
        return HighlightingItem.DependeeChangedAction.none;
    }

    /**
     * Null until the copy constructor, applyDescription or a read sets it; toDescription, writeTo
     * and getDisplayName dereference it.
     */
    private FieldDefinition field = null;
}
