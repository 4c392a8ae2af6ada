package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtFileManager;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.TempFileManager2;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.IOException;

/**
 * A file backed batch is backed up by a snapshot stored in a PMT file. A file backed batch can be saved and loaded.
 */
abstract class FileBackedBatch extends BatchedRecordStore
{
    /** The current record version for file backed batches. */
    private static final int RECORD_VERSION = 3072;

    /** The snapshot file holder to which the batch is currently saved, or null. */
    private BDPPmtFileHolder fileHolder = null;

    /** The file type used for final storage. */
    private BDPPmtFileHolder.BDPPmtFileType fileType = null;

    /** The stream info of the batch data within the snapshot. */
    private BDPPmtStreamInfo streamInfo;

    /**
     * Creates a FileBackedBatch instance that is backed up by the given snapshot file.
     *
     * @param batchType the type of this batch.
     * @param id the id belonging to this file-backed batch.
     * @param tempFileManager which file do we use for saving.
     * @param fileHolder the snapshot to which the batch is currently saved.
     * @param type the file type passed to the base batch.
     * @param fileType the file type used for final storage.
     */
    public FileBackedBatch(final BatchType batchType, final byte[] id, final TempFileManager2 tempFileManager, final BDPPmtFileHolder fileHolder, final BDPPmtFileHolder.BDPPmtFileType type, final BDPPmtFileHolder.BDPPmtFileType fileType)
    {
        super(batchType, id, tempFileManager, type);
        this.fileHolder = fileHolder;
        this.fileType = fileType;
    }

    /**
     * Gets the snapshot file to which the batch is currently saved.
     */
    BDPPmtFileHolder getFileHolder()
    {
        return fileHolder;
    }

    /**
     * Sets the snapshot file to which the batch is currently saved.
     */
    void setFileHolder(final BDPPmtFileHolder fileHolder)
    {
        this.fileHolder = fileHolder;
    }

    /**
     * Gets the snapshot file info for this file-based batch.
     */
    BDPPmtStreamInfo getStreamInfo()
    {
        return streamInfo;
    }

    /**
     * Sets the snapshot file info for this file-based batch.
     */
    void setStreamInfo(final BDPPmtStreamInfo streamInfo)
    {
        this.streamInfo = streamInfo;
    }

    /**
     * Opens the storage belonging to this batch.
     *
     * @return A temporary RandomAccessStorage for the given batch.
     * @throws IOException if the storage cannot be accessed for some reason.
     */
    RandomAccessStorage openStorage() throws IOException
    {
        return openStorage(getTempStorage());
    }

    /**
     * Copies the contents of this batch into the given snapshot file and makes it the current holder.
     *
     * @param target the target snapshot that used for saving the data set.
     * @throws IOException if the contents cannot be copied.
     * @throws SavedDataException
     */
    void moveToHolder(final BDPPmtFileHolder target) throws IOException, SavedDataException
    {
        // Nothing was persisted, so an empty stream info is recorded and no data is copied.
        if (!isAnyBatchClosed())
        {
            // The batches are empty, avoid going through the motions.
            streamInfo = new BDPPmtStreamInfo(RECORD_VERSION, 0, 0);
        }
        else
        {
            // Remember the beginning of our data in the target snapshot.
            final long targetStreamStart = target.getStorage().getFilePointer();
            if (fileHolder != null)
            {
                // Copy input stream to output stream.
                final long inputStreamStart = streamInfo.getStart();
                // The data is already in a snapshot, so it is copied as one block and every batch
                // offset is shifted by how far it moved.
                DataPump.pump(DataPump.createSource(fileHolder.openInputStream(inputStreamStart)), DataPump.createSink(target.getStorage()), streamInfo.getEnd());

                // Move the offsets of all batches by the distance the data moved.
                final long delta = targetStreamStart - inputStreamStart;
                for (final Batch batch1 : batches)
                {
                    final BatchDescriptor streamPosition = batch1.getHeader();
                    streamPosition.setPayloadOffset(streamPosition.getPayloadOffset() + delta);
                }

                // Change the snapshot stream info.
                fileHolder = target;
                streamInfo = new BDPPmtStreamInfo(RECORD_VERSION, targetStreamStart, streamInfo.getEnd());
            }
            else
            {
                // Let each batch copy its data to the target.
                for (final Batch batch : batches)
                {
                    final SpillableBatch spillableBatch = (SpillableBatch)batch;

                    // Set the offset for the batch to the current position in the data store.
                    final long offset = target.getStorage().getFilePointer();
                    final int batchLength = spillableBatch.writeStream(target);
                    final BatchDescriptor streamPosition = batch.getHeader();
                    // The offset is kept as a long, so a target position past
                    // Integer.MAX_VALUE keeps its true value.
                    streamPosition.setPayloadOffset(offset);
                    streamPosition.setPayloadLength(batchLength);
                }

                // Now remember how much space we need for saving our data set.
                final long sourceStreamEnd = target.getStorage().getFilePointer();
                fileHolder = target;
                // The third argument is the length written, that is end minus start.
                streamInfo = new BDPPmtStreamInfo(RECORD_VERSION, targetStreamStart, sourceStreamEnd - targetStreamStart);
            }
        }
    }

    /**
     * Moves the batch data to the holder of the file type and saves this batch.
     */
    @Override
    public void save(BDPPmtFileManager fileManager, ITslvOutputRecordArchive outputRecordArchive) throws IOException, SavedDataException, SaveLoadException
    {
        final BDPPmtFileHolder fileHolder = fileManager.getHolder(fileType);
        // The data must be moved before the record is written, because the stream info saved below
        // is set by the move.
        moveToHolder(fileHolder);

        // Begin saving.
        outputRecordArchive.startRecord(3607, RECORD_VERSION, 4);
        super.save(fileManager, outputRecordArchive);
        outputRecordArchive.storeInt32(fileHolder.getFileType().getId());
        outputRecordArchive.storeInt32(streamInfo.getIndex());
        outputRecordArchive.storeInt64(streamInfo.getStart());
        outputRecordArchive.storeInt64(streamInfo.getEnd());
        outputRecordArchive.endRecord();
    }

    /**
     * Loads this batch and its snapshot stream info.
     */
    @Override
    public void load(final BDPPmtFileManager fileManager, final ITslvInputRecordArchive archive, final WorkerProgress workerProgress) throws SaveLoadException
    {

        // Check the record version.
        if (archive.loadNextRecord(3607, RECORD_VERSION, 3607).schemaVersion != RECORD_VERSION)
        {
            throw new SaveLoadException(
                "JRC00003583",
                null,
                SavedDataResources.getFactory(),
                "InvalidSavedDataVersion");
        }

        // Load the base batch data.
        super.load(fileManager, archive, workerProgress);

        // Set the file access holder.
        fileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.valueOf(archive.loadInt32()));
        final int streamIndex = archive.loadInt32();
        final long streamStart = archive.loadInt64();
        final long streamEnd = archive.loadInt64();
        streamInfo = new BDPPmtStreamInfo(streamIndex, streamStart, streamEnd);

        // Skipping any trailing fields lets records carrying extra data still be read.
        archive.skipRestOfRecord();
    }
}
