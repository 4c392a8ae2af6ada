/*
 * Holds a two-int size (x into valueA, y into valueB) together with its owning GridSection and
 * that section's object source, and persists the two ints as one record. writeData stores them;
 * readFrom builds an instance without an owner or handle and fills it through readData. Those
 * links must therefore be set afterwards with setOwner and setHandle.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

class ObjectSizeData extends ReportElement
{
    private GridSection owner = null;
    private int valueA = 0;
    private int valueB = 0;
    private ObjectSource handle = null;

    private ObjectSizeData()
    {
    }

    /**
     * owner must be non-null because its object source is read here; a null size leaves both
     * values at 0.
     */
    ObjectSizeData(GridSection owner, ScreenPoint size)
    {
        this.owner = owner;
        this.handle = owner.getObjectSource();
        if (size != null)
        {
            this.valueA = size.x;
            this.valueB = size.y;
        }
    }

    boolean isReady()
    {
        return true;
    }

    ObjectSource getHandle()
    {
        return handle;
    }

    void setHandle(ObjectSource _handle)
    {
        handle = _handle;
    }

    void setValues(ScreenPoint value)
    {
        valueA = value.x;
        valueB = value.y;
    }

    ScreenPoint getValues()
    {
        // Returns a new point on each call, so changing it does not alter the stored values.
        return new ScreenPoint(valueA, valueB);
    }

    GridSection getOwner()
    {
        return owner;
    }

    void setOwner(GridSection owner)
    {
        this.owner = owner;
    }

    void writeData(ITslvOutputRecordArchive writer)
        throws SaveLoadException, ArchiveException
    {
        writer.startRecord(330, 1792, 1);
        writer.storeInt32(valueA);
        writer.storeInt32(valueB);
        writer.endRecord();
    }

    void readData(ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException
    {
        // Expects the caller to have opened the record already, since this method only skips its
        // rest. writeData does not clamp, so a saved negative value becomes 0 when loaded.
        valueA = reader.loadInt32();
        valueB = reader.loadInt32();
        // negative values are clamped to zero
        if (valueA < 0)
        {
            valueA = 0;
        }
        if (valueB < 0)
        {
            valueB = 0;
        }
        reader.skipRestOfRecord();
    }

    static ReportElement readFrom(ITslvInputRecordArchive reader)
        throws SaveLoadException, ArchiveException
    {
        ObjectSizeData data = new ObjectSizeData();
        data.readData(reader);
        return data;
    }

}
