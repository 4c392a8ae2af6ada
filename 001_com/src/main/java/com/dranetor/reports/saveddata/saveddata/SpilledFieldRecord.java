/*
 * A record whose field values can be kept outside it, in its batch's spill area, and read back by
 * offset. fetchSpilled reads from the permanent file when a file holder was given, otherwise from
 * the batch's temporary storage. On the first permanent read for a batch, the whole spilled block
 * is decrypted, inflated and appended to the end of the temporary storage, and its start there is
 * recorded in the batch. Later reads in both paths then seek relative to that start. spillValue
 * and spillBytes go the other way, serializing a value and handing its bytes to the batch.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.RijndaelDecryptionInputStream;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.DataBuffer;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.log4j.Logger;

abstract class SpilledFieldRecord extends Record
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /**
     * A null holder sends fetchSpilled to the temporary storage path.
     */
    private BDPPmtFileHolder fileHolder;

    public SpilledFieldRecord(IDataBuffer buffer, int recordIndex, SpillableBatch batch, BDPPmtFileHolder fileHolder)
    {
        super(buffer, recordIndex, batch);
        this.fileHolder = fileHolder;
    }

    /**
     * Re-initializes this object for another buffer, record index, batch and holder.
     */
    void setup(IDataBuffer buffer, int recordIndex, Batch batch, BDPPmtFileHolder fileHolder)
    {
        super.initialize(buffer, recordIndex, batch);
        this.fileHolder = fileHolder;
    }

    /**
     * The batch given to this record must be a SpillableBatch, or this cast throws.
     */
    SpillableBatch getBatchRecord()
    {
        return (SpillableBatch) getBatch();
    }

    /**
     * spilledStreamOffset, key and iv are used only on the permanent path.
     */
    IDataBuffer fetchSpilled(long spilledStreamOffset, long batchRelOffset, int offset, int dataSize, byte[] key, byte[] iv) throws SavedDataException
    {
        if ( fileHolder != null )
        {
            // Read from the permanent storage.
            return readPermanent(spilledStreamOffset, batchRelOffset, offset, dataSize, key, iv);
        }
        else
        {
            return readTemporary(batchRelOffset, offset, dataSize);
        }
    }

    IDataBuffer readPermanent(long spilledStreamOffset, long batchRelOffset, int offset, int dataSize, byte[] key, byte[] iv) throws SavedDataException
    {
        try
        {
            // If this is the first request to the spilled stream ...
            SpillableBatch batch = getBatchRecord();
            FileBackedRecord fileBatch = batch.getFileBatch();
            RandomAccessStorage storage = fileBatch.openStorage(fileBatch.getTempStorage());
            // The start offset is taken as the current storage length before appending, so it
            // points at the first decoded byte.
            if ( !batch.isSpillStarted() )
            {
                // ... initialize the starting point within the spilled stream.
                batch.setSpillStartOffset(storage.length());
                // ... decode the spilled values block.
                appendDecoded(spilledStreamOffset, batch.getRecordCount(), offset, key, iv, storage);
            }

            IDataBuffer result = DataBuffer.createBuffer(dataSize);

            long spillStartOffset = batch.getSpillStartOffset();
            CrystalAssert.ASSERT(spillStartOffset != Long.MAX_VALUE);
            // appendDecoded already dropped the first offset bytes, so this seek adds only
            // batchRelOffset; dataSize bytes are then read into the result.
            storage.seek(spillStartOffset + batchRelOffset);
            RandomAccessStorages.readFully(storage, result.getByteArray());
            return result;
        }
        catch ( IOException ex )
        {
            logger.error("Failed to retrieve spilled fields from permanent storage.");
            throw new SavedDataException("JRC00002066", "", SavedDataResources.getFactory(), "SpilledStorageInvalid", null, ex);
        }
    }

    /**
     * Reads the raw block with compression and encryption switched off in the stream options, then
     * decrypts and inflates it here. The recordCount argument is used as the number of raw bytes
     * to read.
     */
    private void appendDecoded(long spilledStreamOffset, int recordCount, int offset, byte[] key, byte[] iv, RandomAccessStorage appendToRas) throws IOException
    {
        InputStream spilledDataStream = null;
        try
        {
            StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
            streamOptions.compress = false;
            streamOptions.encryption.legacyFlag = false;
            spilledDataStream = StreamBuilder.openPmtStream(fileHolder, spilledStreamOffset, streamOptions);
            byte[] spilledData = new byte[recordCount];
            // Read the raw block, then decrypt and inflate it here.
            DataPump.pump(spilledDataStream, spilledData, recordCount);
            // The raw stream is closed before the variable is replaced, since the finally block
            // closes only the last wrapper.
            spilledDataStream.close();
            spilledDataStream = new ByteArrayInputStream(spilledData);
            spilledDataStream = new RijndaelDecryptionInputStream(spilledDataStream, key, iv);
            spilledDataStream = new InflaterInputStream(spilledDataStream);
            // The first offset bytes of inflated data are skipped, and a short skip fails the
            // assertion.
            CrystalAssert.ASSERT(spilledDataStream.skip(offset) == offset, "The number of bytes skipped != headerBlockSize.");
            // Appends the remaining inflated bytes at the current end, after anything already
            // stored.
            appendToRas.seek(appendToRas.length());
            DataPump.pump(DataPump.createSource(spilledDataStream), DataPump.createSink(appendToRas));
        }
        finally
        {
            if ( spilledDataStream != null )
            {
                spilledDataStream.close();
            }
        }
    }

    /**
     * Serializes the value with its own value type into a size-byte buffer; the whole buffer array
     * is then spilled, so size sets the spilled length.
     */
    static SpilledFieldInfo spillValue(SpillableBatch batch, CrystalValue value, int size) throws SavedDataException
    {
        // Serialize the field's value.
        IDataBuffer buffer = DataBuffer.createBuffer(size);
        try 
        {
            value.store(value.getValueType(), new ExtendedDataOutputStream(RandomAccessStorages.asOutputStream(buffer)));
        }
        catch ( IOException ex )
        {
            // Serialization failures surface as FailedToSpillValue with the IOException attached.
            throw new SavedDataException("JRC00003584", null, SavedDataResources.getFactory(), "FailedToSpillValue", ex);
        }
        return spillBytes(batch, buffer.getByteArray());
    }

    static SpilledFieldInfo spillBytes(SpillableBatch batch, byte[] toWrite) throws SavedDataException
    {
        // Spill the value into the batch.
        return batch.spillValue(toWrite);
    }

    /**
     * Seeks to spill start plus batchRelOffset plus offset in the batch's temporary storage and
     * reads dataSize bytes; an IOException becomes FailedToReadSpilledValue.
     */
    IDataBuffer readTemporary(long batchRelOffset, int offset, int dataSize) throws SavedDataException
    {
        IDataBuffer result = DataBuffer.createBuffer(dataSize);
        try
        {
            FileBackedRecord fileBatch = getBatchRecord().getFileBatch();
            RandomAccessStorage storage = fileBatch.openStorage(fileBatch.getTempStorage());
            storage.seek(getBatchRecord().getSpillStartOffset() + batchRelOffset + offset);
            RandomAccessStorages.readFully(storage, result.getByteArray());
            return result;
        }
        catch ( IOException ex )
        {
            logger.error("Failed to retrieve spilled fields from temporary storage.");
            throw new SavedDataException("JRC00002067", "", SavedDataResources.getFactory(), "FailedToReadSpilledValue", ex);
        }
    }
}
