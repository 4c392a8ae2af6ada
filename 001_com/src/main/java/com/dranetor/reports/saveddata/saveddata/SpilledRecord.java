package com.dranetor.reports.saveddata.saveddata;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A spilled record knows how to read spilled field data from the temporary or permanent storage.
 * Temporary storage means that fields were spilled and saved with the temporary file manager. Permanent storage
 * means that fields have been spilled and sent the temporary storage and later saved through the BDP PMT file manager.
 */
abstract class SpilledRecord extends Record
{
    /** The logger. */
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /** The snapshot file holder. */
    private BDPPmtFileHolder fileHolder;

    /**
     * Creates a new record from a buffer and a length. A length equal to or smaller than the buffer length declares the
     * actually used portion of the buffer.
     *
     * @param buffer   the buffer to be used
     * @param length   the buffer portion actually used
     * @param batch    the batch of this record.
     * @param fileHolder the snapshot file holder.
     */
    public SpilledRecord(final IDataBuffer buffer, final int length, final SpillableBatch batch, BDPPmtFileHolder fileHolder)
    {
        super(buffer, length, batch);
        this.fileHolder = fileHolder;
    }

    /**
     * (Re-) Initializes the record.
     *
     * @param buffer each a buffer or a byte array is needed by the field value.
     * @param length length of the buffer section already in use.
     * @param batch of this record.
     * @param fileHolder the snapshot file holder.
     */
    void initialize(final IDataBuffer buffer, final int length, final Batch batch, BDPPmtFileHolder fileHolder)
    {
        super.initialize(buffer, length, batch);
        this.fileHolder = fileHolder;
    }

    /**
     * Retreives the batch of this record.
     *
     * @return The spillable batch for this record.
     */
    SpillableBatch getBatch2()
    {
        return (SpillableBatch)getBatch();
    }

    /**
     * Reads spilled field information from temporary or permanent storage.
     *
     * @param blockOffset the block offset
     * @param fileOffset the file offset
     * @param headerBlockSize the header block size.
     * @param spillBlockSize the spill block size.
     * @param encryptionKey the encryptions ky.
     * @param iv the iv.
     * @return a data buffer that the spilled info is in.
     * @throws SavedDataException
     */
    IDataBuffer readSpilled(long blockOffset, final long fileOffset, final int headerBlockSize, final int spillBlockSize, byte[] encryptionKey, byte[] iv) throws SavedDataException
    {
        // A file holder means the data was saved to the permanent snapshot; otherwise it is still
        // in the temporary spill file.
        if (fileHolder != null)
        {
            return readFromPermanentStorage(blockOffset, fileOffset, headerBlockSize, spillBlockSize, encryptionKey, iv);
        }
        else
        {
            return readFromTemporaryStorage(fileOffset, headerBlockSize, spillBlockSize);
        }
    }

    /**
     * Reads the spill fields from permanet storage ( BDP PMT file)
     * @param blockOffset the block offset
     * @param fileOffset the file offset
     * @param headerBlockSize the header block size.
     * @param spillBlockSize the spill block size.
     * @param encryptionKey the encryptions ky.
     * @param iv the iv.
     * @return a data buffer that the spilled info is in.
     * @throws SavedDataException
     */
    IDataBuffer readFromPermanentStorage(final long blockOffset, final long fileOffset, final int headerBlockSize, final int spillBlockSize, byte[] encryptionKey, byte[] iv) throws SavedDataException
    {
        try
        {
            SpillableBatch batch = getBatch2();
            FileBackedBatch fileBackedBatch = batch.getFileBatch();
            RandomAccessStorage storage = fileBackedBatch.getStorage(fileBackedBatch.getStorageId());
            // The first read after loading decrypts the whole spill block once and appends it to
            // the storage; later reads find the batch already spilled and skip this.
            if (!batch.isSpilled())
            {
                // The spill offset is set to the current storage length before appending, so
                // offsets within the block are relative to where the decrypted data begins.
                batch.setSpilledLength(storage.length());
                // Decrypt and write to the storage
                decryptIntoStorage(blockOffset, batch.spillHeaderSize(), headerBlockSize, encryptionKey, iv, storage);
            }
            IDataBuffer result = DataBuffer.createBuffer(spillBlockSize);
            long batchOffset = batch.getSpillOffset();
            // Long.MAX_VALUE stands for an unset spill offset; seeking from it would overflow.
            CrystalAssert.ASSERT(batchOffset != Long.MAX_VALUE);
            // The header was already skipped during decryption, so only fileOffset is added here,
            // unlike the temporary path.
            storage.seek(batchOffset +  fileOffset);
            RandomAccessStorages.readFully(storage, result.getByteArray());
            return result;
        }
        catch (IOException e)
        {
            logger.error("Failed to retrieve spilled fields from permanent storage.");
            throw new SavedDataException("JRC00002066", "",  SavedDataResources.getFactory(),
                    "SpilledStorageInvalid", null, e);
        }
    }

    /**
     * The second parameter receives the batch's spill header size and is used as the byte count of
     * the raw block.
     */
    private void decryptIntoStorage(final long blockOffset, int spillBlockSize, final int headerBlockSize, final byte[] encryptionKey, final byte[] iv, final RandomAccessStorage storage) throws IOException
    {
        InputStream inputStream = null;
        InputStream pmtStream = null;
        try
        {
            // Open the spill block stream for reading and set the channel position.
            StreamBuilder.StreamOptions streamOptions = new StreamBuilder.StreamOptions();
            // Decryption and decompression are turned off on the raw stream because both are
            // applied by hand below, in the order decrypt then inflate.
            streamOptions.encryption.legacyFlag = false;
            streamOptions.compress = false;
            inputStream = StreamBuilder.openPmtStream(fileHolder, blockOffset, streamOptions);
            pmtStream = inputStream;

            // Read in the entire spill block.
            byte[] rijndaelBytes = new byte[spillBlockSize];
            DataPump.pump(inputStream, rijndaelBytes, spillBlockSize);

            // Prepare the input stream for decryption.
            inputStream = new ByteArrayInputStream(rijndaelBytes);
            inputStream = new RijndaelDecryptionInputStream(inputStream, encryptionKey, iv);
            inputStream = new InflaterInputStream(inputStream);

            // Skip over the header block and read in the spill fields.
            CrystalAssert.ASSERT(inputStream.skip(headerBlockSize) == headerBlockSize, "The number of bytes skipped != headerBlockSize.");

            // Decrypted data is appended at the end so earlier spilled content in the storage
            // stays intact.
            storage.seek(storage.length()); // Set to end of storage;

            // Now pump the decrypted and uncompressed stream into the storage.
            DataPump.pump(DataPump.createSource(inputStream), DataPump.createSink(storage));
        }
        finally
        {
            // The outermost wrapper is closed, which also closes the streams it wraps; the snapshot
            // stream is not wrapped and is closed separately.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }
            }
            finally
            {
                if (pmtStream != null && pmtStream != inputStream)
                {
                    pmtStream.close();
                }
            }
        }
    }

    /**
     * Spills the bytes to the temporary or permanent storage.
     *
     * @param batch        The batch to spill the value to.
     * @param value        The spilled value to be stored in a batch.
     * @param length      The size of the value in memory.
     * @return file info regarding the spill.
     * @throws SavedDataException
     */
    static SpilledFieldInfo spillValue(final SpillableBatch batch, final CrystalValue value, final int length) throws SavedDataException
    {
        // The buffer is made with the given length, so length must cover the value's full stored
        // size.
        IDataBuffer buffer = DataBuffer.createBuffer(length);
        try
        {
            value.store(value.getValueType(), buffer);
        }
        catch (IOException e)
        {
            throw new SavedDataException("JRC00003584", null, SavedDataResources.getFactory(), "FailedToSpillValue", e);
        }
        return spillBytes(batch, buffer.getByteArray());
    }

    /**
     * Spills the bytes to the temporary or permanent storage.
     *
     * @param batch        The batch to spill the value to.
     * @param data        The data to be spilled.
     * @return file info regarding the spill.
     * @throws SavedDataException
     */
    static SpilledFieldInfo spillBytes(final SpillableBatch batch, final byte[] data) throws SavedDataException
    {
        return batch.spill(data);
    }

    /**
     * Reads the spill fields from the temporary storage (temporary file)
     * @param fileOffset the file offset
     * @param headerBlockSize the header block size.
     * @param spillBlockSize the spill block size.
     * @return a data buffer that the spilled info is in.
     * @throws SavedDataException
     */
    IDataBuffer readFromTemporaryStorage(final long fileOffset, final int headerBlockSize, final int spillBlockSize) throws SavedDataException
    {
        final IDataBuffer result = DataBuffer.createBuffer(spillBlockSize);
        try
        {
            FileBackedBatch fileBackedBatch = getBatch2().getFileBatch();
            RandomAccessStorage storage = fileBackedBatch.getStorage(fileBackedBatch.getStorageId());
            // Temporary storage still holds the header, so it is skipped here by adding
            // headerBlockSize to the offset.
            storage.seek(getBatch2().getSpillOffset() + fileOffset + headerBlockSize);
            RandomAccessStorages.readFully(storage, result.getByteArray());
        }
        catch (IOException e)
        {
            logger.error("Failed to retrieve spilled fields from temporary storage.");
            throw new SavedDataException("JRC00002067", "", SavedDataResources.getFactory(),
                    "FailedToReadSpilledValue", e);
        }
        return result;
    }
}
