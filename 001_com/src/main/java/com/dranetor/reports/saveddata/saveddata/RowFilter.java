/*
 * Records which rows pass a filter as one bit vector per segment and counts each bit set in
 * recordCount. The filter is built with setBit calls followed by markComplete; isBitSet and
 * countSetBits throw until it is complete. save writes counts and flags to the archive and the
 * vectors as a compressed, encrypted stream in the holder's storage, then remembers where that
 * stream lies. A later save copies that stream byte for byte instead of re-encoding, unless
 * setBit, markComplete or clear has dropped the location through resetStreams. load rebuilds a
 * filter from the record and the stream.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.collection.CrystalBitSet;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.BDPPmtStreamInfo;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.filemanagement.TempOutputStream;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class RowFilter {
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.saveddata.saveddata90");
    /**
     * The same number appears as the literal 3072 in save and loadRecord, as both a record
     * argument and the stream type.
     */
    private static final int FILTER_STREAM_TYPE = 3072;
    private int recordCount = 0;
    private List<CrystalBitSet> vectors = new ArrayList();
    private boolean complete = false;
    /**
     * Location of the stream last saved or loaded; null means the next save must encode the
     * vectors again.
     */
    private BDPPmtFileHolder fileHolder = null;
    private BDPPmtStreamInfo streamInfo = null;

    void setBit(int vectorIndex, int bitIndex) {
        CrystalBitSet vector;
        assert 0 <= vectorIndex;
        // Each vector is created with room for 1024 bits, and a bit index must stay below 1000.
        assert 0 <= bitIndex && bitIndex < 1000;
        // Missing vectors up to vectorIndex are added, so skipped indices get empty vectors that
        // count as zero rows.
        if (this.vectors.size() <= vectorIndex) {
            for (int i = this.vectors.size(); i <= vectorIndex; i++) {
                this.vectors.add(new CrystalBitSet(1024));
            }
        }
        vector = this.vectors.get(vectorIndex);
        assert vector != null;
        // Callers set each bit only once: recordCount counts calls, not distinct bits.
        assert !vector.get(bitIndex);
        vector.set(bitIndex);
        this.recordCount++;
        resetStreams();
    }

    boolean isBitSet(int vectorIndex, int bitIndex) throws SavedDataException {
        if (!isComplete()) {
            throw new SavedDataException("JRC00003508", null, SavedDataResources.getFactory(), "FilterIsNotComplete");
        }
        // A segment past the last vector is treated as having no bits set, matching countSetBits
        // returning 0.
        if (vectorIndex >= this.vectors.size()) {
            return false;
        }
        return this.vectors.get(vectorIndex).get(bitIndex);
    }

    int countSetBits(int vectorIndex) throws SavedDataException {
        if (!isComplete()) {
            throw new SavedDataException("JRC00003509", null, SavedDataResources.getFactory(), "FilterIsNotComplete");
        }
        if (vectorIndex >= this.vectors.size()) {
            return 0;
        }
        return this.vectors.get(vectorIndex).cardinality();
    }

    int getRecordCount() {
        return this.recordCount;
    }

    private byte[] buildHeader() {
        // Sixteen bytes holding the record count and the vector count, each written twice in
        // big-endian order; used as the salt, so a reader must have both counts set to their
        // written values before building the options.
        ByteBuffer buf = ByteBuffer.allocate(16);
        buf.putInt(this.recordCount);
        buf.putInt(this.vectors.size());
        buf.putInt(this.recordCount);
        buf.putInt(this.vectors.size());
        return buf.array();
    }

    private StreamBuilder.StreamOptions buildStreamOptions() {
        StreamBuilder.StreamOptions opts = new StreamBuilder.StreamOptions();
        opts.compress = true;
        // Compression and the legacy encryption with the default key are the same for every
        // filter; only the salt changes with the counts.
        opts.encryption.legacyFlag = true;
        opts.encryption.defaultKey = Rijndael.DEFAULT_KEY;
        opts.encryption.salt = buildHeader();
        return opts;
    }

    void save(BDPPmtFileHolder holder, ITslvOutputRecordArchive archive) throws SaveLoadException {
        // Fields are stored in this order: record count, vector count, complete flag, then the
        // stream type, start and size, which loadRecord reads back in the same order.
        archive.startRecord(3602, 3072, 4);
        int vectorCount = this.vectors.size();
        archive.storeInt32(this.recordCount);
        archive.storeInt32(vectorCount);
        archive.storeBoolean(this.complete);
        long start = -1;
        long size = -1;
        try {
            // The stream begins at the holder storage's current file pointer.
            start = holder.getStorage().getFilePointer();
            if (this.fileHolder != null) {
                // Copy the previously saved stream instead of re-encoding the vectors
                long expectedSize = this.streamInfo.getEnd();
                this.fileHolder.getStorage().seek(this.streamInfo.getStart());
                long actualSize = DataPump.pump(DataPump.createSource(this.fileHolder.getStorage()), DataPump.createSink(holder.getStorage()), expectedSize);
                size = expectedSize;
                // If fewer bytes are copied than expected, the save fails instead of recording a
                // short stream.
                if (actualSize < size) {
                    throw new SaveLoadException("JRC00003510", null, SavedDataResources.getFactory(), "FailedToCopyStream");
                }
            } else {
                TempOutputStream tempStream = new TempOutputStream();
                try {
                    writeVectors(holder, tempStream);
                } finally {
                    tempStream.close();
                }
                // The size is taken as how far the storage length has grown past the start.
                size = holder.getStorage().length() - start;
            }
        } catch (IOException e) {
            logger.error("Failed to save the DataFilter");
            throw new SaveLoadException("JRC00003511", null, e);
        }
        archive.storeInt32(3072);
        archive.storeInt64(start);
        archive.storeInt64(size);
        archive.endRecord();
        // The stream just written becomes the source that the next save copies, as long as no
        // mutation intervenes.
        this.fileHolder = holder;
        this.streamInfo = new BDPPmtStreamInfo(3072, start, size);
    }

    private void loadRecord(BDPPmtFileHolder holder, ITslvInputRecordArchive archive) throws SaveLoadException {
        archive.loadNextRecord(3602, 3072, 3601);
        // recordCount is set before readVectors because buildHeader puts it into the salt, which
        // must match the one used when writing.
        this.recordCount = archive.loadInt32();
        int vectorCount = archive.loadInt32();
        this.complete = archive.loadBoolean();
        int streamType = archive.loadInt32();
        long start = archive.loadInt64();
        long size = archive.loadInt64();
        // Any further fields in the record are skipped, so only the leading values are read here.
        archive.skipRestOfRecord();
        // load always calls this on a new filter, so the vector list starts empty and readVectors
        // creates exactly vectorCount vectors.
        assert this.vectors.isEmpty();
        try {
            if (streamType != 3072) {
                throw new SaveLoadException("JRC00003512", null, SavedDataResources.getFactory(), "UnknownDFStream");
            }
            if (vectorCount < 0) {
                throw new IOException("Invalid vector count: " + vectorCount);
            }
            readVectors(holder, start, vectorCount);
        } catch (IOException e) {
            logger.error("Failed to read record filter vectors.");
            throw new SaveLoadException("JRC00003513", null, SavedDataResources.getFactory(), "FailedToReadRecordFilterVectors", e);
        }
        this.fileHolder = holder;
        this.streamInfo = new BDPPmtStreamInfo(streamType, start, size);
    }

    static RowFilter load(BDPPmtFileHolder holder, ITslvInputRecordArchive archive) throws SaveLoadException {
        RowFilter filter = new RowFilter();
        filter.loadRecord(holder, archive);
        return filter;
    }

    boolean isComplete() {
        return this.complete;
    }

    void markComplete() {
        // The saved stream is dropped, so the next save encodes the vectors again.
        this.complete = true;
        resetStreams();
    }

    private void writeVectors(BDPPmtFileHolder holder, TempOutputStream tempStream) throws IOException {
        // Each vector is written as an int byte length followed by its bytes, which is the layout
        // readVectors expects.
        DataOutputStream dataout = new DataOutputStream(tempStream);
        for (CrystalBitSet vector : this.vectors) {
            byte[] vectorBytes = vector.toByteArray();
            dataout.writeInt(vectorBytes.length);
            dataout.write(vectorBytes);
        }
        StreamBuilder.writeTempStream(tempStream, buildStreamOptions(), holder.getStorage());
    }

    /**
     * Uses the current vector count, so the vectors must already exist for the counts in the salt
     * to match.
     */
    void readVectors(BDPPmtFileHolder holder, long start) throws IOException {
        readVectors(holder, start, this.vectors.size());
    }

    private void readVectors(BDPPmtFileHolder holder, long start, int vectorCount) throws IOException {
        // The vectors are created before the stream is opened: the init vector counts them, as it
        // did when they were written.
        while (this.vectors.size() < vectorCount) {
            this.vectors.add(new CrystalBitSet(1024));
        }
        DataInputStream datain = StreamBuilder.openPmtDataStream(holder, start, buildStreamOptions());
        for (int i = 0; i < vectorCount; i++) {
            int byteCount = datain.readInt();
            byte[] vectorBuffer = readVectorBytes(datain, byteCount);
            // Replaces the contents of the vector created above instead of adding a new one.
            this.vectors.get(i).set(vectorBuffer);
        }
    }

    /**
     * Reads exactly byteCount bytes, in pieces of at most 8192, because read may return fewer
     * bytes than asked for. With 20000 bytes and full reads the loop reads 8192, 8192, then 3616.
     * A count of 0 returns an empty array, and the buffer grows only as bytes arrive, so a short
     * stream ends in EOFException.
     */
    private static byte[] readVectorBytes(DataInputStream datain, int byteCount) throws IOException {
        if (byteCount < 0) {
            throw new IOException("Invalid vector size: " + byteCount);
        }
        int chunkSize = Math.min(byteCount, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = byteCount;
        while (remaining > 0) {
            int n = datain.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public RowFilter() {
    }

    /**
     * n is the 0-based ordinal from FilteredRecordIndex; nthSetBit is passed n + 1, so ordinal 0
     * asks for rank 1.
     */
    int getNthSetBit(int vectorIndex, int n) {
        return this.vectors.get(vectorIndex).nthSetBit(n + 1);
    }

    void clear() {
        // Returns the filter to the empty, incomplete state, ready for another round of setBit
        // calls.
        this.recordCount = 0;
        this.complete = false;
        this.vectors.clear();
        resetStreams();
    }

    private void resetStreams() {
        this.fileHolder = null;
        this.streamInfo = null;
    }

    public void dispose() {
        // After this the vector list is null, so any later call that touches vectors throws
        // NullPointerException.
        this.vectors = null;
        this.recordCount = 0;
        this.complete = false;
        resetStreams();
    }
}
