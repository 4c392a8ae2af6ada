package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.SpecialDatabaseField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.DataBuffer;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.IDataBuffer;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.RandomAccessStorages;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * This class is mostly about spilling its buffer to disk until needed again.
 */
public abstract class Batch {
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /**
     * Spiller, taken from the pool, that flushes the batch buffer to disk.
     * A batch has a single spiller during the entire lifetime of its buffer.
     */
    private BatchSpiller spiller = null;

    private BatchDescriptor header;

    private IDataBuffer buffer;
    /**
     * The store that has this batch
     */
    private BatchedRecordStore store;
    /**
     * The index of this batch in its store
     */
    private int batchIndex;

    /**
     * Non-null once a spill has been requested. With the background spiller, the buffer may still
     * be set until the write is done.
     */
    SpillInfo spillInfo = null;

    /**
     * Reference to the on demand batch information.
     * Since the batch can be spilled it needs to keep the info of the getDataSource and the fields
     * needed in order to materialize itself from the stream.
     */
    SharedObject<OnDemandBatchInfo> onDemandInfo = null;

    private boolean disposed = false;


    /**
     * Construct a Batch object.
     * @param batchIndex  The index of this batch in its store.
     */
    Batch(BatchedRecordStore store, int batchIndex,
            BatchDescriptor batchDescriptor) {
        this.store = store;
        this.batchIndex = batchIndex;
        this.header = batchDescriptor;
        // A new header takes the store's record size as its item length.
        if (batchDescriptor.getItemLength() == 0) {
            batchDescriptor.setItemLength(store.getItemSize());
        }
        // The batch keeps the spiller it gets here for its whole life. Round robin spreads the
        // batches over at most three spill threads.
        spiller = SpillerPool.nextSpiller();
    }

    Batch(BatchedRecordStore store, int index, BatchDescriptor descriptor, SharedObject onDemandInfo) {
        this(store, index, descriptor);
        this.onDemandInfo = onDemandInfo;
        if (this.onDemandInfo != null) {
            // This reference is released exactly once, by materialize or by dispose, whichever
            // runs first.
            this.onDemandInfo.acquire();
        }
    }

    /**
     * Read a record from the batch.
     */
    abstract Record getRecord(int recordNum) throws SavedDataException;

    BatchedRecordStore getStore() {
        return this.store;
    }


    /**
     * @return The header of this batch.
     */
    BatchDescriptor getHeader() {
        return this.header;
    }


    BDPPmtFileHolder getFileHolder() {
        return this.store.getFileHolder();
    }


    /**
     * Return the index of this batch in its store.
     * @return The index of this batch in its store.
     */
    int getBatchIndex() {
        return this.batchIndex;
    }


    /**
     * Get this batch header item count.
     * @return  The number of items in this batch as in the header.
     */
    int getItemCount() {
        return this.header.getItemCount();
    }


    /**
     * Get the record number this batch starts at, as in the header.
     * @return  The first record number of this batch.
     */
    int getFirstRecordNumber() {
        return this.header.getFirstRecordNumber();
    }


    /**
     * Get the value of the item at the specified index.
     * @param itemNum   The item index in this batch.
     * @param itemBuffer Buffer to read the item into.
     * @return The item buffer.
     * @throws SavedDataException
     */
    IDataBuffer getItemBuffer(int itemNum, IDataBuffer itemBuffer)
            throws SavedDataException {
        IDataBuffer returnBuffer = itemBuffer;

        // How big is the itemBuffer?
        int itemSize = this.header.getItemLength();

        // Return the read item
        if (spillInfo != null) {
            // Once spillInfo is set, the batch buffer may already be gone, so the spiller serves
            // the item.
            return this.spiller.readSpilledItem(this, itemNum, returnBuffer);
        }

        // Item n occupies bytes n * length up to (n + 1) * length of the batch buffer, so with
        // length 20, item 3 is bytes 60 to 79. A reused buffer may be longer than one item, and
        // only its first itemSize bytes are set.
        try {
            // See if we can reuse the input reference for the return value
            if (returnBuffer == null || returnBuffer.length() < itemSize) {
                returnBuffer = DataBuffer.createBuffer(itemSize);
            }
        } catch (IOException exception) {
            throw new SavedDataException(
                    "JRC00003486", null, SavedDataResources.getFactory(), "FailedToReadValue", exception);
        }

        // Copy the item data
        System.arraycopy(getBuffer().getByteArray(),
                itemNum * itemSize,
                returnBuffer.getByteArray(),
                0,
                itemSize);
        return returnBuffer;
    }


    /**
     * Get this batch buffer.
     * @return The batch buffer.
     */
    IDataBuffer getBuffer() throws SavedDataException {
        try {
            // Short circuit in the simple case.
            IDataBuffer batchBuffer = this.buffer;
            // spillInfo is non-null once a spill has been requested. The buffer then has to come
            // through the spiller, possibly read back from storage.
            if (spillInfo != null) {
                CrystalAssert.ASSERT(false,
                        "The batch was spilled to disk. All access to batch items should be through getItemBuffer().");
                return this.getSpilledBuffer();
            } else if (batchBuffer != null) {
                return batchBuffer;
            }

            // Load the batch from its file if it has one: the store's file, which writeTo wrote it
            // to (a spillable batch's own getFileHolder is the file of its spilled long values).
            if (this.store.getFileHolder() != null) {

                // loadSpilled replaces this.buffer with the decrypted contents found at the
                // header's stream offset.
                loadSpilled();

                // Hand the loaded buffer to the spiller; the local reference keeps it for the caller.
                IDataBuffer tempBuffer = this.buffer;
                this.spill();
                return tempBuffer;
            } else {
                // Without a file the batch holds a single item unless there is an onDemandInfo.
                CrystalAssert.ASSERT(this.header.getItemCount() == 1 || onDemandInfo != null,
                        "The batch header item count is != 1.");

                // Without on-demand info, the buffer gets room for a full store batch even though
                // only one item is expected. With it, the buffer gets room for exactly the
                // header's items. For example, item size 24 and batch size 100 give 2400 bytes.
                int batchItems = (onDemandInfo == null) ? this.store.getBatchSize() : this.getItemCount();
                // Allocate a new buffer since one isn't available.
                this.buffer = DataBuffer.createBuffer(this.store.getItemSize() * batchItems);
                return this.buffer;
            }
        } catch (IOException e) {
            LOG.error("Failed to load batch from storage.");
            throw new SavedDataException(
                    "JRC00002026", "", SavedDataResources.getFactory(), "FailedToLoadBatch", e);
        }
    }

    /**
     * Get record
     *
     * @param itemNum    Record number.
     * @param resultItem Initialized copy.
     * @return The record.
     */
    Record getItem(int itemNum, Record resultItem)
            throws SavedDataException {
        synchronized (this) {
            // Materialize the batch if on demand.
            if (this.onDemandInfo != null) {
                this.materialize();
            }
        }
        if (resultItem != null) {
            return this.readItem(itemNum, resultItem);
        } else {
            return getRecord(itemNum);
        }
    }

    /**
     * @param itemNum    Record number.
     * @param resultItem Initialized copy.
     * @return The record.
     * @throws SavedDataException
     */
    abstract Record readItem(int itemNum, Record resultItem) throws SavedDataException;


    /**
     * Moves the last item of the batch to the specified index, shifting the
     * items from that index on up by one.
     *
     * @param itemNum   The item index in this batch.
     */
    void removeItem(int itemNum) throws SavedDataException {
        // Pull all the state info together.
        IDataBuffer batchBuffer = this.getBuffer();
        int itemCount = this.getItemCount();
        int itemSize = this.store.getItemSize();

        // Declare our recources.
        byte[] lastItem = new byte[itemSize];

        // Get our "last item" so that we may move it into the vacancy
        System.arraycopy(batchBuffer.getByteArray(),
                (itemCount - 1) * itemSize,
                lastItem, 0, itemSize);

        // With 5 items of 8 bytes and itemNum 1, bytes 8 to 31 move to 16 to 39 and overwrite the
        // last item, which is why it was copied out first; it then lands at 8. The item count is
        // left unchanged. An itemNum of itemCount - 1 gives a shift of zero bytes.
        int lengthToCopy = (itemCount - itemNum - 1) * itemSize;

        // Make the space for the last item
        System.arraycopy(batchBuffer.getByteArray(),
                itemNum * itemSize,
                batchBuffer.getByteArray(), (itemNum + 1) * itemSize,
                lengthToCopy);

        // Now inject the last item
        System.arraycopy(lastItem, 0,
                batchBuffer.getByteArray(),
                itemNum * itemSize, itemSize);
    }


    /**
     * Write the Batch header to the supplied DataOutput.
     * @param dataOut The DataOutput to write to.
     * @throws IOException  Passed through from inner objects.
     */
    void writeHeader(DataOutput dataOut) throws IOException {
        // Pull everything together.
        int itemCount = this.header.getItemCount();
        // The header is a short location id followed by three ints, 14 bytes in all. readHeader
        // reads them back in this same order.
        int itemSize = this.store.getItemSize();
        int batchSize = this.store.getBatchSize();

        // Write the data.
        dataOut.writeShort(this.store.getPrimaryLocation().getCode());
        dataOut.writeInt(itemCount);
        dataOut.writeInt(itemSize);
        dataOut.writeInt(batchSize);
    }

    /**
     * Read the Batch header from the supplied DataInput.
     * This function depends on the BatchDescriptor header already being set!
     *
     * @param dataIn The DataInput to read from.
     * @throws IOException  Passed through from inner objects.
     */
    void readHeader(DataInput dataIn) throws IOException {
        // Get the data and then test for valid input.
        short location = dataIn.readShort();
        int itemCount = dataIn.readInt();
        int itemSize = dataIn.readInt();
        int batchSize = dataIn.readInt();

        // Make sure we are reading in the "correct" batch. (assertions).
        CrystalAssert.ASSERT(location == this.store.getPrimaryLocation().getCode());
        CrystalAssert.ASSERT(itemCount == this.header.getItemCount(),
                "The batch item count from the dataStream != the batch header's item count.");
        CrystalAssert.ASSERT(itemSize == this.store.getItemSize(),
                "The batch item size from the dataStream != the batch header's item size.");
        CrystalAssert.ASSERT(batchSize == this.store.getBatchSize(),
                "The batch size from the dataStream != the batch header's batch size.");
    }


    /**
     * Read the Batch buffer from the supplied DataInput.
     * @param dataIn The DataInput to read from.
     * @throws IOException  Passed through from inner objects.
     */
    void readBuffer(DataInput dataIn) throws IOException {
        // Set up the data buffer based on the header itemSize.
        this.buffer = DataBuffer.createBuffer(
                this.header.getItemLength() * this.header.getItemCount());

        // Fill the buffer from the input.
        dataIn.readFully(this.buffer.getByteArray());
    }


    /**
     * Write the Batch buffer to the supplied DataOutput. It assumes that the header was
     * previously written.
     *
     * @param dataOut The DataOutput to write to.
     * @throws IOException  Passed through from inner objects.
     */
    void writeBuffer(DataOutput dataOut) throws IOException, SavedDataException {
        if (this.buffer != null) {
            // Write the in-memory buffer.
            dataOut.write(this.buffer.getByteArray());
        } else {
            // With no buffer in memory, the spilled bytes are copied straight from storage without
            // a header, so writeHeader must come first.
            this.spiller.writeSpilledTo(this, dataOut);
        }
    }


    /**
     *
     * Load the spilled batch.
     *
     * Note that the current implementation requires us to create a DataInputStream
     * interface between this and the low-level stream.
     *
     * @throws IOException
     */
    void loadSpilled() throws IOException {
        // Declare/Initialize our resources.
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        // The key and IV must match those used by writeTo. The IV is built from batch size, item
        // count, item size and batch index, so all four must be the same when reading as when
        // writing.
        options.compress = true;
        options.encryption.legacyFlag = true;
        options.encryption.defaultKey = this.getKey();
        options.encryption.salt = this.getIv();

        // Create a temporary dataInputStream.
        DataInputStream tempDataStream =
                StreamBuilder.openPmtDataStream(this.store.getFileHolder(), this.header.getStreamOffset(), options);

        // Read the header and the buffer from the stream.
        try {
            // The header is read before the buffer, the order in which writeTo writes them.
            this.readHeader(tempDataStream);
            this.readBuffer(tempDataStream);
        } finally {
            // gracefully clean up tempDataInputStream.
            tempDataStream.close();
        }
    }


    /**
     * Write the batch header and buffer through the given stream into the file of the holder.
     * @return The result of finishing the stream, as an int.
     */
    int writeTo(BDPPmtFileHolder holder, TempOutputStream stream) throws IOException, SavedDataException {
        // Materializing under the batch lock lets only one thread fill an on-demand batch. After
        // that, onDemandInfo is null and later calls skip this step.
        synchronized (this) {
            // Materialize the batch if on demand.
            if (this.onDemandInfo != null) {
                this.materialize();
            }
        }
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compress = true;
        options.encryption.legacyFlag = true;
        options.encryption.defaultKey = this.getKey();
        options.encryption.salt = this.getIv();
        DataOutputStream dataOut = new DataOutputStream(stream);
        this.writeHeader(dataOut);
        this.writeBuffer(dataOut);
        // The long result of commit is narrowed to int.
        return (int) StreamBuilder.writeTempStream(stream, options, holder.getStorage());
    }


    /**
     * Private static class to store information about the spill record.
     */
    private static class SpillInfo {
        /**
         * offset and length locate the batch bytes in storage. Both are set when the write
         * happens, not when this object is created.
         */
        RandomAccessStorage storage;
        long offset;
        int length;
    }

    /**
     * Interface (implemented by one of the BatchSpillers) to use for spilling a batch buffer.
     *
     * A BatchSpiller must be able to spill a complete batch to disk asynchronously or in the same thread.
     * Once spilled, it must be able to retrieve the spilled batch from disk in the same thread, when requested.
     */
    private static abstract class BatchSpiller {
        /**
         * Instructs the spiller to spill a buffer to disk.
         *
         * The spilling can happen asynchronously or in the same thread.
         *
         * @param spilledBatchBuffer  The buffer to spill.
         */
        public abstract void spill(Batch spilledBatchBuffer);

        /**
         * Read an item buffer from the spilled buffer.
         * @param buffer  If non-null, buffer to use to read the item and this is also what is returned.
         *                If null, a buffer is allocated.
         */
        public abstract IDataBuffer readSpilledItem(Batch spilledBatchBuffer, int itemNum, IDataBuffer buffer)
                throws SavedDataException;

        /**
         * Read a spilled buffer from disk.
         * The buffer might not have been spilled if the spilling was done asynchronously and still in progress.
         */
        public abstract IDataBuffer getSpilledBuffer(Batch tarTarget) throws SavedDataException;

        /**
         * Write the spilled buffer to disk and update the spillInfo.length and spillInfo.offset.
         */
        protected void writeSpilled(Batch spilledBatchBuffer, IDataBuffer buffer, int length) throws IOException {
            synchronized (spilledBatchBuffer) {
                // A batch that was disposed while waiting in the queue is skipped, and nothing is
                // written for it.
                if (spilledBatchBuffer.isDisposed()) return;
                RandomAccessStorage handle = spilledBatchBuffer.spillInfo.storage;
                synchronized (handle.sync()) {
                    // Each spill appends at the current end of the storage, so the offset is the
                    // storage length before this write. The locks are taken batch first, then
                    // storage, while readers take only the storage lock.
                    spilledBatchBuffer.spillInfo.offset = handle.length();
                    spilledBatchBuffer.spillInfo.length = length;
                    handle.seek(spilledBatchBuffer.spillInfo.offset);
                    handle.write(buffer.getByteArray(), 0, spilledBatchBuffer.spillInfo.length);
                }
            }
        }


        /**
         * Get an item from the spilled buffer.
         * @param itemNum  The index of the item in the batch.
         * @param buffer   If non-null, buffer to use to read the item and this is also what is returned.
         *                 If null, a buffer is allocated.
         * @return the item buffer.
         */
        protected IDataBuffer readSpilledRange(Batch spilledBatchBuffer, int itemNum, IDataBuffer buffer)
                throws IOException, SavedDataException {
            IDataBuffer returnBuffer = buffer;

            // Set up the proper range parameters.
            CrystalAssert.ASSERT(spilledBatchBuffer.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.ASSERT(spilledBatchBuffer.buffer == null, "The batch's buffer is null.");

            BatchDescriptor header = spilledBatchBuffer.header;
            int itemLength = header.getItemLength();
            CrystalAssert.ASSERT(itemNum < header.getItemCount(),
                    "The batch header's item count != itemNum argument.");

            // See if we can reuse the input reference for the return value.
            if (returnBuffer == null || returnBuffer.length() < itemLength) {
                returnBuffer = DataBuffer.createBuffer(itemLength);
            }

            // If it spilled we need to read it from storage.
            if (spilledBatchBuffer.spillInfo != null) {
                RandomAccessStorage handle = spilledBatchBuffer.spillInfo.storage;
                // Offsets count from the start of the storage, not of the batch. With offset 1000,
                // length 200 and item length 20, item 9 reads bytes 1180 to 1200, while item 10
                // would end at 1220, past 1200, and is refused below.
                long start = spilledBatchBuffer.spillInfo.offset + itemLength * itemNum;
                long end = start + itemLength;
                long baseOffset = spilledBatchBuffer.spillInfo.offset;
                long endOffset = baseOffset + spilledBatchBuffer.spillInfo.length;

                if (start < baseOffset || start > endOffset || end < baseOffset || end > endOffset) {
                    throw new SavedDataException(
                            "JRC00003487", null, SavedDataResources.getFactory(), "RecordNotWithinSpilledBatch");
                }

                // Keep in sync with writer threads.
                synchronized (handle.sync()) {
                    // Seek and read have to stay under the same lock, because the storage has a
                    // single position that is shared with the writers appending other batches.
                    handle.seek(start);
                    RandomAccessStorages.readFully(handle, returnBuffer.getByteArray(), 0, itemLength);
                }

            } else if (spilledBatchBuffer.buffer != null) {
                System.arraycopy(spilledBatchBuffer.buffer.getByteArray(), itemLength * itemNum,
                        returnBuffer.getByteArray(), 0, itemLength);
            } else {
                throw new SavedDataException(
                        "JRC00002027", "", SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }
            return returnBuffer;
        }


        /**
         * Read a spilled buffer from disk.
         */
        protected IDataBuffer readSpilledBuffer(Batch spilledBatchBuffer) throws IOException, SavedDataException {
            // Set up the proper range parameters.
            CrystalAssert.ASSERT(spilledBatchBuffer.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.ASSERT(spilledBatchBuffer.buffer == null, "The batch's buffer is null.");

            IDataBuffer returnBuffer = null;

            // If it spilled we need to read it from storage.
            if (spilledBatchBuffer.spillInfo != null) {
                BatchDescriptor header = spilledBatchBuffer.header;
                int itemLength = header.getItemLength() * header.getItemCount();
                // The stored length must equal item length times item count. If it does not, the
                // spill does not match the header and is refused.
                if (spilledBatchBuffer.spillInfo.length != itemLength) {
                    throw new SavedDataException("JRC00003488", null, SavedDataResources.getFactory(), "InvalidSpilledBatch");
                }
                returnBuffer = DataBuffer.createBuffer(itemLength);

                RandomAccessStorage handle = spilledBatchBuffer.spillInfo.storage;
                synchronized (handle.sync()) {
                    handle.seek(spilledBatchBuffer.spillInfo.offset);
                    RandomAccessStorages.readFully(handle, returnBuffer.getByteArray());
                }
            } else if (spilledBatchBuffer.buffer != null) {
                returnBuffer = spilledBatchBuffer.buffer;
            } else {
                throw new SavedDataException(
                        "JRC00002028", "", SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }
            return returnBuffer;
        }


        /**
         * This is a special function to write the spilled buffer to a DataOutput.
         * This could avoid having to read a spilled buffer back to memory.
         * The buffer is written without a header.
         * @param outStream The DataOutput to write the buffer into.
         */
        public void writeSpilledTo(Batch spilledBatchBuffer, DataOutput outStream) throws IOException, SavedDataException {
            CrystalAssert.ASSERT(spilledBatchBuffer.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.ASSERT(spilledBatchBuffer.buffer == null, "The batch's buffer is not null.");

            if (spilledBatchBuffer.spillInfo != null) {
                BatchDescriptor header = spilledBatchBuffer.header;
                int bufferLength = header.getItemLength() * header.getItemCount();
                // Exactly the spilled length is copied from storage, so a length that does not
                // match the header is refused rather than written.
                if (spilledBatchBuffer.spillInfo.length != bufferLength) {
                    throw new SavedDataException("JRC00003489", null, SavedDataResources.getFactory(), "InvalidSpilledBatch");
                }
                RandomAccessStorage handle = spilledBatchBuffer.spillInfo.storage;
                synchronized (handle.sync()) {
                    handle.seek(spilledBatchBuffer.spillInfo.offset);
                    DataPump.pump(DataPump.createSource(handle),
                            DataPump.createSink(outStream),
                            spilledBatchBuffer.spillInfo.length);
                }
            } else if (spilledBatchBuffer.buffer != null) {
                outStream.write(spilledBatchBuffer.buffer.getByteArray());
            } else {
                throw new SavedDataException(
                        "JRC00002029", "", SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }
        }
    }

    /**
     * Batch spiller spilling synchronously in the calling thread.
     * This means that the buffer is spilled before spill() returns and the buffer dereferenced.
     */
    private static class SyncSpiller extends BatchSpiller {
        @Override
        public void spill(Batch spilledBatchBuffer) {
            if (spilledBatchBuffer.spillInfo != null) {
                // Batch already spilled: just drop the buffer.
                spilledBatchBuffer.buffer = null;
                return;
            }
            try {
                BatchedRecordStore session = spilledBatchBuffer.getStore();
                spilledBatchBuffer.spillInfo = new SpillInfo();
                // If the storage cannot be created, spillInfo goes back to null and the buffer
                // stays in memory.
                spilledBatchBuffer.spillInfo.storage = session.openStorage(session.getPrimaryLocation());
            } catch (IOException ex) {
                LOG.error("Could not create a temporary file for spilling a batch.");
                spilledBatchBuffer.spillInfo = null;
                return;
            }
            try {
                BatchDescriptor header = spilledBatchBuffer.header;
                int bufferLength = header.getItemLength() * header.getItemCount();
                this.writeSpilled(spilledBatchBuffer, spilledBatchBuffer.buffer, bufferLength);
                spilledBatchBuffer.buffer = null;
            } catch (IOException ex) {
                LOG.error("Could not write to the temporary file for spilling a batch.");
                // After a failed write, spillInfo is cleared and the buffer is kept, so reads use
                // memory again.
                spilledBatchBuffer.spillInfo = null;
            }
        }


        @Override
        public IDataBuffer readSpilledItem(Batch spilledBatchBuffer, int itemNum, IDataBuffer buffer)
                throws SavedDataException {
            try {
                return this.readSpilledRange(spilledBatchBuffer, itemNum, buffer);
            } catch (IOException exception) {
                LOG.error("Failed to get spilled item from batch.");
                throw new SavedDataException(
                        "JRC00002030", "", SavedDataResources.getFactory(), "InvalidSpilledBatch", exception);
            }
        }


        @Override
        public IDataBuffer getSpilledBuffer(Batch spilledBatchBuffer) throws SavedDataException {
            try {
                return this.readSpilledBuffer(spilledBatchBuffer);
            } catch (IOException exception) {
                LOG.error("Failed to get spilled batch.");
                throw new SavedDataException(
                        "JRC00002031", "", SavedDataResources.getFactory(), "InvalidSpilledBatch", exception);
            }
        }

    }

    private static class BackgroundSpiller extends BatchSpiller implements Runnable {
        private final static int queueSize = 10;
        private final BlockingQueue<Batch> queue = new LinkedBlockingQueue<Batch>(queueSize);

        /**
         * Request a buffer to be spilled by background thread.
         */
        @Override
        public void spill(Batch spilledBatchBuffer) {
            if (spilledBatchBuffer.spillInfo != null)
                return;
            try {
                BatchedRecordStore session = spilledBatchBuffer.getStore();

                // spillInfo is set before the batch is queued. From here on, getItemBuffer routes
                // reads to the spiller, which serves them from the buffer that is still present
                // until the background write has finished.
                spilledBatchBuffer.spillInfo = new SpillInfo();
                RandomAccessStorage handle = session.openStorage(session.getPrimaryLocation());
                spilledBatchBuffer.spillInfo.storage = handle;

            } catch (IOException ex) {
                LOG.error("Could not create a temporary file for spilling a batch.");
                spilledBatchBuffer.spillInfo = null;
                return;
            }

            try {
                // put blocks the caller while ten batches are already waiting for this spiller's
                // thread. If the wait is interrupted, the batch is never queued: spillInfo stays
                // set and the buffer stays in memory, so reads keep taking the in-memory path.
                queue.put(spilledBatchBuffer);
            } catch (InterruptedException ex) {
                LOG.warn("Background thread for spilling was interrupted.");
            }
        }


        @Override
        public IDataBuffer readSpilledItem(final Batch spilledBatchBuffer, final int itemNum, final IDataBuffer inBuffer)
                throws SavedDataException {
            IDataBuffer returnBuffer = inBuffer;

            // The field is read once because the background thread may null it after writing. The
            // local copy keeps the null check and the copy on the same buffer.
            IDataBuffer altBuffer = spilledBatchBuffer.buffer;
            if (altBuffer != null) {
                BatchDescriptor header = spilledBatchBuffer.header;
                int itemLength = header.getItemLength();
                CrystalAssert.ASSERT(itemNum < header.getItemCount(),
                        "The batch header's item count != itemNum argument.");

                try {
                    if (returnBuffer == null || returnBuffer.length() < itemLength) {
                        returnBuffer = DataBuffer.createBuffer(itemLength);
                    }
                } catch (IOException ex) {
                    throw new SavedDataException(
                            "JRC00003490", null, SavedDataResources.getFactory(), "FailedToReadSpilledValue", ex);
                }

                System.arraycopy(altBuffer.getByteArray(), itemLength * itemNum,
                        returnBuffer.getByteArray(), 0, itemLength);
            } else {
                try {
                    returnBuffer = this.readSpilledRange(spilledBatchBuffer, itemNum, returnBuffer);
                } catch (IOException exception) {
                    LOG.error("Failed to get spilled item from batch.");
                    throw new SavedDataException(
                            "JRC00002032", "", SavedDataResources.getFactory(), "InvalidSpilledBatch", exception);
                }
            }
            return returnBuffer;
        }


        @Override
        public IDataBuffer getSpilledBuffer(final Batch spilledBatchBuffer) throws SavedDataException {
            // The field is read once for the same reason as in readSpilledItem: the background
            // thread may clear it at any moment.
            IDataBuffer altBuffer = spilledBatchBuffer.buffer;
            if (altBuffer != null) {
                return altBuffer;
            } else {
                try {
                    return this.readSpilledBuffer(spilledBatchBuffer);
                } catch (IOException exception) {
                    LOG.error("Failed to get spilled batch.");
                    throw new SavedDataException("JRC00002033",
                            "", SavedDataResources.getFactory(), "InvalidSpilledBatch", exception);
                }
            }
        }


        private Batch takeNext() {
            // Interrupts are logged and ignored, so a spill thread never leaves this loop.
            while (true) try {
                return queue.take();
            } catch (InterruptedException ex) {
                LOG.warn("Background thread for spilling was interrupted.");
            }
        }

        private void spillNext() {
            Batch spilledBatchBuffer = this.takeNext();
            try {
                BatchDescriptor header = spilledBatchBuffer.header;
                int bufferLength = header.getItemLength() * header.getItemCount();
                this.writeSpilled(spilledBatchBuffer, spilledBatchBuffer.buffer, bufferLength);
                // The buffer is dropped only after its bytes are in storage. Until then, readers
                // keep using it.
                spilledBatchBuffer.buffer = null;
            } catch (Throwable ex) {
                assert false : ex;
                LOG.error("Could not write to the temporary file for spilling a batch.");
                spilledBatchBuffer.spillInfo = null;
            }
        }

        /**
         * This loop runs for the life of the process. The thread is a daemon, so it does not keep
         * the JVM alive.
         */
        public void run() {
            while (true) this.spillNext();
        }
    }

    /**
     * A pool of background batch spillers, handed out round robin.
     */
    private static class SpillerPool {

        private static final int MAX_SPILLERS = 3;

        static final boolean flag = true;

        private static final List<BatchSpiller> spillers = new ArrayList<BatchSpiller>(MAX_SPILLERS);

        private static int nextIndex = 0;

        /**
         * Get the next batch spiller in line.
         */
        public static synchronized BatchSpiller nextSpiller() {
            BatchSpiller spiller = null;
            // Threads are created lazily. The first three calls each start one, and later calls
            // reuse them in the order 0, 1, 2, 0, and so on.
            while (spillers.size() <= nextIndex) {

                BackgroundSpiller batchSpiller = new BackgroundSpiller();
                Thread spillerThread = new Thread(batchSpiller);
                spillerThread.setDaemon(true);
                spillerThread.setName("Background Batch Spiller " + spillers.size());
                spillerThread.start();
                spillers.add(batchSpiller);
            }
            spiller = spillers.get(nextIndex);

            if (nextIndex < MAX_SPILLERS - 1)
                nextIndex++;
            else nextIndex = 0;

            return spiller;
        }
    }

    synchronized void dispose() {
        // Writes still queued for this batch check this flag and skip the batch.
        this.disposed = true;
        this.buffer = null;
        this.spillInfo = null;
        if (onDemandInfo != null) {
            onDemandInfo.release();
            // Clearing the field after the release keeps a second dispose, or a later materialize,
            // from releasing it again.
            onDemandInfo = null;
        }
    }

    boolean isDisposed() {
        return this.disposed;
    }

    /**
     * Get a byte array that defines an initialization vector for the rijndael encryption engine.
     * It is passed with getKey() in the stream options.
     *
     * @return A 16 byte array laid out as follows:<pre>
     * byte offset     int (big-endian)
     *      0           batch size of the store
     *      4           number of items in this batch
     *      8           item byte size
     *     12           index of this batch in its store
     * </pre>
     *
     */
    byte[] getIv() {
        CrystalAssert.ASSERT(true,
                "The Rijndael encryption block size != 16.");

        int batchCount = this.store.getBatchSize();
        int itemCount = this.header.getItemCount();
        int itemSize = this.store.getItemSize();
        int recordNum = this.batchIndex;
        // For example, batch size 100, 37 items, 24-byte items and index 5 give the ints 100, 37,
        // 24 and 5, in that order. Batches with equal sizes and counts differ only by index.
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putInt(batchCount);
        buffer.putInt(itemCount);
        buffer.putInt(itemSize);
        buffer.putInt(recordNum);
        return buffer.array();
    }


    /**
     * Returns the key material for the data cipher.
     *
     * @return The key.
     */
    byte[] getKey() {
        return this.store.getKey();
    }

    /**
     * Hand the in-memory buffer to the spiller unless the batch is already spilled.
     */
    void spill() {
        // A null buffer or a batch already marked as spilled is left alone, so a batch is not
        // handed to the spiller twice.
        if (this.buffer != null) {
            if (this.spillInfo == null) {
                this.spiller.spill(this);
            }
        }
    }


    /**
     * Get the spilled buffer from its spiller.
     */
    private IDataBuffer getSpilledBuffer() throws SavedDataException {
        return this.spiller.getSpilledBuffer(this);
    }

    abstract void setItemValue(int recordNum, FieldOffsetItem offsetItem, CrystalValue value) throws SavedDataException;

    void materialize() throws SavedDataException {
        assert onDemandInfo != null;
        // When assertions are off, a call after materialization returns here.
        if (onDemandInfo == null) {
            return;
        }
        try {
            IRARowSet rowSet = onDemandInfo.get().getRowSet();

            int itemCount = this.getItemCount();
            // This is the header's first record number, the row at which this batch starts.
            int startRowNumber = this.getFirstRecordNumber();
            // The cursor is positioned and read under the row set's lock, so it cannot move
            // between moveTo and the reads.
            synchronized (rowSet) {
                rowSet.moveToRow(startRowNumber);
                for (int recordNum = 0; recordNum < itemCount; ++recordNum) {
                    IRow row = rowSet.getCurrentRow();
                    for (FieldOffsetItem offsetItem : onDemandInfo.get().getFieldOffsets()) {
                        Field field = offsetItem.getField();
                        CrystalValue value = row.getValue(field);
                        setItemValue(recordNum, offsetItem, value);
                        if (field == SpecialDatabaseField.PHYSICAL_RECORD_NUMBER) {
                            assert (value instanceof NumberValue);
                            int rowNumber = ((NumberValue) value).getInt();
                            // Record numbers count as sequential only if row k holds start + k;
                            // with start 200, the fourth row must carry 203. A single miss clears
                            // the store flag, and nothing here sets it back.
                            if (store.hasSequentialRecordNumbers() && rowNumber != startRowNumber + recordNum) {
                                store.setSequentialRecordNumbers(false);
                            }
                        }
                    }
                    rowSet.hasPrevious();
                }
            }
            // Release the on demand info and hand the buffer to the spiller.
            onDemandInfo.release();
            onDemandInfo = null;
            spill();
        } catch (CrystalException e) {
            throw new SavedDataException("JRC00003491", null, e);
        }
    }
}
