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
     * id and stream position.
     */
    DataBatch(final FileBackedBatch fileBackedBatch, final int batchId, final StreamPosition streamPosition)
    {
        super(fileBackedBatch, batchId, streamPosition);
    }

    /**
     * Creates a data batch over an already shared byte array, so the bytes are not read again.
     */
    DataBatch(final FileBackedBatch fileBackedBatch, final int batchId, final StreamPosition streamPosition, final SharedObject byteArray)
    {
        super(fileBackedBatch, batchId, streamPosition, byteArray);
    }

    @Override
    Record newRecord(final int recordBufferSize) throws SavedDataException
    {
        // The record length is the record size of the stream position.
        final int bufferSize = getStreamPosition().getRecordSize();

        // The buffer is sized by the caller's recordBufferSize, while the record's used length
        // comes from the stream position's record size.
        final IDataBuffer buffer = this.createBuffer(recordBufferSize, null);
        return new DataRecord(buffer, bufferSize, this, this.isLocked());
    }

    @Override
    Record fillRecord(final int recordBufferSize, final Record record) throws SavedDataException
    {
        // A record of another kind cannot be reinitialized as a data record, so a fresh one is
        // built instead of failing.
        if (!(record instanceof DataRecord))
        {
            CrystalAssert.ASSERT(false, "Why did we pass a non-data record into the data batch?");
            return newRecord(recordBufferSize);
        }

        // The record length is the record size of the stream position.
        final int bufferSize = getStreamPosition().getRecordSize();

        // Reuse the record with a buffer based on its previous one.
        final DataRecord dataRecord = (DataRecord)record;
        // The old buffer is handed to createBuffer so it can be reused; the same DataRecord object
        // is returned.
        dataRecord.initialize(createBuffer(recordBufferSize, record.dataBuffer), bufferSize, this, isLocked());
        return dataRecord;
    }

    @Override
    void storeValue(final int row, final FieldOffsetItem item, final CrystalValue value) throws SavedDataException
    {
        // Rows are fixed size, so a value's byte offset is row times record size; with a record
        // size of 24, row 3 starts at byte 72.
        final int bufferSize = getStreamPosition().getRecordSize();
        final int offset = row * bufferSize;
        DataRecord.storeValue(this, getDataBuffer(), offset, item, value);
    }
}
