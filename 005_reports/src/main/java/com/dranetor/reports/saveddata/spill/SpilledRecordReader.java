package com.dranetor.reports.saveddata.spill;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockStreams;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.common.encoding.StringCodec;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.model.FieldRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Represents a single batch in the store. When the buffer is null the
 * data is spilled to disk. Use getBuffer() and getItemBuffer2() to ensure
 * that the batch is reloaded from disk properly.
 */
public abstract class SpilledRecordReader
{
    /**
     * Shared by every batch and spiller, including the background spill threads.
     */
    private static final Logger LOG
        = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    /**
     * Round-robin pool of at most poolSize spillers shared by all batches. Spillers are created
     * lazily on first use and never removed.
     */
    private static class SpillerPool
    {
        static final boolean enabled = true;
        private static final int poolSize = 3;
        private static final List spillers = new ArrayList(poolSize);
        private static int nextIndex = 0;

        /**
         * Synchronized because the list and nextIndex are static and shared by every caller. With
         * poolSize 3, successive calls return spillers 0, 1, 2, 0, 1, and so on.
         */
        public static synchronized Spiller nextSpiller() {
            Spiller nextSpiller = null;

            // If we haven't created all of the background threads, create a new one.
            while (spillers.size() <= nextIndex) {
                // enabled is a constant true, so every spiller created here is a ThreadSpiller
                // backed by its own thread.
                final Spiller spiller
                    = enabled ? (Spiller) new ThreadSpiller() : (Spiller) new InlineSpiller();

                if (enabled) {
                    Thread spillThread = new Thread((Runnable) spiller);
                    // The thread must be a daemon because run() loops forever and would otherwise
                    // keep the JVM from exiting.
                    spillThread.setDaemon(true);
                    spillThread.setName(
                        "Background Batch Spiller " + spillers.size());
                    spillThread.start();
                }

                // The list grows only while nextIndex points past its end, so it never holds more
                // than poolSize spillers.
                spillers.add(spiller);
            }

            // Grab the current spiller from the list.
            nextSpiller = (Spiller) spillers.get(nextIndex);

            // Increment the spiller index.
            if (nextIndex < poolSize - 1)
                ++nextIndex;
            else
                nextIndex = 0;

            return nextSpiller;
        }
    }


    /**
     * Where a spilled batch lives: the stream it was written to and the byte position of its first
     * item in that stream.
     */
    private static class SpillInfo
    {
        BlockWriter stream;
        long offset;
    }


    /**
     * Base for the inline and threaded strategies. It holds the shared write and read helpers,
     * which lock on the stream.
     */
    private static abstract class Spiller
    {
        /**
         * Spills the batch, either right away or in a background thread.
         */
        public abstract void spill(SpilledRecordReader batch);


        /**
         * Gets the specified item's data buffer. If the batch has been spilled, the buffer
         * may be read from the disk. This may return a buffer larger than the item size.
         * This buffer could be truncated for the requested item.
         * @return The item's data buffer.
         */
        public abstract byte[] getItem(SpilledRecordReader batch, int itemNum, byte[] buffer)
            throws SavedDataException;

        /**
         * Gets the batches full buffer. If the batch has been spilled, this
         * buffer will be read from the disk again.
         */
        public abstract byte[] getBatch(SpilledRecordReader batch)
            throws SavedDataException;

        /**
         * "Spills" a buffer to the specified batch.
         */
        protected void writeSpilled(SpilledRecordReader batch, byte[] buf, int length)
            throws IOException
        {
            BlockWriter stream = batch.spillInfo.stream;

            // Length lookup, seek and write happen under one lock, so batches writing to the same
            // stream each get their own offset past the existing data.
            synchronized (stream)
            {
                // Get the position to write at. (get the length of the temp file.)
                batch.spillInfo.offset = stream.length();

                // Seek to the end of the stream.
                stream.seek(batch.spillInfo.offset);

                // Write the data to the stream.
                stream.write(buf, 0, length);
            }
        }

        /**
         * Gets the item's data buffer from the spilled stream. If the batch has
         * no spill info then it returns the data buffer from in memory.
         */
        protected byte[] readItem(SpilledRecordReader batch, int itemNum, byte[] buffer)
            throws IOException, SavedDataException
        {
            // Only reached once the in-memory buffer has been released, so the data must come from
            // the stream.
            CrystalAssert.assertTrue(batch.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.assertTrue(batch.buffer == null, "The batch's buffer is null.");

            BatchHeader header = batch.header;

            final int itemSize = header.getItemSize();
            // Byte position of the item inside the spilled batch. For example, itemSize 24 and
            // itemNum 3 give 72.
            final int itemPos = itemSize * itemNum;

            CrystalAssert.assertTrue(
                itemNum < header.getItemCountValue(),
                "The batch header's item count != itemNum argument.");

            // The caller's array is reused when it is large enough, so the result may be longer
            // than itemSize. Only its first itemSize bytes belong to the item.
            if (buffer == null || buffer.length < itemSize)
                buffer = new byte[itemSize];

            // If the spill info is set, read the item from the spill stream.
            if (batch.spillInfo != null) {
                BlockWriter inputStream = batch.spillInfo.stream;

                // Seek and read share the stream lock so another batch's write cannot move the
                // position between them.
                synchronized (inputStream)
                {
                    // Seek to the record offset.
                    inputStream.seek(batch.spillInfo.offset + itemPos);

                    // Read the record from the stream.
                    inputStream.read(buffer, 0, itemSize);
                }
            } else {
                // Just read from memory again.
                if (batch.buffer != null)
                    System.arraycopy(batch.buffer, itemPos, buffer, 0, itemSize);
                else
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");

            }

            return buffer;
        }

        /**
         * Gets the batch's data buffer from the spilled stream. If the batch has
         * no spill info then it returns the data buffer from in memory.
         */
        protected byte[] readSpilledBatch(SpilledRecordReader batch)
            throws IOException, SavedDataException
        {
            CrystalAssert.assertTrue(batch.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.assertTrue(batch.buffer == null, "The batch's buffer is null.");

            byte[] buffer = null;

            // If the spill info is set, read the batch from the spill stream.
            if (batch.spillInfo != null) {
                BatchHeader header = batch.header;

                // Same length writeSpilled wrote: itemSize * itemCount.
                buffer = new byte[header.getItemSize() * header.getItemCountValue()];

                BlockWriter inputStream = batch.spillInfo.stream;

                synchronized (inputStream)
                {
                    // Seek to the record offset.
                    inputStream.seek(batch.spillInfo.offset);

                    // Read the record from the stream.
                    inputStream.readFully(buffer);
                }
            } else {
                // Just read from memory again.
                if (batch.buffer != null)
                    buffer = batch.buffer;
                else
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }

            return buffer;
        }
    }


    /**
     * Spills on the calling thread. The write finishes before spill() returns.
     */
    private static class InlineSpiller extends Spiller
    {
        private InlineSpiller() {
            super();
        }

        public void spill(SpilledRecordReader batch) {
            // If the batch has already been spilled then just return.
            if (batch.spillInfo != null) {
                // Already spilled, so the bytes are on the stream and only the memory copy needs
                // dropping.
                batch.buffer = null;
                return;
            }

            // Create the spill info.
            try
            {
                BatchStore context = batch.getContext();

                // spillInfo is set before the write, so from here on getItemBuffer2 routes reads
                // through the spiller.
                batch.spillInfo = new SpillInfo();
                batch.spillInfo.stream = context.readChunk(context.getType());
            } catch (IOException ioError) {
                LOG.error("Could not create a temporary file for spilling a batch.");
                batch.spillInfo = null;
                return;
            }

            // Do the spill now.
            try
            {
                BatchHeader header = batch.header;
                // Despite the name, this is the number of bytes to write. For example, 100 items
                // of 16 bytes give 1600.
                final int offset = header.getItemSize() * header.getItemCountValue();
                writeSpilled(batch, batch.buffer, offset);

                // Release the buffer memory.
                batch.buffer = null;
            } catch (IOException ioError) {
                LOG.error("Could not write to the temporary file for spilling a batch.");
                // On a failed write spillInfo is cleared and the buffer kept, so the batch stays
                // readable from memory.
                batch.spillInfo = null;
            }

        }

        public byte[] getItem(SpilledRecordReader batch, int itemNum, byte[] buffer)
            throws SavedDataException {
            try
            {
                buffer = readItem(batch, itemNum, buffer);
            } catch (IOException readError) {
                LOG.error("Failed to get spilled item from batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", readError);
            }

            return buffer;
        }

        public byte[] getBatch(SpilledRecordReader batch)
            throws SavedDataException {
            byte[] buffer = null;

            try
            {
                buffer = readSpilledBatch(batch);
            } catch (IOException readError) {
                LOG.error("Failed to get spilled batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", readError);
            }

            return buffer;
        }
    }


    /**
     * Spills on a background thread fed by a queue holding at most QUEUE_CAPACITY batches. spill()
     * blocks the caller while ten batches are already waiting.
     */
    private static class ThreadSpiller extends Spiller implements Runnable
    {
        final static int QUEUE_CAPACITY = 10;
        final BoundedLinkedQueue queue = new BoundedLinkedQueue(QUEUE_CAPACITY);

        private ThreadSpiller() {
            super();
        }

        /**
         * Queue's this in the back-ground thread to be spilled.
         */
        public void spill(final SpilledRecordReader batch) {
            // If the batch has already been spilled then just return.
            if (batch.spillInfo != null)
                return;

            // Create the spill info.
            try
            {
                BatchStore context = batch.getContext();
                // spillInfo is set on the caller's thread before queuing. Reads then go through
                // getItem and getBatch, which serve the memory buffer until the background write
                // releases it.
                batch.spillInfo = new SpillInfo();
                batch.spillInfo.stream = context.readChunk(context.getType());
            } catch (IOException ioError) {
                LOG.error("Could not create a temporary file for spilling a batch.");
                batch.spillInfo = null;
                return;
            }

            // Add the batch to the queue.
            try
            {
                // If the wait is interrupted the batch is not queued but keeps spillInfo.
                // markForSpill will not offer it again, so it stays in memory.
                queue.put(batch);
            } catch (InterruptedException intError) {
                LOG.warn("Background thread for spilling was interrupted.");
            }
        }

        public byte[] getItem(SpilledRecordReader batch, int itemNum, byte[] buffer)
            throws SavedDataException {
            // The buffer is still present while the batch waits in the queue, so the item is
            // copied from memory.
            final byte[] buf = batch.buffer;
            if (buf != null)
            {

                BatchHeader header = batch.header;
                final int itemSize = header.getItemSize();
                final int offset = itemSize * itemNum;

                CrystalAssert.assertTrue(
                    itemNum < header.getItemCountValue(),
                    "The batch header's item count != itemNum argument.");

                if (buffer == null || buffer.length < itemSize)
                    buffer = new byte[itemSize];

                System.arraycopy(buf, offset, buffer, 0, itemSize);
            } else {
                try
                {
                    // A null buffer means spillNext finished the write, so the item is read back
                    // from the stream.
                    buffer = readItem(batch, itemNum, buffer);
                } catch (IOException readError) {
                    LOG.error("Failed to get spilled item from batch.");
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", readError);
                }
            }

            return buffer;
        }

        public byte[] getBatch(SpilledRecordReader batch)
            throws SavedDataException {
            byte[] buffer = batch.buffer;

            if (buffer == null)
            {
                try
                {
                    buffer = readSpilledBatch(batch);
                } catch (IOException readError) {
                    LOG.error("Failed to get spilled batch.");
                    throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", readError);
                }
            }

            return buffer;
        }

        /**
         * A blocking method to get the next batch from the queue.
         */
        private SpilledRecordReader takeBatch() {
            boolean done = false;
            SpilledRecordReader batch = null;

            // Loop until the batch has been successfully grabbed from the
            // queue.
            while (!done)
            {
                try
                {
                    // Grab the next batch from the queue.
                    batch = (SpilledRecordReader) queue.take();
                    done = true;
                } catch (InterruptedException intError) {
                    LOG.warn("Background thread for spilling was interrupted.");
                }
            }

            return batch;
        }

        /**
         * Gets the next batch from the queue and processes it.
         */
        private void spillNext() {
            SpilledRecordReader batch = takeBatch();

            // Do the spill now.
            try
            {
                BatchHeader header = batch.header;
                final int offset = header.getItemSize() * header.getItemCountValue();
                // The write completes before the buffer is dropped, so readers always find either
                // the memory copy or the finished spill.
                writeSpilled(batch, batch.buffer, offset);

                // Release the buffer memory.
                batch.buffer = null;
            } catch (IOException ioError) {
                LOG.error("Could not write to the temporary file for spilling a batch.");
                // Clearing spillInfo sends reads back to the memory buffer. It also lets a later
                // markForSpill queue the batch again.
                batch.spillInfo = null;
            }
        }


        /**
         * Never returns. The daemon thread ends only with the JVM.
         */
        public void run() {
            while (true)
            {
                spillNext();
            }
        }
    }


    SpilledRecordReader(
        BatchStore context,
        int batchIndex,
        boolean sorted,
        String tempName,
        DirectoryEntry storage,
        BatchHeader header)
    {
        this.context = context;
        this.batchIndex = batchIndex;
        this.sorted = sorted;
        this.tempName = tempName;
        this.storage = storage;
        this.header = header;

        // Each batch keeps the spiller it draws from the round-robin pool for its whole lifetime.
        spiller = SpillerPool.nextSpiller();
    }


    abstract SpilledStoreBase createRecord(int itemNum)
        throws SavedDataException;

    BatchStore getContext() {
        return context;
    }

    BatchHeader getHeader() {
        return header;
    }

    DirectoryEntry getStorage() {
        return storage;
    }

    int getBatchIndex() {
        return batchIndex;
    }

    int getItemCount() {
        return header.getItemCountValue();
    }

    int getSlotCount() {
        return header.getBatchIndexValue();
    }

    /**
     * Gets all of the data that is under the specified itemNum. If the batch is
     * spilled this may load the batch from disk into memory before the value is
     * returned. When the batch is spilled the buffer should not be stored,
     * calling this each time will return the correct slice of data from the
     * batch.
     */
    byte[] getItemBuffer2(int itemNum, byte[] buffer)
        throws SavedDataException
    {
        BatchHeader header = this.header;

        final int itemSize = header.getItemSize();

        // Return the element that was requested by index.
        if (spillInfo != null) {
            // If the batch is spilled, then the background thread will return either
            // the buffer directly from memory, or it will be read from the disk again.
            buffer = spiller.getItem(this, itemNum, buffer);
        } else {
            // Unspilled path. getBuffer may first reload the batch from storage, which also hands
            // it back to the spiller.
            if (buffer == null || buffer.length < itemSize)
                buffer = new byte[itemSize];

            // If the currentBatch is null, then load the batch from storage.
            System.arraycopy(getBuffer(), itemSize * itemNum, buffer, 0, itemSize);
        }

        return buffer;
    }

    /**
     * Gets the whole buffer for a batch. When the batch is spilled this should
     * be treated as read only.
     */
    byte[] getBuffer()
        throws SavedDataException
    {
        try
        {
            // A memory buffer that is present is returned directly without touching storage.
            byte[] buff = buffer;

            if (spillInfo != null) {
                // If the batch is spilled, then the background thread will return either
                // the buffer directly from memory, or it will be read from the disk again.
                CrystalAssert.assertTrue(
                    false,
                    "The batch was spilled to disk. All access to batch items should be through getItemBuffer().");
                buff = readSpilledBuffer();
            } else if (buff != null) {
                return buff;
            } else if (tempName != null) {
                // Load the batch from storage again.
                loadFromStorage();

                // Mark the batch's memory as well...
                buff = buffer;
                // A reloaded batch is marked for spilling again, so the returned array may later
                // be released. Callers should not keep it.
                markForSpill();
            } else {
                // If the name is null then this batch was not saved to disk.
                // Allocate it for the lifetime of this batch.

                // Make sure the index is one.
                CrystalAssert.assertTrue(
                    getHeader().getItemCountValue() == 1,
                    "The batch header item count is != 1.");

                // A batch with no stored name gets a full-size buffer of pendingSize *
                // recordsPerBatch bytes. For example, 32 * 1000 gives 32000.
                buffer = new byte[context.getPendingSize() * context.getRecordsPerBatch()];
                buff = buffer;
            }

            return buff;
        } catch (IOException ioe) {
            LOG.error("Failed to load batch from storage.");
            // I/O failures while loading surface as FailedToLoadBatch.
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadBatch", ioe);
        }
    }

    /**
     * Gets the record for the specified item. When a record is passed in it
     * is reused, otherwise a new record is created.
     */
    SpilledStoreBase getRecord(int itemNum, SpilledStoreBase record)
        throws SavedDataException
    {
        // With no record to reuse, a new one is built. Otherwise the given record is refilled for
        // itemNum.
        if (record == null)
            return createRecord(itemNum);

        return updateRecord(itemNum, record);
    }

    /**
     * Recycle the passed in SpilledStoreBase object with respect to the current
     * batch and itemNum.
     */
    abstract SpilledStoreBase updateRecord(int itemNum, SpilledStoreBase record)
        throws SavedDataException;

    void removeItem(int itemNum)
        throws SavedDataException
    {
        byte[] buf = getBuffer();
        final int itemCount = getItemCount();
        final int itemSize = context.getPendingSize();
        byte[] temp = new byte[itemSize];

        // Move the last item to hold on to for later.
        System.arraycopy(buf, (itemCount - 1) * itemSize, temp, 0, itemSize);

        // Shift the items from itemNum on up by one position.
        System.arraycopy(buf, itemNum * itemSize, buf, (itemNum + 1) * itemSize, (itemCount - itemNum - 1) * itemSize);

        // Copy the last item now to the itemNum position.
        System.arraycopy(temp, 0, buf, itemNum * itemSize, itemSize);
    }

    /**
     * Must run first on a freshly opened stream. The record type code is read only to advance past
     * it, and the sizes are checked, not stored.
     */
    void readHeader(BlockReader diskStream)
        throws IOException
    {
        // Read the record type.
        RecordType.fromCode(diskStream.readShort());

        // Get the item count, item size, and batch size.
        int itemCount = diskStream.readInt();
        int itemSize = diskStream.readInt();
        int batchSize = diskStream.readInt();

        CrystalAssert.assertTrue(
            itemCount == header.getItemCountValue(),
            "The batch item count from the dataStream != the batch header's item count.");

        CrystalAssert.assertTrue(
            itemSize == context.getPendingSize(),
            "The batch item size from the dataStream != the batch header's item size.");

        CrystalAssert.assertTrue(
            batchSize == context.getRecordsPerBatch(),
            "The batch size from the dataStream != the batch header's batch size.");
    }

    void readIndex(BlockReader diskStream)
        throws IOException
    {
        // Get the indexes.
        int itemCount = diskStream.readInt();

        // A count of zero means no saved index. The area still holds one 2-byte entry per item and
        // must be skipped so readBuffer starts at the data; 50 items give 100 bytes.
        if (itemCount > 0)
        {
            CrystalAssert.assertTrue(
                itemCount == header.getItemCountValue(),
                "The index size from the dataStream != the batch header's item count.");

            indexes = new int[itemCount];
            for (int i = 0; i < indexes.length; i++)
            {
                indexes[i] = diskStream.readShort();
            }
        } else {
            // No saved index; skip over the index area.
            diskStream.skip(header.getItemCountValue() * 2);
        }
    }

    void readBuffer(BlockReader diskStream)
        throws IOException
    {
        BatchHeader header = this.header;

        buffer = new byte[header.getItemSize() * header.getItemCountValue()];
        diskStream.readBytes(buffer);
    }

    /**
     * Loads the batch from the specified storage and tempName field. This
     * always loads the buffer into memory.
     */
    void loadFromStorage()
        throws IOException
    {
        // Set up the reader options with the cipher key and header.
        BlockStreams.ReaderOptions encodeOptions= new BlockStreams.ReaderOptions();
        // The cipher header is rebuilt from the batch's sizes and index. Those values must match
        // the ones in effect when the batch was written.
        encodeOptions.encoded = true;
        encodeOptions.cipher.enabled = true;
        encodeOptions.cipher.key = getKey();
        encodeOptions.cipher.header = (byte[])getCipherHeader(); 
        BlockReader diskStream = BlockStreams.openReader(
            storage,
            tempName, 
            header.getBatchSize(),
            encodeOptions);

        try
        {
            // Read the header.
            readHeader(diskStream);

            // Read the index.
            readIndex(diskStream);

            // Read the buffer.
            readBuffer(diskStream);
        } finally {
            // Close the reader.
            diskStream.close();
        }
    }

    byte[] getKey() {
        return context.getCipherKey();
    }

    byte[] getCipherHeader() {
        CrystalAssert.assertTrue(true, "The Rijndael encryption block size != 16.");
        // Sixteen bytes made of four little-endian ints: recordsPerBatch, item count, pendingSize
        // and batchIndex. For example, batchIndex 258 puts 02 01 00 00 in bytes 12 to 15.
        byte[] header = new byte[16];

        final int batchSize = context.getRecordsPerBatch();
        final int itemCount = this.header.getItemCountValue();
        final int itemSize = context.getPendingSize();

        // Write the int's out byte by byte.
        header[0] = (byte) (batchSize & 0xFF);
        header[1] = (byte) ((batchSize >> 8) & 0xFF);
        header[2] = (byte) ((batchSize >> 16) & 0xFF);
        header[3] = (byte) ((batchSize >> 24) & 0xFF);

        header[4] = (byte) (itemCount & 0xFF);
        header[5] = (byte) ((itemCount >> 8) & 0xFF);
        header[6] = (byte) ((itemCount >> 16) & 0xFF);
        header[7] = (byte) ((itemCount >> 24) & 0xFF);

        header[8] = (byte) (itemSize & 0xFF);
        header[9] = (byte) ((itemSize >> 8) & 0xFF);
        header[10] = (byte) ((itemSize >> 16) & 0xFF);
        header[11] = (byte) ((itemSize >> 24) & 0xFF);

        header[12] = (byte) (batchIndex & 0xFF);
        header[13] = (byte) ((batchIndex >> 8) & 0xFF);
        header[14] = (byte) ((batchIndex >> 16) & 0xFF);
        header[15] = (byte) ((batchIndex >> 24) & 0xFF);

        return header;
    }


    /**
     * Marks the current batch for spilling to disk. Some time in the future the
     * batch will be spilled and the memory will be released. If the batch is
     * later accessed in the foreground thread, then it may be loaded from disk
     * if it is not already in memory.
     */
    void markForSpill()
    {
        // Only a batch that is in memory and not yet spilled is handed to the spiller.
        if (buffer != null)
        {
            if (spillInfo == null)
            {
                // A batch with spillInfo already set is skipped here, even if its buffer is still
                // in memory.
                spiller.spill(this);
            }
        }
    }

    /**
     * Get the spilled buffer from the disk.
     */
    private byte[] readSpilledBuffer()
        throws SavedDataException
    {
        // Served by the spiller, which returns the memory buffer if it is still present or reads
        // the batch from the stream.
        return spiller.getBatch(this);
    }

    abstract void writeItem(int index, FieldRecord field, Value value)
        throws SavedDataException;

    StringCodec getFormat() {
        return context.getCodec();
    }


    private BatchHeader header;
    /**
     * Null either before the batch is loaded or after a spill released it. spillInfo tells the two
     * apart.
     */
    private byte[] buffer;
    private int[] indexes;
    private boolean sorted;
    private BatchStore context;
    private int batchIndex;
    /**
     * Null means the batch has no stored copy, and getBuffer allocates its memory instead of
     * loading it.
     */
    private String tempName = "";
    private DirectoryEntry storage = null;
    private Spiller spiller = null;
    /**
     * Package-visible so the spillers can set and clear it. Non-null means reads go through the
     * spiller.
     */
    SpillInfo spillInfo = null;
}
