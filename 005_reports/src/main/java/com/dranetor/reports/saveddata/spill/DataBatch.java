/*
 * Ties a batch of fixed-size data items to DataRecord objects. Records are built by copying one
 * item's bytes out of the batch through getItemBuffer2, then wrapping them with the header's item
 * size and indexes, the table segment name and the storage entry. Writes go straight into the
 * whole batch buffer at byte offset itemSize times the item index.
 */
package com.dranetor.reports.saveddata.spill;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.model.FieldRecord;

/**
 * The data batch manages the items in the data fields dictionary. 
 */
class DataBatch extends SpilledRecordStore
{

    DataBatch(
        NamedBatchStore store,
        int batchIndex,
        boolean sorted,
        String name,
        com.dranetor.jakarta.poi.poifs.filesystem.DirectoryEntry storage,
        BatchHeader header)
    {
        super(store, batchIndex, sorted, name, storage, header);
    }

    SpilledStoreBase createRecord(int itemNum)
        throws SavedDataException
    {
        int itemSize = getHeader().getItemSize();
        // Passing null makes getItemBuffer2 allocate a new array of at least itemSize bytes for
        // this record.
        byte[] buff = getItemBuffer2(itemNum, null);
        return new DataRecord(
            buff,
            itemSize,
            this,
            getHeader().getIndexes(),
            getTableSegment().getName(),
            getStorage());
    }

    SpilledStoreBase updateRecord(int itemNum, SpilledStoreBase record)
        throws SavedDataException
    {
        if (!(record instanceof DataRecord))
        {
            // A wrong record type trips the assertion and then falls back to a fresh record, so
            // callers must use the returned record, not the one they passed in.
            CrystalAssert.assertTrue(false, "Why did we pass a non-data record into the data batch?");
            return createRecord(itemNum);
        }

        int itemSize = getHeader().getItemSize();
        DataRecord data = (DataRecord) record;
        // The record's existing array is reused as the copy target when it holds at least itemSize
        // bytes, avoiding one allocation per item.
        byte[] buff = getItemBuffer2(itemNum, data.data);
        data.reset(buff, itemSize, this, getHeader().getIndexes(), getTableSegment().getName(), getStorage());
        return data;
    }

    void writeItem(int index, FieldRecord field, Value value)
        throws SavedDataException
    {
        // Get the current item size.
        final int itemSize = getHeader().getItemSize();
        // With itemSize 24 and index 3 the value is written starting at byte 72 of the batch
        // buffer.
        DataRecord.writeValue(this, getBuffer(), itemSize * index, field, value);
    }

    void writeDataRange(int start, int length)
        throws SavedDataException
    {
        final int itemSize = getHeader().getItemSize();
        // The size is written at the start of item start, e.g. byte 48 for start 2 and itemSize
        // 24.
        DataRecord.writeSize(getBuffer(), itemSize * start, itemSize, length);
    }
}
