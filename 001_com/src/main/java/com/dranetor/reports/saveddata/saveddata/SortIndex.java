package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.dpom.recordprovider.IRecordProvider;
import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.Collection;

/**
 * A sort index is a batch holding record positions, each made of an ordinal and a batch index of the corresponding
 * data fields. Once finished, no more entries can be added.
 */
class SortIndex extends BatchedRecordStore
{
    /** The buffer size of the sort index. */
    static final int BUFFER_SIZE = 16000;

    /** Indicates that this sort index has been finished. */
    private boolean finished;

    /** The temporary record that is used to read existing entries. */
    private Record lastRecord = null;

    /**
     * Creates a sort index with the given ID.
     *
     * @param batchId the unique ID that is used to reference this batch.
     * @param tempFileManager defines where the batch is stored.
     */
    SortIndex(final byte[] batchId, final TempFileManager2 tempFileManager)
    {
        // Each entry holds two 16-bit shorts, an ordinal and a batch index, so the record size is
        // 4 bytes.
        super(BatchType.sortIndex, batchId, tempFileManager, BDPPmtFileHolder.BDPPmtFileType.SortIndex);
        setBatchSize(BUFFER_SIZE);
        setRecordLength(4);
    }

    /**
     * Not supported by sort indexes.
     *
     * @throws UnsupportedOperationException always.
     */
    int getEntryCount()
    {
        // Callers must use getSize, which gives the record count instead.
        throw new UnsupportedOperationException();
    }

    /**
     * Creates a new batch.
     */
    @Override
    Batch createBatch(final int batchIndex, final BatchDescriptor descriptor)
    {
        return new SortIndexBatch(this, batchIndex, descriptor);
    }

    /**
     * Creates a batch from an existing shared buffer.
     */
    @Override
    Batch createBatch(final int batchIndex, final BatchDescriptor descriptor, final SharedObject<OnDemandBatchInfo> byteArrayShare)
    {
        return new SortIndexBatch(this, batchIndex, descriptor, byteArrayShare);
    }

    /**
     * Spilled sort index batches are appended to the storage and read back from the offsets
     * recorded when they were written, as for the database and formula batches, so the storage is
     * opened at its start.
     */
    @Override
    int getStorageOffset()
    {
        return 0;
    }

    /**
     * Adds an entry to this sort index.
     *
     * @param ordinal the original ordinal (record number) of the data fields.
     * @param batchIndex the batch index.
     * @throws SavedDataException if the entry cannot be stored.
     */
    void addEntry(final int ordinal, final int batchIndex) throws SavedDataException
    {
        if (finished)
        {
            // Once finished, the index is read-only; adding to it is a programming error rather
            // than a data error.
            throw new IllegalStateException("SortIndex is finished");
        }
        addRecord();
        setLastRecordValue(null, new SortEntry(ordinal, batchIndex));
    }

    /**
     * Retrieves the original position for the given number of the field entry. Not the store's
     * getRecordPosition, which gives the batch and place of a record of this index itself.
     *
     * @param recordNumber the physical number of the record to access.
     * @return The position for the given number of the field entry.
     * @throws SavedDataException
     */
    RecordPosition getPosition(final int recordNumber) throws SavedDataException
    {
        // The record object is reused between calls, so a returned position must be copied out
        // before the next call.
        lastRecord = readRecord(recordNumber, lastRecord);

        // Assert the size of the record buffer.
        CrystalAssert.ASSERT(lastRecord.getBatch().getHeader().getItemLength() == 4, "The batch record buffer must be of DWORD size (4 bytes).");

        // Parse the record data.
        short ordinal;
        short batchIndex;
        try
        {
            final IDataBuffer buffy = lastRecord.dataBuffer;
            buffy.seek(0);
            // Read order must match how SortEntry writes the entry: ordinal first, then batch
            // index.
            ordinal = buffy.readShort();
            batchIndex = buffy.readShort();
        }
        catch (IOException e)
        {
            throw new SavedDataException("JRC00003580", null, SavedDataResources.getFactory(), "InvalidRecordFound", e);
        }

        // Return the record position.
        return new RecordPosition(ordinal, batchIndex);
    }

    /**
     * Populates this sort index from the supplied record provider and marks it as finished.
     *
     * @param recordProvider the source of the sort index data.
     * @param spillData the shared row set.
     * @param defUsedField the field offset items.
     * @param progress the worker progress
     * @throws SavedDataException
     */
    @Override
    void populate(final IRecordProvider.RecordProviderInfo recordProvider,
                  final SharedObject<? extends IRARowSet> spillData,
                  final Collection<FieldOffsetItem> defUsedField, final WorkerProgress progress) throws SavedDataException
    {
        super.populate(recordProvider, spillData, defUsedField, progress);

        // Setting finished after populating blocks any further addEntry calls.
        finished = true;
    }

    /**
     * Finishes the sort index and makes it read-only.
     */
    void finish()
    {
        // Make sure that new records cannot be added anymore: the last batch is written out, as
        // SavedData.finishSaving does for the database batches.
        spillLastBatch();

        // Mark the sort index as finished.
        finished = true;
    }

    /**
     * Gets the finished state of this sort index.
     */
    boolean isFinished()
    {
        return finished;
    }

    /**
     * Gets the size of this sort index.
     */
    int getSize()
    {
        return getRecordCount();
    }

}
