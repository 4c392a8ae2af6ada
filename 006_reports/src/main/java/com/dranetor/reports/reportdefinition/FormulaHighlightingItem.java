/*
 * Holds one string value on top of the base highlighting item state, and carries it through
 * copying, equality, hashing and both serialized forms. In the text archive form, writeTo stores a
 * ScopeKind tag, then the base fields, then the value. readFields loads only the base fields and
 * the value. In the binary form, the base body and the value sit inside one record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

/**
 * A HighlightingItem that holds a grid row or column value.
 */
class FormulaHighlightingItem extends HighlightingItem
{
    /** The row or column value. */
    private String value = "";

    FormulaHighlightingItem()
    {
        super();
    }

    /**
     * The string reference is shared with the source; Java strings cannot change, so no deeper
     * copy is needed.
     */
    FormulaHighlightingItem(FormulaHighlightingItem dest)
    {
        super(dest);
        value = dest.value;
    }

    /* Javadocs on superclass */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof FormulaHighlightingItem))
            return false;
        if (this == obj)
            return true;
        FormulaHighlightingItem that = (FormulaHighlightingItem) obj;

        // Both the base state and the value must match, keeping equals consistent with hashCode
        // below.
        return super.equals(that)
            && this.value.equals(that.value);
    }

    /* Javadocs on superclass */
    public int hashCode()
    {
        // Folds the value's hash into the base hash with multiplier 37, so items that differ only
        // in value usually hash apart.
        return 37 * super.hashCode() + value.hashCode();
    }

    /* Javadocs on superclass */
    HighlightingItem copy()
    {
        return new FormulaHighlightingItem(this);
    }

    /* Javadocs on superclass */
    public void writeTo(ITslvOutputRecordArchive refWriter, FieldInsertFactory tw)
        throws ReportException, ArchiveException
    {
        // readFields does not load this tag, so the stream must already be past it when readFields
        // is called.
        refWriter.storeInt32(ScopeKind.THREE.getValue());
        super.writeTo(refWriter, tw);
        refWriter.storeString(value);
    }

    /* Javadocs on superclass */
    public void readFields(ITslvInputRecordArchive xmlReader, FieldInsertFactory tw)
        throws ArchiveException, ReportException
    {
        super.readFields(xmlReader, tw);
        value = xmlReader.loadString();
    }

    /* Javadocs on superclass */
    void writeRecord(ITslvOutputRecordArchive binaryWriter, FieldCollection factory)
        throws ReportException, ArchiveException
    {
        // The record holds the base body followed by the value, the same order readRecord reads
        // them back.
        binaryWriter.startRecord((short)341, 1792, 4);

        writeRecordBody(binaryWriter, false);
        binaryWriter.storeString(value);

        binaryWriter.endRecord();
    }

    /* Javadocs on superclass */
    void readRecord(ITslvInputRecordArchive binaryReader, FieldCollection tw)
        throws ReportException, ArchiveException
    {
        readRecordBody(binaryReader);
        value = binaryReader.loadString();
        // Skips any bytes left after the value so the reader ends at the record boundary.
        binaryReader.skipRestOfRecord();
    }

    /* Javadocs on superclass */
    String getName()
    {
        return "GridRowColumnValue (\"" + value + "\")";
    }

    /* Javadocs on superclass */
    HighlightingItem.EndpointKind createValue(Object obj, ObjectKey target, FieldDefinition2 field)
    {
        // Returns NONE whatever the arguments.
        return EndpointKind.NONE;
    }
}
