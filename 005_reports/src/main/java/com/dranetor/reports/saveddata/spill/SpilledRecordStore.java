package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.saveddata.model.FieldRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract segment that caches where each field's data lies within its records and
 * carries an optional record limit.
 */
abstract class SpilledRecordStore extends SpilledRecordReader
{
    /**
     * Mapping of <code>FieldRecord</code> to its location within the record data.
     */
    private Map placements = new HashMap();

    /**
     * The record limit; <code>Long.MAX_VALUE</code> while no limit is set.
     */
    protected long limit = Long.MAX_VALUE;

    /**
     * Constructor.
     * 
     * @param streamOwner the store that owns this segment.
     * @param segmentIndex the 0-based index of this segment.
     * @param appending whether the owning store was flushed.
     * @param listName the segment's name.
     * @param uniqueEntry the directory holding the segment.
     * @param batchHeader the header describing the segment.
     */
    public SpilledRecordStore(BatchStore streamOwner, int segmentIndex, boolean appending, String listName,
    				   DirectoryEntry uniqueEntry, BatchHeader batchHeader)
    {
        super(streamOwner, segmentIndex, appending, listName, uniqueEntry, batchHeader);
    }

    /**
     * Returns the <code>NamedBatchStore</code> that owns this segment.
     * 
     * @return the owning <code>NamedBatchStore</code>.
     */
    NamedBatchStore getTableSegment()
    {
        // Throws ClassCastException when the owning store is not a NamedBatchStore.
        return (NamedBatchStore)this.getContext();
    }

    /**
     * Returns the offset and length of the given field's data, computing and caching
     * them on first request.
     * 
     * @param field the field whose data is located.
     * @param valueSize the limit against which a split field's length is checked.
     * @return the location of the field's data.
     */
    FieldLayout.DataLocation getPlacement(FieldRecord field, int valueSize)
    {
        // Results are cached per field and never recomputed, so valueSize only matters on the
        // first call for a field.
        FieldLayout.DataLocation location = (FieldLayout.DataLocation)this.placements.get(field);
        if (location != null)
        {
            return location;
        }
        
        int[] fieldExtInfo = this.getHeader().getIndexes();
        CellValue cell = field.getCell();
        int readerOffset = 0;
        int dataSize = cell.getSize();
        int recordOffset = field.getExtent();
        int delta = 0;
        FieldLayout.DataLocation reader = new FieldLayout.DataLocation();

        if (fieldExtInfo != null)
        {
            // entries come in groups of three; the first and third of each are used
            for (int index = 0; index < fieldExtInfo.length; index += 3)
            {
                // The index table length must be a multiple of three, otherwise index + 2 runs
                // past the end.
                int recordStart = readerOffset + fieldExtInfo[index];
                int nextStart = readerOffset + fieldExtInfo[index + 2];

                // stop at the first group that starts past the field
                if ((recordStart - 2) >= recordOffset)
                {
                    // If no group breaks out, the caller's valueSize and a delta of 0 remain, so a
                    // split field keeps its full length.
                    valueSize = nextStart;
                    delta = recordStart - nextStart;
                    break;
                }

                // add delta
                readerOffset += recordStart - nextStart;
            }

            // Example: with indexes {10,0,6, 30,0,28} and extent 20, the first group adds 10-6=4
            // to readerOffset. The second group starts at 34, and 32 >= 20, so valueSize=32,
            // delta=2 and offset=16.
            reader.offset = recordOffset - readerOffset;
            reader.length = dataSize;
            if (cell.getValueTypeCopy() == ValueType.SPLITTABLE)
            {
                // In that example a SPLITTABLE field longer than 12 bytes (dataSize+16+4 > 32)
                // loses delta=2 bytes of length.
                if ((dataSize + reader.offset + readerOffset) > valueSize)
                {
                    reader.length -= delta;
                }
            }
        } 
        else
        {
            // Without an index table the field's extent is used as its offset unchanged.
            reader.offset = recordOffset;
            reader.length = dataSize;
        }
        this.placements.put(field, reader);
        return reader;
    }

    /**
     * @return the spill count from this segment's header.
     */
    int getCurrentLength()
    {
        return this.getHeader().getSpillCount();
    }

    /**
     * Sets the record limit of this segment.
     * 
     * @param maxRecord the limit to set.
     */
    void setLimit(long maxRecord)
    {
        this.limit = maxRecord;
    }

    /**
     * Accessor for the cached limit value.
     * 
     * @return the limit of this segment.
     */
    long getLimit()
    {
        return this.limit;
    }
        
    /**
     * Determines whether a limit has been set for this segment.
     * 
     * @return true if a limit was set for this segment.
     */
    boolean hasLimit()
    {
        // Long.MAX_VALUE is the no-limit sentinel, so setLimit(Long.MAX_VALUE) reads as no limit.
        return this.limit != Long.MAX_VALUE;
    }    
}
