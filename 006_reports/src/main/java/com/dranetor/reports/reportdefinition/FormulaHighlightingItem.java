package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.BinaryReader;
import com.dranetor.reports.common.serialization.BinaryWriter;
import com.dranetor.reports.common.serialization.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.XmlWriter;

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

        return super.equals(that)
            && this.value == that.value;
    }

    /* Javadocs on superclass */
    public int hashCode()
    {
        // Relies on value being non-null; it starts as the empty string.
        return 37 * super.hashCode() + value.hashCode();
    }

    /* Javadocs on superclass */
    HighlightingItem copy()
    {
        return new FormulaHighlightingItem(this);
    }

    /* Javadocs on superclass */
    public void writeTo(XmlWriter refWriter, FieldInsertFactory tw)
        throws ReportException, SerializationException
    {
        // The scope kind is written before the base fields, but readFields does not read it.
        // Whatever calls readFields must consume that int first.
        refWriter.writeInt(ScopeKind.THREE.getValue());
        super.writeTo(refWriter, tw);
        refWriter.writeString(value);
    }

    /* Javadocs on superclass */
    public void readFields(ReportDataReader xmlReader, FieldInsertFactory tw)
        throws SerializationException, ReportException
    {
        super.readFields(xmlReader, tw);
        value = xmlReader.readString();
    }

    /* Javadocs on superclass */
    void writeRecord(BinaryWriter binaryWriter, FieldCollection factory)
        throws ReportException, SerializationException
    {
        // The value follows the common body inside this record. readRecord reads the two back in
        // that order.
        binaryWriter.startRecord((short)341, 1792, 4);

        writeRecordBody(binaryWriter, false);
        binaryWriter.writeString(value);

        binaryWriter.endRecord();
    }

    /* Javadocs on superclass */
    void readRecord(BinaryReader binaryReader, FieldCollection tw)
        throws ReportException, SerializationException
    {
        // No record is opened here, yet closeRecord is called, so the record must already be open
        // when this runs.
        readRecordBody(binaryReader);
        value = binaryReader.readString();
        binaryReader.closeRecord();
    }

    /* Javadocs on superclass */
    String getName()
    {
        return "GridRowColumnValue (\"" + value + "\")";
    }

    /* Javadocs on superclass */
    HighlightingItem.EndpointKind createValue(Object obj, ObjectKey target, FieldDefinition2 field)
    {
        // Always NONE for this item type, whatever arguments are passed.
        return EndpointKind.NONE;
    }
}
