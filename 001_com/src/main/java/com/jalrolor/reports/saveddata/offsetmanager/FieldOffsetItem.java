/*
 * Field item that also records where the field's data lies in a saved row, as an offset and a
 * length, plus an enabled flag, a position and a cached value. save writes the FieldItem record
 * inside a record tagged 65, followed by length, offset and enabled. load reads these back in the
 * same order. Position and value are not written by save or read by load; they live only in
 * memory.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

public class FieldOffsetItem extends FieldItem
{
    private int length = 0;
    private int offset = 0;
    private boolean enabled = false;
    /**
     * Stays -1 until setPosition is called.
     */
    private int position = -1;

    private static final int RECORD_ID = 1793;
    private static final int RECORD_ID_V2 = 1794;
    private static final int RECORD_ID_ALT = 1794;
    private CrystalValue value = null;

    FieldOffsetItem()
    {
    }

    public FieldOffsetItem(FieldDefinition field, int offset, int length)
    {
        super(field);
        this.offset = offset;
        this.length = length;
    }

    public int getLength()
    {
        return this.length;
    }

    void setLength(int length)
    {
        this.length = length;
    }

    public int getOffset()
    {
        return this.offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    void setEnabled(boolean enable)
    {
        this.enabled = enable;
    }

    public int getPosition()
    {
        return this.position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    @Override
    protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager)
        throws SaveLoadException
    {
        // Saves as version 1794, so newer files always store the offset with storeInt32 rather than in
        // the 1793 layout.
        archive.startRecord(65, 1794, 4);

        super.save(archive, fieldManager);
        archive.storeUInt16(this.length);
        // The offset is written with storeInt32 after the length; load reads it back with loadInt32
        // unless the record version is 1793.
        archive.storeInt32(this.offset);
        archive.storeBoolean(this.enabled);
        archive.endRecord();
    }

    @Override
    protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager)
        throws SaveLoadException
    {
        // The returned RecordInfo decides below which width the offset is read with.
        RecordInfo info = archive.startRecord(65, 1794, 2);

        super.load(archive, fieldManager);

        this.length = archive.loadUInt16();
        // Records of version 1793 store the offset in the older format
        if (info.size == 1793)
        {
            this.offset = archive.loadUInt16();
        }
        else
        {
            this.offset = archive.loadInt32();
        }

        // The enabled flag is read only if bytes remain in the record; otherwise it keeps its
        // current value, which is false on a newly built item.
        if (archive.getNBytesLeftInRecord() > 0)
        {
            this.enabled = archive.loadBoolean();
        }

        archive.endRecord();
    }

    public CrystalValue getValue() {
        return this.value;
    }

    public void setValue(CrystalValue value) {
        this.value = value;
    }
}
