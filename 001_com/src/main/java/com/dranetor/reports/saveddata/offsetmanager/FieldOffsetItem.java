/*
 * Pairs a field with its place in a row: index in the field order, byte offset and encoded size,
 * plus a runtime value slot. saveField writes an outer record holding the base field record
 * followed by index, offset and size; loadItem creates an empty item and loadField reads the same
 * sequence back. The value is never saved and takes no part in equals or hashCode.
 */
package com.dranetor.reports.saveddata.offsetmanager;

import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;

public class FieldOffsetItem extends FieldItem
{
    private int index = 0;

    private int offset = 0;

    private int size = 0;

    private static final int recordFlags = 1794;

    private static final int recordClass = 1794;

    private CrystalValue value = null;

    /**
     * Used by loadItem; the field stays null until loadField reads it.
     */
    private FieldOffsetItem()
    {
    }

    public FieldOffsetItem(Field inField, int offset, int index)
    {
        super(inField);

        this.offset = offset;
        this.index = index;
    }

    public int getIndex()
    {
        return this.index;
    }

    /**
     * Package-private, so only classes in this package can renumber items.
     */
    void setIndex(int index)
    {
        this.index = index;
    }

    public int getOffset()
    {
        return this.offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public int getSize()
    {
        return this.size;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void saveField(ITslvOutputRecordArchive outArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        outArchive.startRecord(3013, 1794, 4);

        // The base field record is nested inside this one before the three integers, and loadField
        // reads them in this same order.
        super.saveField(outArchive, serializer);

        outArchive.storeInt32(this.index);
        outArchive.storeInt32(this.offset);
        outArchive.storeInt32(this.size);
        outArchive.endRecord();
    }

    public static FieldOffsetItem loadItem(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        FieldOffsetItem result = new FieldOffsetItem();

        result.loadField(inArchive, serializer);

        return result;
    }

    protected void loadField(ITslvInputRecordArchive inArchive, IFieldSerializer serializer)
      throws SaveLoadException
    {
        inArchive.loadNextRecord(3013, 1794, 3023);

        super.loadField(inArchive, serializer);

        // The read order must match saveField: index, offset, size.
        this.index = inArchive.loadInt32();
        this.offset = inArchive.loadInt32();
        this.size = inArchive.loadInt32();

        // Skips any bytes left in the outer record after the three integers.
        inArchive.skipRestOfRecord();
    }

    public CrystalValue getValue()
    {
        return this.value;
    }

    public void setValue(CrystalValue inValue)
    {
        this.value = inValue;
    }

    public int hashCode()
    {
        // Builds on the field-only hash, so items equal by field, index, offset and size hash
        // alike.
        int result = super.hashCode();
        result = 31 * result + EqualsUtil.getHashCode(this.index);
        result = 31 * result + EqualsUtil.getHashCode(this.offset);
        result = 31 * result + EqualsUtil.getHashCode(this.size);
        return result;
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if ((obj == null) || (obj.getClass() != this.getClass())) return false;

        if (!super.equals(obj)) return false;

        FieldOffsetItem rhs = (FieldOffsetItem) obj;

        return EqualsUtil.areEqual(this.index, rhs.index) &&
                EqualsUtil.areEqual(this.offset, rhs.offset) &&
                EqualsUtil.areEqual(this.size, rhs.size);
    }
}
