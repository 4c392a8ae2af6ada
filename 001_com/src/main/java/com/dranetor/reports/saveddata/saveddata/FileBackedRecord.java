/*
 * Adds a snapshot location to a batched record store: the file that holds the batch payloads, plus
 * the start and length of their block in it. save first moves the payloads into the file chosen by
 * the stored file type, through relocateTo. It then writes the base-class state followed by the
 * file type id and the block location, and load reads them back in that order. relocateTo either
 * copies an existing block from the previous file and shifts every batch's payload offset, or
 * writes each batch's stream afresh.
 */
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
import java.util.Iterator;

abstract class FileBackedRecord extends BatchedRecordStore
{
    /**
     * Used as the stream format in snapshotStreamInfo and as the record version; load rejects any
     * other schema version.
     */
    private static final int VERSION = 3072;
    private BDPPmtFileHolder snapshotFileHolder = null;
    private BDPPmtFileHolder.BDPPmtFileType snapshotFileType = null;
    private BDPPmtStreamInfo snapshotStreamInfo;

    /**
     * A null fileHolder makes relocateTo write each batch's stream instead of copying a block.
     */
    public FileBackedRecord(BatchType recordType, byte[] encryptionKey, TempFileManager2 tempFileManager, BDPPmtFileHolder fileHolder, BDPPmtFileHolder.BDPPmtFileType streamIndexType, BDPPmtFileHolder.BDPPmtFileType fileType)
    {
        super(recordType, encryptionKey, tempFileManager, streamIndexType);
        this.snapshotFileHolder = fileHolder;
        this.snapshotFileType = fileType;
    }

    BDPPmtFileHolder getSnapshotFileHolder()
    {
        return this.snapshotFileHolder;
    }

    void setSnapshotFileHolder(BDPPmtFileHolder fileHolder)
    {
        this.snapshotFileHolder = fileHolder;
    }

    BDPPmtStreamInfo getStreamInfo()
    {
        return this.snapshotStreamInfo;
    }

    void setStreamInfo(BDPPmtStreamInfo vectorStreamInfo)
    {
        this.snapshotStreamInfo = vectorStreamInfo;
    }

    RandomAccessStorage openStorage() throws IOException
    {
        return openStorage(getTempStorage());
    }

    /**
     * With no batch closed there is nothing to move, so the location becomes offset 0 and length 0
     * and the destination is left as is.
     */
    void relocateTo(BDPPmtFileHolder destination) throws IOException, SavedDataException
    {
        if ( !isAnyBatchClosed() )
        {
            // No batch has been written out, so the stream is empty.
            snapshotStreamInfo = new BDPPmtStreamInfo(VERSION, 0, 0);
        }
        else
        {
            // Captured before anything is written, this becomes the new block start in either
            // branch.
            final long thisPointer = destination.getStorage().getFilePointer();
            // If the record vectors are stored in a permanent file ...
            if ( snapshotFileHolder != null )
            {
                // ... then copy the file section to the new temp file group.
                long myStreamPointer = snapshotStreamInfo.getOffset();
                long streamSize = snapshotStreamInfo.getLength();
                DataPump.pump(DataPump.createSource(snapshotFileHolder.openInputStream(myStreamPointer)), DataPump
                        .createSink(destination.getStorage()), streamSize);
                // Every payload moves by the same distance as the block: an old block at 1000
                // copied to 5000 gives a delta of 4000, so a payload at 1200 becomes 5200.
                final long thisDelta = thisPointer - myStreamPointer;
                for ( Iterator iterator = batches.iterator(); iterator.hasNext(); )
                {
                    final BatchDescriptor thisBatchInfo = ((Batch)iterator.next()).getHeader();
                    thisBatchInfo.setPayloadOffset((thisBatchInfo.getPayloadOffset() + thisDelta));
                }
                snapshotFileHolder = destination;
                snapshotStreamInfo = new BDPPmtStreamInfo(VERSION, thisPointer, snapshotStreamInfo.getLength());
            }
            else
            {
                // ... otherwise, copy the vector blocks to the new temp file group.
                for ( Iterator iterator = batches.iterator(); iterator.hasNext(); )
                {
                    // On this path every batch must be a SpillableBatch; each records where its
                    // stream landed and how many bytes writeStream reported.
                    SpillableBatch currentBatch = (SpillableBatch)iterator.next();
                    long locationPointer = destination.getStorage().getFilePointer();
                    int locationSize = currentBatch.writeStream(destination);
                    BatchDescriptor currentBatchInfo = currentBatch.getHeader();
                    currentBatchInfo.setPayloadOffset(locationPointer);
                    currentBatchInfo.setPayloadLength(locationSize);
                }
                // The block length is everything written since thisPointer, covering all batch
                // streams.
                long vectorDelta = destination.getStorage().getFilePointer() - thisPointer;
                snapshotFileHolder = destination;
                snapshotStreamInfo = new BDPPmtStreamInfo(VERSION, thisPointer, vectorDelta);
            }
        }
    }

    @Override
    public void save(BDPPmtFileManager fileManager, ITslvOutputRecordArchive output) throws IOException, SavedDataException, SaveLoadException
    {
        // The destination is looked up by the file type given at construction, and its id is
        // stored so load can find the same holder.
        BDPPmtFileHolder destination = fileManager.getHolder(snapshotFileType);
        // ... relocate our record vector streams.
        relocateTo(destination);
        // Write the record state.
        output.startRecord(3607, VERSION, 4);
        super.save(fileManager, output);
        output.storeInt32(destination.getFileType().getId());
        output.storeInt32(snapshotStreamInfo.getVersion());
        output.storeInt64(snapshotStreamInfo.getOffset());
        output.storeInt64(snapshotStreamInfo.getLength());
        output.endRecord();
    }

    @Override
    public void load(BDPPmtFileManager fileManager, ITslvInputRecordArchive input, WorkerProgress progress) throws SaveLoadException
    {
        // Retrieve the version of the data block.
        if ( input.loadNextRecord(3607, 3072, 3607).schemaVersion != 3072 )
        {
            throw new SaveLoadException("JRC00003583", null, SavedDataResources.getFactory(), "InvalidSavedDataVersion");
        }

        super.load(fileManager, input, progress);

        // The reads mirror save: base-class state, then the file type id, format, offset and
        // length.
        this.snapshotFileHolder = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.valueOf(input.loadInt32()));
        int myStreamFormat = input.loadInt32();
        long myStreamPointer = input.loadInt64();
        long myStreamSize = input.loadInt64();
        this.snapshotStreamInfo = new BDPPmtStreamInfo(myStreamFormat, myStreamPointer, myStreamSize);

        input.skipRestOfRecord();
    }
}
