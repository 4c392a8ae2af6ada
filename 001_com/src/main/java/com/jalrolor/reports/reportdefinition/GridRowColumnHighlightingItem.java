package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.ValueType;

/**
 * Highlights formatting are applied to a section based on specific values contained in a grid row or column.
 *
 * -= Internal class to the report definition engine =-
 */
public class GridRowColumnHighlightingItem extends HighlightingItem
{
    //value of the grid row or column
    private String valueText = "";

    /**
     * Default constructor.
     */
    GridRowColumnHighlightingItem()
    {
    }

    /**
     * Copy constructor.
     * @param rhs The item to copy.
     */
    GridRowColumnHighlightingItem(GridRowColumnHighlightingItem rhs)
    {
        super(rhs);

        // --- Copy children value fields
        this.valueText = rhs.valueText;
    }

    /**
     * Return the value of the grid row or column.
     * @return string
     */
    public String getValueText()
    {
        return valueText;
    }

    /**
     * @see HighlightingItem#getItemType
     */
    public HighlightingItemType getItemType()
    {
        return HighlightingItemType.threeType;
    }


     /**
     * @see HighlightingItem#applyDescription
     */
    void applyDescription(HighlightingDescription desc, FieldObject fieldObjec, IFieldManager fieldMgr)
    {
       // Both endpoints must be string values, otherwise IllegalArgumentException is thrown before
       // anything is assigned.
       if (desc.leftEndpoint() != null)
        {
            if (FormulaValueType.fromValueType(desc.leftEndpoint().getValueType()) != FormulaValueType.string)
                throw new IllegalArgumentException();
            leftEndpoint = HighlightingValue.fromCrystalValue(desc.leftEndpoint());
        }
        if (desc.rightEndpoint() != null)
        {
            if (FormulaValueType.fromValueType(desc.rightEndpoint().getValueType()) != FormulaValueType.string)
                throw new IllegalArgumentException();
            rightEndpoint = HighlightingValue.fromCrystalValue(desc.rightEndpoint());
        }

        // A missing left endpoint is not expected; if assertions are off it falls back to a
        // default string value.
        if (leftEndpoint == null)
        {
            assert (false);
            leftEndpoint = HighlightingValue.createForType(ValueType.stringType);
        }

        if (rightEndpoint == null)
            rightEndpoint = HighlightingValue.createForType(ValueType.stringType);

        // Called last so the base class sees both endpoints already set.
        super.applyDescription(desc,fieldObjec, fieldMgr);
    }

    /**
     * Overridden equals. Checks all members.
     */
    public boolean equals(Object rhs)
    {
        if (rhs == null || rhs instanceof GridRowColumnHighlightingItem == false)
        {
            return false;
        }

        if (this == rhs)
        {
            return true;
        }

        GridRowColumnHighlightingItem right = (GridRowColumnHighlightingItem)rhs;
        // valueText is compared null-safely here, but hashCode calls valueText.hashCode, so
        // valueText must stay non-null.
        return super.equals(right) &&
            (this.valueText == null ? right.valueText == null : this.valueText.equals(right.valueText));
    }

    /**
     * Overriden hashCode. Checks all members .
     * @see #equals
     */
    public int hashCode()
    {
        return 37 * super.hashCode() + this.valueText.hashCode();
    }

    /**
     * @see HighlightingItem#copy
     */
    public HighlightingItem copy()
    {
        return new GridRowColumnHighlightingItem(this);
    }

    /**
     * @see HighlightingItem#writeTo
     */
    public void writeTo(IOutputArchive outarchive, FieldObject fo)
            throws SaveLoadException, ArchiveException
    {
        // SetThirdType
        int code = HighlightingItemType.threeType.getCode();
        // The type code comes first; readFrom does not read it back and starts directly at the
        // base data.
        outarchive.writeLength(code);

        super.writeTo(outarchive, fo);

        // Must follow the base data, matching the order readFrom reads.
        outarchive.writeString(valueText);
    }

    /**
     * @see HighlightingItem#readFrom
     */
    public void readFrom(IInputArchive inputArchive, FieldObject fo)
            throws ArchiveException, SaveLoadException
    {
        super.readFrom(inputArchive, fo);

        valueText = inputArchive.readString();
    }

    /**
     * @see HighlightingItem#writeRecord
     */
    void writeRecord(ITslvOutputRecordArchive outarchive, IReportDefinition document)
        throws SaveLoadException, ArchiveException
    {
        outarchive.writeRecordInfo(341, 1792, 4);

        // The base data goes before valueText; readRecord reads the base with readLegacyRecord and
        // then the string in the same order.
        writeRecordVersioned(outarchive, false);
        outarchive.writeString(this.valueText);

        outarchive.endRecord();
    }

    /**
     * @see HighlightingItem#readRecord
     */
    void readRecord(ITslvInputRecordArchive inarchive, IReportDefinition document)
        throws SaveLoadException, ArchiveException
    {
        this.readLegacyRecord(inarchive);
        this.valueText = inarchive.readString();
        inarchive.endRecord();

    }

    /**
     * @see HighlightingItem#getDisplayName
     */
    public String getDisplayName()
    {
        StringBuilder builder = new StringBuilder();
        // For valueText East this yields GridRowColumnValue ("East").
        builder.append("GridRowColumnValue (\"").append(this.valueText).append("\")");
        return builder.toString();
    }

     /**
     * Returns what to do with this Highlighting Item after one of its dependee field objects has changed.
     * Always returns DependeeChangedAction.refresh.
     * @param dependee field object that changed.
     * @param changeType nature of change.
     * @param newValue new value of the dependee.
     * @return what to do.
     */
    DependeeChangedAction onDependeeChanged(Object dependee, ChangeType changeType,
        FieldDefinition newValue)
    {
        // Every dependee change leads to a refresh, whatever the change type or new value.
        return DependeeChangedAction.refresh;
    }


}
