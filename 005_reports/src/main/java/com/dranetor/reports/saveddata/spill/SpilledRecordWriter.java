/*
 * Creates and refills blob-field records over the item slots of one batch and writes values into
 * its buffer. Each item takes itemSize bytes from the header, so item index maps to byte offset
 * index * itemSize. createRecord and updateRecord wrap that slot, and writeItem encodes into it.
 * The second batch header supplies the batch size passed to each record and the current length.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;

class SpilledRecordWriter extends SpilledRecordStore
{
    /**
     * Second header; only its batch size and flags are read here.
     */
    private BatchHeader context2;

    SpilledRecordWriter(NamedBatchStore batchStore, int index, boolean flag, String name, DirectoryEntry entry, BatchHeader header, BatchHeader context2)
    {
        super(batchStore, index, flag, name, entry, header);
        this.context2 = context2;
    }

    SpilledStoreBase createRecord(int index) throws SavedDataException
    {
        int itemSize = this.getHeader().getItemSize();
        return new SpilledBlobField(this.getItemBuffer2(index, (byte[]) null), itemSize, this, this.getTableSegment().getName(), this.getStorage(), this.context2.getBatchSize());
    }

    /**
     * Reuses an existing blob record by handing its data array to getItemBuffer2; any other record
     * type fails the assertion, and a new record is created instead.
     */
    SpilledStoreBase updateRecord(int index, SpilledStoreBase record) throws SavedDataException
    {
        if (!(record instanceof SpilledBlobField))
        {
            CrystalAssert.assertTrue(false, "Why did we pass a non-memo record into the memo batch?");
            return this.createRecord(index);
        }
        else
        {
            int itemSize = this.getHeader().getItemSize();
            ((SpilledBlobField) record).initFrom(this.getItemBuffer2(index, record.data), itemSize, this, this.getTableSegment().getName(), this.getStorage(), this.context2.getBatchSize());
            return record;
        }
    }

    void writeItem(int index, com.dranetor.reports.saveddata.model.FieldRecord field, Value value) throws SavedDataException
    {
        int itemSize = this.getHeader().getItemSize();
        // Item 3 with an itemSize of 16 is written starting at byte 48.
        SpilledBlobField.writeSpilledValue(this, this.getBuffer(), index * itemSize, field, value);
    }

    int getCurrentLength()
    {
        // The current length is taken from the second header's flags value.
        return this.context2.getFlags();
    }
}
