package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

/**
 * A spillable batch that holds data records.
 */
class DataBatch extends SpillableBatch
{
    /**
     * Creates a data batch without an existing buffer; the base class takes the file-backed owner,
     * id and batch descriptor.
     */
    DataBatch(final FileBackedRecord fileBackedBatch, final int batchId, final BatchDescriptor streamPosition)
    {
        super(fileBackedBatch, batchId, streamPosition);
    }

    /**
     * Creates a data batch over an already shared byte array, so the bytes are not read again.
     */
    DataBatch(final FileBackedRecord fileBackedBatch, final int batchId, final BatchDescriptor streamPosition, final SharedObject byteArray)
    {
        super(fileBackedBatch, batchId, streamPosition, byteArray);
    }

    @Override
    Record getRecord(final int recordNum) throws SavedDataException
    {
        // The record length is the item length of the batch descriptor.
        final int bufferSize = getHeader().getItemLength();

        final IDataBuffer buffer = getItemBuffer(recordNum, null);
        return new SavedDataRecord(buffer, bufferSize, this, getFileHolder());
    }

    @Override
    Record readItem(final int recordNum, final Record record) throws SavedDataException
    {
        // A record of another kind cannot be reinitialized as a data record, so a fresh one is
        // built instead of failing.
        if (!(record instanceof SavedDataRecord))
        {
            CrystalAssert.ASSERT(false, "Why did we pass a non-data record into the data batch?");
            return getRecord(recordNum);
        }

        // The record length is the item length of the batch descriptor.
        final int bufferSize = getHeader().getItemLength();

        // Reuse the record with a buffer based on its previous one.
        final SavedDataRecord dataRecord = (SavedDataRecord)record;
        // The old buffer is handed to getItemBuffer so it can be reused; the same record object
        // is returned.
        dataRecord.setup(getItemBuffer(recordNum, record.dataBuffer), bufferSize, this, getFileHolder());
        return dataRecord;
    }

    @Override
    void setItemValue(final int row, final FieldOffsetItem item, final CrystalValue value) throws SavedDataException
    {
        // Rows are fixed size, so a value's byte offset is row times record size; with a record
        // size of 24, row 3 starts at byte 72.
        final int bufferSize = getHeader().getItemLength();
        final int offset = row * bufferSize;
        SavedDataRecord.storeValue(this, getBuffer(), offset, item, value);
    }
}
