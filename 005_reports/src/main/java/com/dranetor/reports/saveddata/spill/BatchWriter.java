package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.ReportCipher;
import com.dranetor.reports.common.io.BlobStore;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;

/**
 * Store that writes pairs of 16-bit index and position values as 4-byte records.
 */
class BatchWriter extends BatchStore
{
    /** The number of values per segment. */
    static final int BATCH_SIZE = 16000;

    /**
     * Set to true once <code>markClosed()</code> has been called.
     */
    private boolean closed;

    /**
     * The current buffer. This is reused each time a record is read.
     */
    private SpilledStoreBase currentBuffer = null;

    /**
     * Constructor which creates a store of 4-byte index/position records.
     * 
     * @param cipher the cipher used to encrypt the values.
     * @param blockStore the blob store that holds the data.
     */
    BatchWriter(ReportCipher cipher, BlobStore blockStore)
    {
        // Every record this store writes is typed TYPE_1_INSTANCE.
        super(RecordType.TYPE_1_INSTANCE, cipher, blockStore);

        // fixed-size batches of 4-byte records.
        this.configure(BATCH_SIZE, false);
        // This must be set before the first appendRecord, because startSegment copies this size
        // into each new segment header. newRecordBuffer asserts 4-byte buffers to match.
        this.setPendingSize(4);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dranetor.reports.saveddata.spill.BatchStore#createSegment(int,
     *      java.lang.String,
     *      com.dranetor.jakarta.poi.poifs.filesystem.DirectoryEntry,
     *      com.dranetor.reports.saveddata.spill.BatchHeader)
     */
    SpilledRecordReader createSegment(int i, String listName,
                                      DirectoryEntry entry, BatchHeader batchHeader)
    {
        return new SortIndexBatch(this, i, flushed, listName, entry, batchHeader);
    }

    /**
     * Adds a value to the stream.
     * 
     * @param index the integer being written.
     * @param position the position of <code>index</code> in the sorted set.
     * @throws SavedDataException thrown if there is a problem writing data to the
     *             temporary storage location.
     */
    void addIntRecord(int index, int position) throws SavedDataException
    {
        // Only the low 16 bits of each argument are kept, so position 70000 (0x11170) is stored as
        // 4464 (0x1170). Bytes 0-1 hold position and bytes 2-3 hold index, low byte first, at the
        // offsets newRecordBuffer reads back.
        byte[] bytes = new byte[4];
        bytes[0] = (byte)((position) & 0xFF);
        bytes[1] = (byte)((position >> 8) & 0xFF);
        bytes[2] = (byte)((index) & 0xFF);
        bytes[3] = (byte)((index >> 8) & 0xFF);
        
        // appendRecord must come first. It opens a segment when needed and raises the item count,
        // and addValue writes into the last item slot.
        this.appendRecord();
        addValue(null, NumberValue.fromLong(LERawData.getUnsignedInt(bytes, 0)));
    }
    
    /**
     * Reads the indexed record and returns its index and position values. <br>
     * <b>NOTE</b> The same buffer is always used so the location is effectively
     * overwritten by each subsequent call to this method. 
     * 
     * @param index the 0-based index of the record to retrieve.
     * @return an <code>OffsetRange</code> holding the record's index and position.
     * @throws SavedDataException thrown if there is a problem reading data from the 
     *         temporary storage location.
     */
    OffsetRange newRecordBuffer(int index) throws SavedDataException
    {
        // One buffer is reused, so its contents from an earlier call are overwritten. The returned
        // OffsetRange holds plain ints, so earlier results stay valid.
        this.currentBuffer = this.readBuffer(index, this.currentBuffer);
        CrystalAssert.check(this.currentBuffer.offset == 4,
                     "The batch record buffer must be of DWORD size (4 bytes).");

        // first is the index from bytes 2-3 and second is the position from bytes 0-1, each in
        // 0..65535.
        return new OffsetRange(LERawData.getUnsignedShort(this.currentBuffer.data, 2), 
                               LERawData.getUnsignedShort(this.currentBuffer.data, 0));
    }
    
    /**
     * Flags the BatchWriter as closed.
     */
    void markClosed()
    {
        this.closed = true;
    }

    /**
     * Returns whether the BatchWriter object has been closed.
     * 
     * @return true if the BatchWriter has been closed
     */
    boolean isClosed()
    {
        return this.closed;
    }

    /**
     * Returns the number of accepted values. Includes both the values in flushed segments
     * and the current non-flushed segment.
     * 
     * @return the number of values added
     */
    int size()
    {
        // This includes records counted by load as well as records appended here.
        return this.getRecordCount();
    }    
}
