/*
 * Keeps a batch of fixed-size item records in one byte array, with each item found at itemNum
 * times the item length. The array is filled lazily, either by reading the batch's named,
 * encrypted stream from a storage directory or by allocating a blank full-capacity array. A batch
 * read from storage is handed to a spiller, which copies its bytes to a spill stream and can drop
 * the in-memory copy; later reads then go through the spiller. Serialization writes a header, an
 * index section and the raw items, in that order, and reading expects the same order. The buffer
 * and spillInfo fields are shared between the caller's thread and a spiller's daemon thread, so
 * readers copy the field into a local before using it.
 */
package com.dranetor.reports.saveddata.batch;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.stream.CompoundWriter;
import com.dranetor.reports.common.stream.ItemFormat;
import com.dranetor.reports.common.stream.RecordInputStream;
import com.dranetor.reports.common.stream.RecordOutputStream;
import com.dranetor.reports.common.buffer.SeekableStream;
import com.dranetor.reports.common.stream.StreamFactory;
import com.dranetor.reports.common.stream.StreamTarget;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class Batch {
    /**
     * Set only by discard() under the batch lock; writeSpilled checks it under the same lock, so a
     * discarded batch is not appended to its spill stream.
     */
    private boolean discarded;
    /**
     * Non-null from the moment spilling starts, before any bytes are written, so item reads are
     * routed through the spiller while a background write is still pending; reset to null when
     * creating or writing the spill stream fails.
     */
    SpillInfo spillInfo;
    private static final Logger log = Logger.getLogger("com.dranetor.reports.saveddata.saveddata90");

    private BatchLayout layout;

    private int batchId;

    private String streamName = "";

    private DirectoryEntry storage = null;
    private RecordHeader header;

    /**
     * Items stored back to back; null before loading, after a completed spill, or after discard.
     */
    private byte[] buffer;

    /**
     * One unsigned short per item when the stream carried an index; stays null when the stored
     * count was zero.
     */
    private int[] index;

    private boolean live;
    /**
     * Fixed at construction by the round-robin pool, so every spill of this batch goes through the
     * same spiller.
     */
    private Spiller spiller = null;

    abstract BatchItem readItem(int itemNum) throws SavedDataException;

    BatchLayout getLayout() {
        return this.layout;
    }

    RecordHeader getHeader() {
        return this.header;
    }

    DirectoryEntry getStorage() {
        return this.storage;
    }

    void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    void setStorage(DirectoryEntry storage) {
        this.storage = storage;
    }

    int getBatchId() {
        return this.batchId;
    }

    int getItemCount() {
        return this.header.getRowCount();
    }

    int getItemSize() {
        return this.header.getStartOffset();
    }

    /**
     * The item length comes from the header's data length; for example, with a length of 24, item
     * 3 is bytes 72 to 95 of the buffer. A caller buffer at least that long is reused, and only
     * its first itemSize bytes are overwritten.
     */
    byte[] getItemBytes(int itemNum, byte[] itemBuffer) throws SavedDataException {
        int itemSize = this.header.getDataLength();
        // Once spilling has started, the spiller decides whether the bytes come from memory or
        // from the spill stream.
        if (this.spillInfo != null) {
            return this.spiller.readSpilledItemBytes(this, itemNum, itemBuffer);
        }
        if (itemBuffer == null || itemBuffer.length < itemSize) {
            itemBuffer = new byte[itemSize];
        }
        byte[] batchBuffer = loadBuffer();
        System.arraycopy(batchBuffer, itemNum * itemSize, itemBuffer, 0, itemSize);
        return itemBuffer;
    }

    /**
     * The cases are checked in order: spilled, already in memory, stored under a non-empty stream
     * name, and otherwise a new blank batch. Any IOException from storage is wrapped in a
     * SavedDataException with the FailedToLoadBatch key.
     */
    byte[] loadBuffer() throws SavedDataException {
        try {
            byte[] buffer = this.buffer;
            if (this.spillInfo != null) {
                CrystalAssert.check(false, "The batch was spilled to disk. All access to batch items should be through getItemBuffer().");
                return loadSpilled();
            } else if (buffer != null) {
                return buffer;
            } else if (this.streamName != null && this.streamName.length() > 0) {
                readFromStorage();
                // The array is captured before spill(), because a background spiller may null
                // this.buffer on its own thread once the spill is queued.
                byte[] buffer2 = this.buffer;
                spill();
                return buffer2;
            }
            // A brand-new batch is expected to report exactly one row in its header when its array
            // is first created.
            CrystalAssert.check(this.header.getRowCount() == 1, "The batch header item count is != 1.");
            // The array is sized for the layout's full capacity (item size times batch size), not
            // for the current row count, so items can be added until the batch is full.
            this.buffer = new byte[this.layout.getItemSize() * this.layout.getBatchSize()];
            return this.buffer;
        } catch (IOException e) {
            log.error("Failed to load batch from storage.");
            throw new SavedDataException(SavedDataResources.getFactory(), "FailedToLoadBatch", e);
        }
    }

    /**
     * A non-null item is refilled in place by the subclass through readItemAt; with null, the
     * subclass allocates a new item.
     */
    BatchItem readItem(int itemNum, BatchItem item) throws SavedDataException {
        if (item != null) {
            return readItemAt(itemNum, item);
        }
        return readItem(itemNum);
    }

    abstract BatchItem readItemAt(int itemNum, BatchItem item) throws SavedDataException;

    // Moves the last item to itemNum, shifting the items from itemNum on up by one.
    void rotateItem(int itemNum) throws SavedDataException {
        // Worked example with 5 items and itemNum 1: item 4 is saved, items 1 to 3 move to slots 2
        // to 4, and the saved item goes into slot 1.
        byte[] batchBuffer = loadBuffer();
        int itemCount = getItemCount();
        int itemSize = this.layout.getItemSize();
        byte[] tmp = new byte[itemSize];
        // The last item is saved first, because the upward shift overwrites its slot.
        System.arraycopy(batchBuffer, (itemCount - 1) * itemSize, tmp, 0, itemSize);
        // System.arraycopy copies overlapping ranges in the same array as if through a temporary
        // copy, so the upward shift does not corrupt the items being moved.
        System.arraycopy(batchBuffer, itemNum * itemSize, batchBuffer, (itemNum + 1) * itemSize, ((itemCount - itemNum) - 1) * itemSize);
        System.arraycopy(tmp, 0, batchBuffer, itemNum * itemSize, itemSize);
    }

    /**
     * Writes 14 bytes: the batch type code as a short, then the item count, item size and batch
     * size as ints. readHeader reads them back in the same order.
     */
    void writeHeader(RecordOutputStream dataOut) throws IOException {
        int itemCount = this.header.getRowCount();
        int itemSize = this.layout.getItemSize();
        int batchSize = this.layout.getBatchSize();
        dataOut.writeShort(this.layout.getBatchType().getTypeCode());
        dataOut.writeInt(itemCount);
        dataOut.writeInt(itemSize);
        dataOut.writeInt(batchSize);
    }

    void readHeader(RecordInputStream dataIn) throws IOException {
        // The type code is read only to move past it; the three ints that follow are checked
        // against the header and the layout.
        BatchType.fromCode(dataIn.readUnsignedShort());
        int itemCount = dataIn.readInt();
        int itemSize = dataIn.readInt();
        int batchSize = dataIn.readInt();
        CrystalAssert.check(itemCount == this.header.getRowCount(), "The batch item count from the dataStream != the batch header's item count.");
        CrystalAssert.check(itemSize == this.layout.getItemSize(), "The batch item size from the dataStream != the batch header's item size.");
        CrystalAssert.check(batchSize == this.layout.getBatchSize(), "The batch size from the dataStream != the batch header's batch size.");
    }

    /**
     * Without an index, or with no items, this writes a zero count followed by two zero bytes per
     * item, so the section's length still depends only on the item count. For example, 3 items
     * with no index give a 4-byte zero plus 6 zero bytes. readIndex skips exactly that many bytes.
     */
    void writeIndex(RecordOutputStream dataOut) throws IOException {
        int itemCount = this.header.getRowCount();
        if (itemCount <= 0 || this.index == null) {
            dataOut.writeInt(0);
            for (int i = 0; i < itemCount; i++) {
                dataOut.write(new byte[2], 0, 2);
            }
            return;
        }
        dataOut.writeInt(itemCount);
        for (int i2 = 0; i2 < this.index.length; i2++) {
            dataOut.writeUnsignedShort(this.index[i2]);
        }
    }

    /**
     * A positive stored count must match the header's row count, and one unsigned short is then
     * read per item.
     */
    void readIndex(RecordInputStream dataIn) throws IOException {
        int itemCount = dataIn.readInt();
        if (itemCount > 0) {
            CrystalAssert.check(itemCount == this.header.getRowCount(), "The index size from the dataStream != the batch header's item count.");
            this.index = new int[itemCount];
            for (int i = 0; i < this.index.length; i++) {
                this.index[i] = dataIn.readUnsignedShort();
            }
            return;
        }
        // No index stored: skip the two-byte placeholder entries.
        dataIn.skip(this.header.getRowCount() * 2);
    }

    /**
     * The size is the header's data length times its row count, the same product the spillers use
     * for a whole batch.
     */
    void readBuffer(RecordInputStream dataIn) throws IOException {
        this.buffer = new byte[this.header.getDataLength() * this.header.getRowCount()];
        dataIn.readFully(this.buffer);
    }

    /**
     * A batch whose array has been dropped is streamed out from its spill stream through the
     * staging buffer instead.
     */
    void writeBuffer(RecordOutputStream dataOut, byte[] stagingBuffer) throws IOException, SavedDataException {
        byte[] batchBuffer = this.buffer;
        if (batchBuffer != null) {
            dataOut.write(batchBuffer);
        } else {
            this.spiller.writeSpilledBatch(this, dataOut, stagingBuffer);
        }
    }

    /**
     * The IV mixes the header row count and batch id into the key material, so those values must
     * match the ones used when copyTo wrote this stream, or decryption reads different bytes. The
     * stream is closed in finally, even if a header check or a read fails.
     */
    void readFromStorage() throws IOException {
        StreamFactory.Options options = new StreamFactory.Options();
        options.filtered = true;
        options.encryption.enabled = true;
        options.encryption.key = getEncryptionKey();
        options.encryption.iv = buildIv();
        RecordInputStream dataIn = StreamFactory.openInput(this.storage, this.streamName, this.header.getFlags(), options);
        try {
            readHeader(dataIn);
            readIndex(dataIn);
            readBuffer(dataIn);
        } finally {
            dataIn.close();
        }
    }

    /**
     * The header, index and buffer are written straight into the target's stream at its current
     * position. The range from the saved start to the stream's end is then passed to commitStream
     * with the same filter and encryption options that readFromStorage uses, and its int result is
     * returned.
     */
    int copyTo(CompoundWriter cw, StreamTarget reader, byte[] stagingBuffer) throws IOException, SavedDataException {
        StreamFactory.Options options = new StreamFactory.Options();
        options.filtered = true;
        options.encryption.enabled = true;
        options.encryption.key = getEncryptionKey();
        options.encryption.iv = buildIv();
        long srcStart = reader.getStream().getPosition();
        SeekableStream stream = reader.getStream();
        RecordOutputStream dataOut = new RecordOutputStream(stream);
        writeHeader(dataOut);
        writeIndex(dataOut);
        writeBuffer(dataOut, stagingBuffer);
        int itemCount = StreamFactory.commitStream(reader, srcStart, reader.getStream().length() - srcStart, options, cw.getContext());
        return itemCount;
    }

    byte[] getEncryptionKey() {
        return this.layout.getEncryptionKey();
    }

    // Builds the IV from the batch size, item count, item size and batch id, little-endian.
    byte[] buildIv() {
        CrystalAssert.check(true, "The Rijndael encryption block size != 16.");
        // Four ints fill the 16 bytes, each low byte first; for example, a batch size of 256 gives
        // iv[0] = 0, iv[1] = 1, and 0 in iv[2] and iv[3].
        byte[] iv = new byte[16];
        int batchSize = this.layout.getBatchSize();
        int itemCount = this.header.getRowCount();
        int itemSize = this.layout.getItemSize();
        iv[0] = (byte) (batchSize & 255);
        iv[1] = (byte) ((batchSize >> 8) & 255);
        iv[2] = (byte) ((batchSize >> 16) & 255);
        iv[3] = (byte) ((batchSize >> 24) & 255);
        iv[4] = (byte) (itemCount & 255);
        iv[5] = (byte) ((itemCount >> 8) & 255);
        iv[6] = (byte) ((itemCount >> 16) & 255);
        iv[7] = (byte) ((itemCount >> 24) & 255);
        iv[8] = (byte) (itemSize & 255);
        iv[9] = (byte) ((itemSize >> 8) & 255);
        iv[10] = (byte) ((itemSize >> 16) & 255);
        iv[11] = (byte) ((itemSize >> 24) & 255);
        iv[12] = (byte) (this.batchId & 255);
        iv[13] = (byte) ((this.batchId >> 8) & 255);
        iv[14] = (byte) ((this.batchId >> 16) & 255);
        iv[15] = (byte) ((this.batchId >> 24) & 255);
        return iv;
    }

    void spill() {
        // Only an in-memory batch that has not already started spilling is handed to the spiller,
        // so repeated calls queue it at most once.
        if (this.buffer != null && this.spillInfo == null) {
            this.spiller.spillBatch(this);
        }
    }

    private byte[] loadSpilled() throws SavedDataException {
        return this.spiller.readSpilledBatchBytes(this);
    }

    abstract void writeItem(int itemNum, FieldOffsetItem record, Value value) throws SavedDataException;

    ItemFormat getItemFormat() {
        return this.layout.getItemFormat();
    }

    /**
     * Each new batch takes the next spiller in the pool, so batches created one after another are
     * spread across the spiller threads.
     */
    Batch(BatchLayout layout, int id, boolean live, String streamName, DirectoryEntry storageDir, RecordHeader header) {
        this.layout = layout;
        this.batchId = id;
        this.live = live;
        this.streamName = streamName;
        this.storage = storageDir;
        this.header = header;
        this.spiller = SpillerPool.nextSpiller();
    }

    /**
     * Each batch gets its own stream from the layout; offset records where that batch's bytes
     * begin, set by writeSpilled.
     */
    private static class SpillInfo {
        SeekableStream stream;
        long offset;
    }

    /**
     * Synchronized so it cannot run between writeSpilled's discard check and its write; a
     * background spill still pending afterwards finds the flag set and writes nothing.
     */
    synchronized void discard() {
        this.discarded = true;
        this.buffer = null;
        this.spillInfo = null;
    }

    boolean isDiscarded() {
        return this.discarded;
    }

    // Hands out background spillers round-robin, starting their threads on first use.
    private static class SpillerPool {
        static final boolean enabled = true;
        private static final int poolSize;
        private static final List spillers;
        /**
         * Cycles through 0, 1, 2 and back to 0; the next caller is served from this index.
         */
        private static int nextIndex = 0;

        public static synchronized Spiller nextSpiller() {
            // Spillers are created lazily; since nextIndex grows by one per call, at most one is
            // created per call. The threads are daemons, so they do not keep the JVM alive.
            // Example: the first call starts "Background Batch Spiller 0", returns it and sets
            // nextIndex to 1, and the fourth call returns that same spiller again.
            while (spillers.size() <= nextIndex) {
                ThreadSpiller s = new ThreadSpiller();
                Thread thread = new Thread(s);
                thread.setDaemon(true);
                thread.setName(new StringBuffer().append("Background Batch Spiller ").append(spillers.size()).toString());
                thread.start();
                spillers.add(s);
            }
            Spiller selected = (Spiller) spillers.get(nextIndex);
            // The index wraps to 0 after poolSize - 1.
            if (nextIndex < poolSize - 1) {
                nextIndex++;
            } else {
                nextIndex = 0;
            }
            return selected;
        }

        static {
            // The list is given an initial capacity of poolSize.
            poolSize = 3;
            spillers = new ArrayList(poolSize);
        }
    }

    /**
     * The caller's thread only marks the batch and queues it; this spiller's own thread later
     * writes the buffer out and nulls it. Until that happens, reads are still served from memory.
     * The queue holds 10 batches, so put blocks a caller when 10 are already pending.
     */
    private static class ThreadSpiller extends Spiller implements Runnable {
        final BoundedLinkedQueue queue = new BoundedLinkedQueue(10);
        static final int SPILL_QUEUE_SIZE = 10;

        private ThreadSpiller() {
            super();
        }

        @Override
        public void spillBatch(Batch batch) {
            // A batch that has already started spilling is not queued again.
            if (batch.spillInfo != null) {
                return;
            }
            try {
                BatchLayout layout = batch.getLayout();
                // spillInfo is set before the batch is queued, so getItemBytes starts delegating
                // to this spiller right away.
                batch.spillInfo = new SpillInfo();
                SeekableStream s = layout.createSpillStream(layout.getBatchType());
                batch.spillInfo.stream = s;
                try {
                    this.queue.put(batch);
                } catch (InterruptedException e) {
                    Batch.log.warn("Background thread for spilling was interrupted.");
                }
            } catch (IOException e2) {
                // With no spill stream, spillInfo is cleared and the batch stays entirely in
                // memory.
                Batch.log.error("Could not create a temporary file for spilling a batch.");
                batch.spillInfo = null;
            }
        }

        @Override
        public byte[] readSpilledItemBytes(Batch batch, int itemNum, byte[] itemBuffer) throws SavedDataException {
            // A local copy is used because this spiller's thread may null batch.buffer at any
            // moment; once the buffer is gone, the item is read from the stream.
            byte[] batchBuffer = batch.buffer;
            if (batchBuffer != null) {
                RecordHeader header = batch.header;
                int itemSize = header.getDataLength();
                CrystalAssert.check(itemNum < header.getRowCount(), "The batch header's item count != itemNum argument.");
                if (itemBuffer == null || itemBuffer.length < itemSize) {
                    itemBuffer = new byte[itemSize];
                }
                System.arraycopy(batchBuffer, itemSize * itemNum, itemBuffer, 0, itemSize);
                return itemBuffer;
            }
            try {
                return readSpilledItem(batch, itemNum, itemBuffer);
            } catch (IOException e) {
                Batch.log.error("Failed to get spilled item from batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
        }

        @Override
        public byte[] readSpilledBatchBytes(Batch batch) throws SavedDataException {
            // The queued but not yet written case returns the live array itself; otherwise a fresh
            // array is read from the spill stream.
            byte[] batchBuffer = batch.buffer;
            if (batchBuffer != null) {
                return batchBuffer;
            }
            try {
                return readSpilledBatch(batch);
            } catch (IOException e) {
                Batch.log.error("Failed to get spilled batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
        }

        /**
         * An interrupt is logged and the take is retried, so the spiller thread never leaves its
         * loop.
         */
        private Batch takeBatch() {
            while (true) {
                try {
                    return (Batch) this.queue.take();
                } catch (InterruptedException e) {
                    Batch.log.warn("Background thread for spilling was interrupted.");
                }
            }
        }

        /**
         * The buffer is nulled only after the write returns, so concurrent readers see either the
         * memory copy or complete spilled data. On an IOException, spillInfo is cleared and the
         * buffer is kept.
         */
        private void spillNext() {
            Batch batch = takeBatch();
            try {
                RecordHeader header = batch.header;
                int itemSize = header.getDataLength();
                int itemCount = header.getRowCount();
                writeSpilled(batch, batch.buffer, itemSize * itemCount);
                batch.buffer = null;
            } catch (IOException e) {
                Batch.log.error("Could not write to the temporary file for spilling a batch.");
                batch.spillInfo = null;
            }
        }

        @Override
        public void run() {
            while (true) {
                spillNext();
            }
        }
    }

    /**
     * Creates the stream and writes the batch on the caller's thread, so the buffer is gone when
     * spillBatch returns.
     */
    private static class SyncSpiller extends Spiller {
        private SyncSpiller() {
            super();
        }

        @Override
        public void spillBatch(Batch batch) {
            // The bytes are already on the spill stream, so only the in-memory copy is dropped.
            if (batch.spillInfo != null) {
                batch.buffer = null;
                return;
            }
            try {
                BatchLayout layout = batch.getLayout();
                batch.spillInfo = new SpillInfo();
                SeekableStream s = layout.createSpillStream(layout.getBatchType());
                batch.spillInfo.stream = s;
            } catch (IOException e) {
                Batch.log.error("Could not create a temporary file for spilling a batch.");
                batch.spillInfo = null;
                return;
            }
            try {
                RecordHeader header = batch.header;
                int itemSize = header.getDataLength();
                int itemCount = header.getRowCount();
                writeSpilled(batch, batch.buffer, itemSize * itemCount);
                batch.buffer = null;
            } catch (IOException e2) {
                // If the write fails, spillInfo is cleared and the buffer kept, so the batch falls
                // back to being read from memory.
                Batch.log.error("Could not write to the temporary file for spilling a batch.");
                batch.spillInfo = null;
            }
        }

        @Override
        public byte[] readSpilledItemBytes(Batch batch, int itemNum, byte[] itemBuffer) throws SavedDataException {
            try {
                return readSpilledItem(batch, itemNum, itemBuffer);
            } catch (IOException e) {
                Batch.log.error("Failed to get spilled item from batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
        }

        @Override
        public byte[] readSpilledBatchBytes(Batch batch) throws SavedDataException {
            try {
                return readSpilledBatch(batch);
            } catch (IOException e) {
                Batch.log.error("Failed to get spilled batch.");
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch", e);
            }
        }
    }

    /**
     * Holds the stream reading and writing shared by both spiller kinds; each subclass decides
     * when the write happens.
     */
    private static abstract class Spiller {
        public abstract void spillBatch(Batch batch);

        public abstract byte[] readSpilledItemBytes(Batch batch, int itemNum, byte[] itemBuffer) throws SavedDataException;

        public abstract byte[] readSpilledBatchBytes(Batch batch) throws SavedDataException;

        // Appends the buffer to the end of the batch's spill stream and records where it starts.
        protected void writeSpilled(Batch batch, byte[] buffer, int bufferLength) throws IOException {
            // The batch is locked before the stream, the same lock discard() takes. The stream
            // lock keeps readers of the same stream from moving its position between the seek and
            // the write.
            synchronized (batch) {
                if (batch.isDiscarded()) {
                    return;
                }
                SeekableStream stream = batch.spillInfo.stream;
                synchronized (stream) {
                    // The offset is the stream's current length, so each spill is appended after
                    // any bytes already in the stream.
                    batch.spillInfo.offset = stream.length();
                    stream.seek(batch.spillInfo.offset);
                    stream.write(buffer, 0, bufferLength);
                }
            }
        }

        /**
         * The item is read at the spill offset plus itemSize times itemNum; for example, offset
         * 4096, length 24 and item 2 give position 4144. If spillInfo is null but a buffer exists,
         * the item is copied from memory; if both are null, an InvalidSpilledBatch exception is
         * thrown.
         */
        protected byte[] readSpilledItem(Batch batch, int itemNum, byte[] itemBuffer) throws IOException, SavedDataException {
            CrystalAssert.check(batch.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.check(batch.buffer == null, "The batch's buffer is null.");
            RecordHeader header = batch.header;
            int itemSize = header.getDataLength();
            CrystalAssert.check(itemNum < header.getRowCount(), "The batch header's item count != itemNum argument.");
            if (itemBuffer == null || itemBuffer.length < itemSize) {
                itemBuffer = new byte[itemSize];
            }
            if (batch.spillInfo != null) {
                SeekableStream stream = batch.spillInfo.stream;
                // Seek and read happen under the stream lock, so another thread cannot move the
                // position in between.
                synchronized (stream) {
                    stream.seek(batch.spillInfo.offset + (itemSize * itemNum));
                    stream.read(itemBuffer, 0, itemSize);
                }
            } else if (batch.buffer == null) {
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            } else {
                System.arraycopy(batch.buffer, itemSize * itemNum, itemBuffer, 0, itemSize);
            }
            return itemBuffer;
        }

        /**
         * Each call allocates and fills a new array from the stream; the result is not stored back
         * into batch.buffer, so the batch stays spilled.
         */
        protected byte[] readSpilledBatch(Batch batch) throws IOException, SavedDataException {
            CrystalAssert.check(batch.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.check(batch.buffer == null, "The batch's buffer is null.");
            byte[] batchBuffer = null;
            if (batch.spillInfo != null) {
                RecordHeader header = batch.header;
                batchBuffer = new byte[header.getDataLength() * header.getRowCount()];
                SeekableStream stream = batch.spillInfo.stream;
                synchronized (stream) {
                    stream.seek(batch.spillInfo.offset);
                    stream.readFully(batchBuffer);
                }
            } else if (batch.buffer != null) {
                batchBuffer = batch.buffer;
            } else {
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }
            return batchBuffer;
        }

        // Copies the spilled batch to the output in chunks the size of the staging buffer.
        public void writeSpilledBatch(Batch batch, RecordOutputStream cOut, byte[] stagingBuffer) throws IOException, SavedDataException {
            CrystalAssert.check(batch.spillInfo != null, "The batch's spilled info is null.");
            CrystalAssert.check(batch.buffer == null, "The batch's buffer is null.");
            if (batch.spillInfo != null) {
                RecordHeader header = batch.header;
                // Example: 10,000 bytes with a 4096-byte staging buffer are copied in chunks of
                // 4096, 4096 and 1808.
                int remaining = header.getDataLength() * header.getRowCount();
                SeekableStream stream = batch.spillInfo.stream;
                // The seek and all the chunked reads happen under one lock, so the sequential
                // position is not disturbed by other readers of the same stream.
                synchronized (stream) {
                    stream.seek(batch.spillInfo.offset);
                    while (remaining > 0) {
                        int chunk = Math.min(stagingBuffer.length, remaining);
                        stream.read(stagingBuffer, 0, chunk);
                        cOut.write(stagingBuffer, 0, chunk);
                        remaining -= chunk;
                    }
                }
                return;
            }
            if (batch.buffer != null) {
                cOut.write(batch.buffer);
            } else {
                throw new SavedDataException(SavedDataResources.getFactory(), "InvalidSpilledBatch");
            }
        }
    }
}
