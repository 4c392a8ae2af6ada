package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.encryption.ReportCipher;
import com.dranetor.reports.common.io.BlobStore;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.common.encoding.StringCodec;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.model.FieldRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class that lays values out in batches (segments). Subclasses of this class
 * are used to read <em>and</em> write data.
 */
abstract class BatchStore
{
    /** The current list of segments assigned to this store. */
    protected List batches = new ArrayList();

    /** Whether this store flushed values to disk. */
    boolean flushed;

    /** The object used to cipher the object being written to disk. */
    private ReportCipher cipher;

    /**
     * The intended number of values per batch. Used to calculate which batch contains a
     * particular value index.
     */
    private int recordsPerBatch;

    /**
     * Flag set to true if each batch contains a variable number of values. Used to
     * determine how batch<-->value index conversion works.
     */
    private boolean variableBatches;

    /**
     * The size of each value written to a batch.
     */
    private int pendingSize = 0;
    
    /**
     * The total number of records in all segments assigned to this store.
     */
    private int recordCount = 0;

    /**
     * The type of records being written to temporary storage.
     */
    private RecordType type = null;

    /**
     * The second tier value in the type byte.
     */
    private RecordType trailingType = null;
    
    /**
     * The blob store used to read and write the stored values.
     */
    protected BlobStore source = null;

    /**
     * The lazily created string codec of this store.
     */
    private StringCodec codec = null;

    /**
     * Cached index to the batch that contains the last requested record's data.
     */
    private int cachedBatchIndex = -1;

    /**
     * Constructor.
     * 
     * @param type the write-type for this store.
     * @param cipher the cached cipher used to encrypt the data being written.
     * @param source the blob store used to write the stored values.
     */
    BatchStore(RecordType type, ReportCipher cipher, BlobStore source)
    {
        // configure and setPendingSize must run before records are added or read. recordsPerBatch
        // starts at 0, so fixed-size lookups would divide by zero.
        this.type = type;
        this.cipher = cipher;
        this.source = source;
    }

    /**
     * Returns the number of values assigned to each batch.
     * 
     * @return the number of values assigned to each batch.
     */
    int getRecordsPerBatch()
    {
        return this.recordsPerBatch;
    }

    /**
     * Configures the store for the given number of records.
     * 
     * @param recordsPerPassPage the number of records per batch.
     * @param variableBatches true if the batches hold a variable number of values,
     *        false if every batch holds <code>recordsPerPassPage</code> values.
     */
    void configure(int recordsPerPassPage, boolean variableBatches)
    {
        // In fixed mode this value both caps each segment and maps record numbers to segments, so
        // it must be positive.
        this.recordsPerBatch = recordsPerPassPage;
        this.variableBatches = variableBatches;
    }


    /**
     * Retrieves the last record written through this store.
     * 
     * @return the last record buffer containing the last written data value.
     * @throws SavedDataException thrown if there is a problem reading data from the
     *         underlying temporary data store.
     */
    SpilledStoreBase getLastBuffer() throws SavedDataException
    {
        // get the last batch and its index.
        int batchNumber = batches.size() - 1;
        // On a store with no segments get(-1) throws IndexOutOfBoundsException. An empty last
        // segment asks for item -1.
        SpilledRecordReader lastSegment = (SpilledRecordReader)this.batches.get(batchNumber);
        return this.readBatch(batchNumber, lastSegment.getItemCount() - 1, null);
    }
    
    /**
     * Adds a value to the current segment. This should be called after a call to
     * appendRecord().
     * 
     * @param field the field being cached.
     * @param value the value being cached.
     * @throws SavedDataException thrown if an error occurs while caching value data.
     */
    void addValue(FieldRecord field, Value value) throws SavedDataException
    {
        // This writes into the last slot of the last segment, so appendRecord must already have
        // reserved that slot. On an empty store get(-1) throws.
        int batchNumber = batches.size() - 1;
        SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(batchNumber);
        segment.writeItem(segment.getItemCount() - 1, field, value);
    }

    /**
     * Reads the buffer of the indicated value.
     * 
     * @param recordNumber the 0-based index of the value to extract.
     * @param buffer a reusable buffer.
     * @return the buffer holding the value's data.
     * @throws SavedDataException thrown if an error occurs while attempting to read the
     *             value.
     */
    SpilledStoreBase readBuffer(int recordNumber, SpilledStoreBase buffer)
    throws SavedDataException
    {
        if (this.variableBatches)
        {
            // In variable mode a segment's slot count is its first record number, so the offset is
            // taken relative to it.
            int batchIndex = this.findSegmentIndex(recordNumber);
            SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(batchIndex);
            return this.readBatch(batchIndex, 
                                  recordNumber - segment.getSlotCount(),
                                  buffer);
        }  
        
        // In fixed mode with 16000 per batch, record 40005 is batch 2, offset 8005.
        return this.readBatch(recordNumber / this.recordsPerBatch,
                              recordNumber % this.recordsPerBatch,
                              buffer);
    }

    /**
     * Returns a OffsetRange instance with information on which batch and which
     * position within that batch contains the requested record.
     * 
     * @param recordNumber the 0-based record index.
     * @return a new <code>OffsetRange</code> with location information about the
     *         requested record. The <code>first</code> value is the batch index that
     *         contains the requested value. The <code>second</code> value is the value's
     *         index within the identified batch.
     */
    public OffsetRange locate(int recordNumber)
    {
        if (this.variableBatches)
        {
            int batchIndex = this.findSegmentIndex(recordNumber);
            SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(batchIndex);
            return new OffsetRange(batchIndex, recordNumber - segment.getSlotCount());
        }

        // This is the same mapping as readBuffer, and toRecordNumber is its inverse.
        return new OffsetRange(recordNumber / this.recordsPerBatch,
                               recordNumber % this.recordsPerBatch);
    }

    /**
     * Returns a SpilledStoreBase instance based on the given location.
     * 
     * @param batchIndex the value's batch index.
     * @param offset the value's index within the batch.
     * @param buffer a cached <code>SpilledStoreBase</code> instance.
     * @return the SpilledStoreBase instance that contains the data buffer.
     * @throws SavedDataException thrown if the batch index is invalid or an error occurs
     *             while reading.
     */
    SpilledStoreBase readBatch(int batchIndex, int offset, SpilledStoreBase buffer) throws SavedDataException
    {
        // Only the upper bound is checked here. A negative index surfaces as
        // IndexOutOfBoundsException from the list.
        if (batchIndex >= this.batches.size())
        {
            throw new SavedDataException(SavedDataResources.getFactory(),
                                         "InvalidBatchNumber", new Integer(batchIndex));
        }        
        return this.readFromSegment((SpilledRecordReader)this.batches.get(batchIndex),
                                    offset,
                                    buffer);
    }

    /**
     * Reads the indicated record from the passed <code>segment</code>.
     * 
     * @param segment the segment from which to read data.
     * @param offset the record index to read.
     * @param buffer a reusable buffer.
     * @return the data buffer.
     * @throws SavedDataException thrown if there is a problem reading from the desired
     *             slot.
     */
    private SpilledStoreBase readFromSegment(SpilledRecordReader segment, 
                                             int offset, SpilledStoreBase buffer)
        throws SavedDataException
    {
        return segment.getRecord(offset, buffer);
    }

    /**
     * @return the number of allocated segments.
     */
    int batchCount()
    {
        return this.batches.size();
    }

    /**
     * Returns the size of each value read from (or written to) this store.
     * 
     * @return the size of each value read from (or written to) this store.
     */
    int getPendingSize()
    {
        return this.pendingSize;
    }

    /**
     * Sets the size of each value read from (or written to) this store.
     * 
     * @param pendingSize the size of each value.
     */
    void setPendingSize(int pendingSize)
    {
        this.pendingSize = pendingSize;
    }

    /**
     * Returns the number of values stored in this store.
     * 
     * @return the number of values stored in this store.
     */
    int getRecordCount()
    {
        return this.recordCount;
    }

    /**
     * Returns the type of data being written to this store.
     * 
     * @return the record type of the stored values.
     */
    RecordType getType()
    {
        return this.type;
    }

    /**
     * Returns the number of values associated with the indexed batch.
     * 
     * @param segmentIndex the 0-based batch index.
     * @return the number of values assigned to the indexed batch.
     */
    int getSegmentLength(int segmentIndex)
    {
        return ((SpilledRecordReader)this.batches.get(segmentIndex)).getItemCount();
    }

    /**
     * Returns whether the store was flushed to disk.
     * 
     * @return true if this store wrote values to disk.
     */
    boolean isFlushed()
    {
        return this.flushed;
    }
    
    /**
     * Method to set the flushed flag value.
     * 
     * @param flushedValue sets the flushed flag value to the value of this parameter.
     */
    void setFlushed(boolean flushedValue)
    {
        this.flushed = flushedValue;
    }

    /**
     * Creates the segment with the given index.
     * 
     * @param index the 0-based batch index.
     * @param listName the segment's name, or <code>null</code>.
     * @param uniqueEntry the directory holding the segment, or <code>null</code>.
     * @param batchHeader the header describing the segment.
     * @return the new segment.
     */
    abstract SpilledRecordReader createSegment(int index, String listName, DirectoryEntry uniqueEntry, BatchHeader batchHeader);

    /**
     * Returns the key used to cipher the data.
     * 
     * @return the byte array key.
     */
    byte[] getCipherKey()
    {
        // Throws NullPointerException if the store was constructed with a null cipher.
        return cipher.key;
    }

    /**
     * Returns the <code>BlockWriter</code> of the blob store for the given record type.
     * 
     * @param type the record type.
     * @return the block writer associated with the record type.
     * @throws IOException thrown if a disk access error occurs.
     */
    BlockWriter readChunk(RecordType type) throws IOException
    {
        // This uses the passed type, not this store's own type. NULL_INSTANCE has no stream kind
        // and throws IndexOutOfBoundsException.
        return source.getBlockWriter(type.toValueType());    
    }

    /**
     * @return the trailingType
     */
    RecordType getTrailingType()
    {
        return this.trailingType;
    }

    /**
     * Sets the trailing type to the type passed in. 
     * 
     * @param val The trailingType to set.
     */
    void setTrailingType(RecordType val)
    {
        this.trailingType = val;
    }

    /**
     * Determines whether the last assigned batch is full.
     * 
     * @return true if the last assigned batch can not hold any more values.
     */
    boolean isLastBatchFull()
    {
        // An empty store counts as full, so the first appendRecord creates segment 0.
        if (this.batches.size() == 0)
        {
            return true;        // start out with first
        }
    
        SpilledRecordReader lastBatch = 
            (SpilledRecordReader)this.batches.get(this.batches
                                                      .size() - 1);
        int batchSize = lastBatch.getItemCount();
        // The test is exact equality, so a segment holding more than recordsPerBatch items, such
        // as one loaded from a header, never reports full.
        return (batchSize == this.recordsPerBatch);
    }

    /**
     * Marks the last segment for spilling, if there is one.
     */
    void closeLastSegment()
    {
        int segmentIndex = this.batches.size() - 1;
    
        // Does nothing on a store with no segments.
        if (segmentIndex >= 0)
        {
            ((SpilledRecordReader)this.batches.get(segmentIndex)).markForSpill();
        }
    }

    /**
     * Increments the segment's record count and increments the store's record count.
     */
    void appendRecord()
    {
        // The old segment is marked for spill before the new one is added, because
        // closeLastSegment always acts on the last list entry.
        if (this.isLastBatchFull())
        {
            this.closeLastSegment();
            this.startSegment();
        }
    
        int batchIndex = this.batches.size() - 1;
        SpilledRecordReader batch = (SpilledRecordReader)this.batches.get(batchIndex);
        // The count is raised before the value is written, and addValue relies on this by writing
        // to item count minus one.
        batch.getHeader().setItemCount(batch.getItemCount() + 1);
        recordCount++;
    }

    /**
     * Passes the record number to the indexed segment.
     * 
     * @param segmentIndex the 0-based batch number.
     * @param recordNumber the 0-based value number.
     * @throws SavedDataException thrown if the segment reports an error.
     */
    void setSegmentValue(int segmentIndex,int recordNumber) throws SavedDataException
    {
        ((SpilledRecordReader)this.batches.get(segmentIndex)).removeItem(recordNumber);
    }

    /**
     * Adds a new segment to the batches list.
     */
    void startSegment()
    {
        // Item size is taken from pendingSize when the segment is created, so changing pendingSize
        // later leaves existing segments unchanged.
        BatchHeader header = new BatchHeader();
        header.setItemSize(this.pendingSize);
        // The new segment's index equals its position in the list. It has no name or directory
        // entry.
        SpilledRecordReader newSegment = this.createSegment(this.batches.size(),
                                                             null, null, header);
        this.batches.add(newSegment);
    }

    /**
     * Replaces the segments of this store with one segment per passed header.
     * 
     * @param segmentName the segment's name.
     * @param rootStore the storage in which the streams are contained.
     * @param records the list of batch headers.
     */
    void load(final String segmentName, final DirectoryEntry rootStore, List records)
    {
        // The segments are replaced, but recordCount is added to rather than reset.
        this.batches.clear();
    
        int count = records.size();
    
        for (int batchIndex = 0; batchIndex < count; batchIndex++)
        {
            BatchHeader header = (BatchHeader)records.get(batchIndex);
            SpilledRecordReader batch = 
                this.createSegment(batchIndex, segmentName, rootStore, header);
            this.batches.add(batch);
            // The store's count grows by each header's item count.
            this.recordCount += header.getItemCountValue();
        }
    }

    /**
     * Returns how long a particular segment will be.
     * 
     * @param segmentIndex the segment to get the length of.
     * @return length of the segment.
     */
    int getSegmentLengthAt(int segmentIndex)
    {
        return ((SpilledRecordReader)this.batches.get(segmentIndex)).getItemCount();
    }

    /**
     * Returns the store's <code>StringCodec</code>, creating one if none exists.
     * 
     * @return the current StringCodec, creating a new one if one has not yet been
     *         created.
     */
    StringCodec getCodec()
    {
        if (this.codec == null)
        {
            this.codec = new StringCodec();
        }

        return this.codec;
    }

    /**
     * Converts the block number and value index into a single index value. Both
     * <code>blockNumber</code> and <code>valueIndex</code> are 0-based.
     * 
     * @param blockNumber the 0-based index of the batch wherein the requested value
     *            resides.
     * @param valueIndex the 0-based index of the value within <code>blockNumber</code>.
     * @return the integer that, when converted, returns the same block and value index
     *         (when calling <code>locate(int)</code>).
     */
    int toRecordNumber(int blockNumber, int valueIndex)
    {
        if (!this.variableBatches)
        {
            // This inverts the fixed mapping: batch 2, value 8005 at 16000 per batch gives 40005.
            return (blockNumber * this.getRecordsPerBatch()) + valueIndex;
        }
        
        SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(blockNumber);
        // In variable mode the result is the segment's first record number plus the offset.
        return segment.getSlotCount() + valueIndex;
    }

    /**
     * Returns the index of the segment containing the passed <code>recordNumber</code>.
     * If <code>variableBatches</code> is false, the index is calculated using the
     * formula: <br>
     * <code>(recordNumber / recordsPerBatch).</code><br>
     * Otherwise the segments are searched by their slot ranges.
     * 
     * @param recordNumber the 0-based record index.
     * @return the segment number that contains the requested record.
     */
    private int findSegmentIndex(int recordNumber)
    {
        if (!this.variableBatches)
        {
            return recordNumber / this.recordsPerBatch;
        }

        // test the batch that held the last requested record first
        if ((this.cachedBatchIndex != -1) && (this.cachedBatchIndex < this.batches.size()))
        {
            SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(this.cachedBatchIndex);
            int slot = segment.getSlotCount();
            // An empty segment gives maxSlot below slot, so it never matches.
            int maxSlot = slot + segment.getItemCount() - 1;
            if ((recordNumber >= slot) && (recordNumber <= maxSlot))
            {
                return this.cachedBatchIndex;
            }
        }

        // do a binary search to see if you have a match.
        int lowIndex = 0;
        // highIndex is exclusive. The search assumes segments are ordered by ascending,
        // non-overlapping slot ranges.
        int highIndex = this.batches.size();
        int midIndex = (lowIndex + highIndex) / 2;

        while (lowIndex < highIndex)
        {
            SpilledRecordReader segment = (SpilledRecordReader)this.batches.get(midIndex);
            int slot = segment.getSlotCount();
            int maxSlot = slot + segment.getItemCount() - 1;
            if ((recordNumber >= slot))
            {
                if ((recordNumber <= maxSlot))
                {
                    // The hit is cached so that sequential reads within one segment skip the
                    // search.
                    this.cachedBatchIndex = midIndex;
                    return midIndex;
                }
                else
                { // recordNumber > maxSlot
                    lowIndex = midIndex + 1;
                }
            }
            else
            { // recordNumber < slot
                highIndex = midIndex;
            }
            midIndex = (lowIndex + highIndex) / 2;
        }
        // Reached for a record number past the last segment, below the first, or in a gap between
        // ranges.
        throw new IllegalArgumentException("InvalidRecordNumber"); 
    }

}
