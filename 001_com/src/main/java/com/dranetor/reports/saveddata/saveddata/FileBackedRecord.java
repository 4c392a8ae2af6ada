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
    private static final int VERSION = 3072;
    private BDPPmtFileHolder fileHolder2 = null;
    private BDPPmtFileHolder.BDPPmtFileType fileType2 = null;
    private BDPPmtStreamInfo streamInfo2;

    public FileBackedRecord(BatchType recordType, byte[] encryptionKey, TempFileManager2 tempFileManager, BDPPmtFileHolder fileHolder, BDPPmtFileHolder.BDPPmtFileType streamIndexType, BDPPmtFileHolder.BDPPmtFileType fileType)
    {
        super(recordType, encryptionKey, tempFileManager, streamIndexType);
        this.fileHolder2 = fileHolder;
        this.fileType2 = fileType;
    }

    BDPPmtFileHolder getFileHolder2()
    {
        return this.fileHolder2;
    }

    void setFileHolder2(BDPPmtFileHolder fileHolder)
    {
        this.fileHolder2 = fileHolder;
    }

    BDPPmtStreamInfo getStreamInfo()
    {
        return this.streamInfo2;
    }

    void setStreamInfo(BDPPmtStreamInfo vectorStreamInfo)
    {
        this.streamInfo2 = vectorStreamInfo;
    }

    RandomAccessStorage openStorage() throws IOException
    {
        return openStorage(getTempStorage());
    }

    void relocateTo(BDPPmtFileHolder destination) throws IOException, SavedDataException
    {
        if ( !isAnyBatchClosed() )
        {
            // No batch has been written out, so the stream is empty.
            streamInfo2 = new BDPPmtStreamInfo(VERSION, 0, 0);
        }
        else
        {
            final long thisPointer = destination.getStorage().getFilePointer();
            // If the record vectors are stored in a permanent file ...
            if ( fileHolder2 != null )
            {
                // ... then copy the file section to the new temp file group.
                long myStreamPointer = streamInfo2.getOffset();
                long streamSize = streamInfo2.getLength();
                DataPump.pump(DataPump.createSource(fileHolder2.openInputStream(myStreamPointer)), DataPump
                        .createSink(destination.getStorage()), streamSize);
                final long thisDelta = thisPointer - myStreamPointer;
                for ( Iterator iterator = batches.iterator(); iterator.hasNext(); )
                {
                    final BatchDescriptor thisBatchInfo = ((Batch)iterator.next()).getHeader();
                    thisBatchInfo.setPayloadOffset((thisBatchInfo.getPayloadOffset() + thisDelta));
                }
                fileHolder2 = destination;
                streamInfo2 = new BDPPmtStreamInfo(VERSION, thisPointer, streamInfo2.getLength());
            }
            else
            {
                // ... otherwise, copy the vector blocks to the new temp file group.
                for ( Iterator iterator = batches.iterator(); iterator.hasNext(); )
                {
                    SpillableBatch currentBatch = (SpillableBatch)iterator.next();
                    long locationPointer = destination.getStorage().getFilePointer();
                    int locationSize = currentBatch.writeStream(destination);
                    BatchDescriptor currentBatchInfo = currentBatch.getHeader();
                    currentBatchInfo.setPayloadOffset(locationPointer);
                    currentBatchInfo.setPayloadLength(locationSize);
                }
                long vectorDelta = destination.getStorage().getFilePointer() - thisPointer;
                fileHolder2 = destination;
                streamInfo2 = new BDPPmtStreamInfo(VERSION, thisPointer, vectorDelta);
            }
        }
    }

    @Override
    public void save(BDPPmtFileManager fileManager, ITslvOutputRecordArchive output) throws IOException, SavedDataException, SaveLoadException
    {
        BDPPmtFileHolder destination = fileManager.getHolder(fileType2);
        // ... relocate our record vector streams.
        relocateTo(destination);
        // Write the record state.
        output.startRecord(3607, VERSION, 4);
        super.save(fileManager, output);
        output.storeInt32(destination.getFileType().getId());
        output.storeInt32(streamInfo2.getVersion());
        output.storeInt64(streamInfo2.getOffset());
        output.storeInt64(streamInfo2.getLength());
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

        this.fileHolder2 = fileManager.getHolder(BDPPmtFileHolder.BDPPmtFileType.valueOf(input.loadInt32()));
        int myStreamFormat = input.loadInt32();
        long myStreamPointer = input.loadInt64();
        long myStreamSize = input.loadInt64();
        this.streamInfo2 = new BDPPmtStreamInfo(myStreamFormat, myStreamPointer, myStreamSize);

        input.skipRestOfRecord();
    }
}
