package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SharedObject;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A batch that holds sort index records.
 *
 * The records returned by this batch are IntRecords, one int (a sort entry) per record.
 */
class SortIndexBatch extends Batch
{
    SortIndexBatch(BatchedRecordStore store, int batchIndex, BatchDescriptor descriptor)
    {
        super(store, batchIndex, descriptor);
    }

    SortIndexBatch(BatchedRecordStore store, int batchIndex, BatchDescriptor descriptor, SharedObject byteArrayShare)
    {
        super(store, batchIndex, descriptor, byteArrayShare);
    }

    @Override
    Record getRecord(int recordNum) throws SavedDataException
    {
        IDataBuffer itemBuffer = getItemBuffer(recordNum, null);
        return new IntRecord(itemBuffer, 0, this);
    }

    @Override
    Record readItem(int itemNum, Record resultItem) throws SavedDataException
    {
        // A record of the wrong kind is not reused; a new record is built instead.
        if (!(resultItem instanceof IntRecord))
        {
            CrystalAssert.ASSERT(false, "Why did we pass a non-sort index record into the sort index batch?");
            return getRecord(itemNum);
        }
        // Reads into the record's existing data buffer.
        IDataBuffer itemBuffer = getItemBuffer(itemNum, resultItem.dataBuffer);
        resultItem.initialize(itemBuffer, 0, this);
        return resultItem;
    }

    /**
     * Store a sort entry into the sort index. Records are fixed size and hold one int each, so the
     * field offset item plays no part: record 3 with item length 4 starts at byte 12.
     */
    @Override
    void setItemValue(int recordNum, FieldOffsetItem offsetItem, CrystalValue value) throws SavedDataException
    {
        int pos = recordNum * getHeader().getItemLength();
        IntRecord.writeValue(this, getBuffer(), pos, value);
    }
}
