package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.RandomAccessStorage;
import com.dranetor.reports.common.filemanagement.SpilledFieldInfo;
import com.dranetor.reports.common.encryption.Rijndael;
import com.dranetor.reports.common.filemanagement.StreamBuilder;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.saveddata.offsetmanager.FieldOffsetItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Superclass for batches that spill large values to disk.
 */
abstract class SpillableBatch extends Batch
{
    /**
     * Field locations are cached per field. The recordLength passed on the first lookup decides
     * the cached result, and later lengths are ignored.
     */
    private Map<FieldOffsetItem, BufferedFieldRecord.FieldLocation> offsetCache = new HashMap<>();

    /**
     * The spill-start offset indicates the first spilled (long) value
     * managed by this batch.  All large (spilled) values are saved
     * to the temporary storage starting at spillStartOffset, in order.
     */
    private long spillStartOffset = Long.MAX_VALUE;
    // Bytes from this batch's first spill to the end of its last, other batches' spills included.
    private long spilledBytes = 0;

    /**
     * Create a new spillable batch with the given settings.
     */
    public SpillableBatch(BatchedRecordStore parent, int index, BatchDescriptor settings)
    {
        super(parent, index, settings);
    }

    /**
     * Create a new spillable batch with the given settings and shared handle
     * to an on-demand data source.
     */
    public SpillableBatch(BatchedRecordStore parent, int index, BatchDescriptor settings, SharedObject srinfo)
    {
        super(parent, index, settings, srinfo);
    }

    /**
     * Returns the owning store as a FileBackedRecord.
     *
     * @return The owning store as a FileBackedRecord.
     */
    FileBackedRecord getFileBatch()
    {
        return (FileBackedRecord) getStore();
    }

    BDPPmtFileHolder getFileHolder()
    {
        return getFileBatch().getSnapshotFileHolder();
    }

    BufferedFieldRecord.FieldLocation getFieldSlot(FieldOffsetItem field, int recordLength)
    {
        // Return the cached location if this field was already resolved.
        BufferedFieldRecord.FieldLocation location = offsetCache.get(field);
        if (location != null)
        {
            return location;
        }

        int streamOffsets[] = getHeader().getOffsets();
        Field f = field.getField();
        int fieldSize = f.getSize();
        int fieldOffset = field.getOffset();
        int adjustedFieldSize = fieldSize;
        // The offset of the field after removing the adjustments that come before it.
        int adjustedOffset = fieldOffset;

        // Without a stream offset table, the field's own offset and size are used unchanged.
        if (streamOffsets != null)
        {
            // Adjust the offset and length using the stream offset table,
            // which holds three entries per stream.
            int toAdjustOffset = recordLength;
            int truncation = 0;
            int adjustment = 0;   // Sum of adjustments
            for (int i = 0; i < streamOffsets.length; i += 3)
            {
                int streamOffset = streamOffsets[i + 0] + adjustment;
                int lazyOffset = streamOffsets[i + 2] + adjustment;
                if (streamOffset - 2 >= fieldOffset)
                {
                    toAdjustOffset = lazyOffset;
                    truncation = streamOffset - lazyOffset;
                    break;
                }
                adjustment += streamOffset - lazyOffset;
            }
            // Convert to a relative offset into field data.
            adjustedOffset = fieldOffset - adjustment;
            // A string field that runs past the limit is shortened.
            if (f.getValueType() == ValueType.string && adjustedOffset + fieldSize + adjustment > toAdjustOffset)
            {
                adjustedFieldSize -= truncation;
            }
        }

        // Cache the new field location for this field.
        location = new BufferedFieldRecord.FieldLocation();
        location.offset = adjustedOffset;
        location.length = adjustedFieldSize;
        offsetCache.put(field, location);

        return location;
    }

    int getRecordCount()
    {
        return getHeader().getPhysicalRecordCount();
    }

    /**
     * Has this batch started spilling values?
     *
     * @return if spilling is started.
     */
    boolean isSpillStarted()
    {
        return spillStartOffset != Long.MAX_VALUE;
    }

    /**
     * @param spillStartOffset The first spilled (long) value
     * managed by this batch.  All large (spilled) values are saved
     * to the temporary storage starting at spillStartOffset, in order.
     */
    void setSpillStartOffset(long spillStartOffset)
    {
        this.spillStartOffset = spillStartOffset;
    }

    long getSpillStartOffset()
    {
        return spillStartOffset;
    }

    void addSpilledBytes(long spilledBytes)
    {
        this.spilledBytes += spilledBytes;
    }

    /**
     * Writes a block of bytes to the temporary storage.
     *
     * @param data The data to save.
     */
    SpilledFieldInfo spillValue(byte[] data) throws SavedDataException
    {
        long streamLocation;
        try
        {
            SpillableBatch batch = this;
            BatchedRecordStore parent = batch.getStore();
            BatchDescriptor settings = batch.getHeader();

            RandomAccessStorage fileRef = parent.openStorage(parent.getTempStorage());

            // Spilled values are always appended at the current end of the temporary storage.
            long batchStartLocation = fileRef.length();
            // The first spill of a batch records where its spill data starts and marks the batch,
            // and the store, as closed. Later spills leave both unchanged.
            if (!settings.isClosed())
            {
                // the "closed" flag indicates we've already been spilling for this batch
                // otherwise we need to init spilling.
                setSpillStartOffset(batchStartLocation);
                parent.setAnyBatchClosed(true);
                settings.setClosed(true);
            }

            // Save the data and record its location.
            fileRef.seek(batchStartLocation);
            fileRef.write(data,0,data.length);

            // Stream location is relative to the start location.
            streamLocation = batchStartLocation - getSpillStartOffset();
            spilledBytes = streamLocation + data.length;
        }
        catch (IOException e)
        {
            throw new SavedDataException("JRC00002065", "", SavedDataResources.getFactory(), "FailedToSpillValue", e);
        }
        return new SpilledFieldInfo(true, streamLocation, data.length);
    }

    /**
     * Moves data that's been spilled to disk into its final save location.
     *
     * @param destFileHolder where to put the stream.
     * @return The result of the stream builder, or 0 if nothing was spilled.
     */
    int writeStream(BDPPmtFileHolder destFileHolder) throws IOException, SavedDataException
    {
        // Write the spilled data only if spilling has actually been started.
        final BatchDescriptor settings = getHeader();
        // A batch that was never closed has spilled nothing, so no stream is written and 0 is
        // returned.
        if (!settings.isClosed())
        {
            return 0;
        }

        CrystalAssert.ASSERT(isSpillStarted());

        // Build the stream options.
        StreamBuilder.StreamOptions options = new StreamBuilder.StreamOptions();
        options.compress = true;
        options.encryption.legacyFlag = true;
        // The stream is encrypted with this batch's cipher type and key.
        options.encryption.keySizeBits = Rijndael.DEFAULT_KEY_SIZE;
        options.encryption.defaultKey = getKey();

        // spilledBytes bytes are copied from spillStartOffset in the spill storage. This must be
        // the same storage spillValue appended to.
        return StreamBuilder.copyStorageRange(((FileBackedRecord) getStore()).openStorage(),
                spillStartOffset,
                spilledBytes,
                options,
                destFileHolder.getStorage());
    }
}
