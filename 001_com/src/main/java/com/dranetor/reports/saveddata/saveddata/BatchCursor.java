package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.saveddata.SavedDataException;

/**
 * Keeps information about the progress done while iterating over a batch. The cursor tracks the current position,
 * the cached row number and the row offset of the batch.
 */
class BatchCursor
{
    /**
     * Loaded as unsigned 16 bits, so the ordinal must lie in 0 to 65535 to round-trip.
     */
    private int ordinal = 0; // Unique ID of this batch.
    private int offset = 0; // Row offset of the first row in this batch.
    /**
     * -1 means before the first row; advance moves to 0.
     */
    private int current = -1; // Position within the batch filtered and unfiltered.
    private int size = 0; // Size of the batch.
    private RowFilter filter = null; // The filter used to control iteration.
    /**
     * -1 means not yet known, and setFilter resets it to that.
     */
    private int cachedRow = -1; // The last filtered row retrieved from the filter.
    private int rowMap[] = null; // Maps logical row numbers to physical batch rows.

    private BatchCursor()
    {
        // Do nothing.
    }

    /**
     * Constructs an instance with the given batch ordinal.
     *
     * @param ordinal The unique ID of the corresponding batch.
     * @param offset The row offset of the first row in the corresponding batch.
     * @param size The number of rows in this batch.
     */
    BatchCursor(int ordinal, int size, int offset)
    {
        this.ordinal = ordinal;
        this.size = size;
        this.offset = offset;
    }

    /**
     * Gets the unique ID of this batch.
     */
    int getOrdinal()
    {
        return ordinal;
    }

    /**
     * Gets the row currently being processed, translated through the row map if one is set.
     *
     * @return The row number of the row currently being processed.
     */
    int getCurrentRow()
    {
        // With a row map, current is a logical index that is translated to the physical row;
        // current must be within 0 to size - 1.
        return rowMap != null ? rowMap[current] : current;
    }

    /**
     * Gets the number of rows in this batch.
     */
    int getSize()
    {
        return size;
    }

    /**
     * Gets the row offset of this batch.
     */
    int getOffset()
    {
        return offset;
    }

    /**
     * Resets the iteration cursor of this batch.
     */
    void reset()
    {
        current = -1;
    }

    /**
     * Advances the iteration cursor to the next value.
     *
     * @throws SavedDataException To indicate any data access problems.
     */
    void advance() throws SavedDataException
    {
        if (filter != null)
        {
            boolean entryFound = false;
            // Skips rejected rows; if none are accepted, current ends at size and isAtEnd becomes
            // true.
            while (!entryFound && ++current < size)
            {
                entryFound = filter.isBitSet(ordinal, getCurrentRow());
            }
        }
        else
        {
            ++current;
        }
    }

    /**
     * Associates the cursor with the filter.
     *
     * @param filter A filter block may be directly passed into the cursor.
     */
    void setFilter(final RowFilter filter)
    {
        this.filter = filter;
        this.cachedRow = -1;
    }

    /**
     * Gets the cached row, retrieving it from the row filter if needed. The filter's result is only cached if the
     * filter has fixed rows.
     *
     * @return The row value of this batch.
     * @throws SavedDataException To indicate any data access problems.
     */
    int getRow() throws SavedDataException
    {
        if (cachedRow < 0)
        {
            if (filter == null)
            {
                // If the filter is not set, the entire data set is accepted.
                cachedRow = size;
            }
            else
            {
                final int row = -1;
                final int result = filter.countSetBits(ordinal);
                // A filter whose rows are not fixed is asked again on every call, so its result is
                // not cached.
                if (!filter.isComplete())
                {
                    return result;
                }
                cachedRow = result;
            }
        }
        return cachedRow;
    }

    /**
     * Returns <code>true</code> if the cursor position is at the end of the batch.
     *
     * @return <code>true</code> if the end of the batch has been reached, <code>false</code> otherwise.
     */
    boolean isAtEnd()
    {
        return current >= size;
    }

    /**
     * Gets the row map.
     *
     * @return The map that translates a logical row number to the physical batch row number or <code>null</code> if none is set.
     */
    int[] getRowMap()
    {
        return rowMap;
    }

    /**
     * Sets the row map.
     *
     * @param rowMap The map that translates a logical (sorted) row number to the physical batch row number.
     */
    void setRowMap(final int[] rowMap)
    {
        if (rowMap == null)
        {
            this.rowMap = null;
        }
        else
        {
            if (this.rowMap == null)
            {
                // The map is always allocated with the batch size and copied into, so later
                // changes to the caller's array do not affect the cursor.
                this.rowMap = new int[size];
            }
            assert rowMap.length == this.rowMap.length;
            System.arraycopy(rowMap, 0, this.rowMap, 0, rowMap.length);
        }
    }

    /**
     * Saves the cursor object.
     *
     * @param archive The primary output record archive.
     */
    void save(final ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // Write previous progress and the row map (if present).
        archive.startRecord(3605, 3072, 4);
        // Field order and widths must match loadFields exactly; current, size and cachedRow are
        // stored as signed 16 bits, so values above 32767 do not survive.
        archive.storeInt16u(ordinal);
        archive.storeInt32(offset);
        archive.storeInt16s(current);
        archive.storeInt16s(size);
        archive.storeInt16s(cachedRow);
        boolean recordHasRowMap = rowMap != null;
        archive.storeBoolean(recordHasRowMap);
        if (recordHasRowMap)
        {
            for (int i = 0; i < size; ++i)
            {
                // Row map entries are unsigned 16 bits, limiting physical rows to 0 to 65535.
                archive.storeInt16u(rowMap[i]);
            }
        }
        archive.endRecord();
    }

    /**
     * Loads the cursor object.
     *
     * @param archive The primary input record archive.
     *
     * @return The loaded cursor object.
     */
    static BatchCursor load(final ITslvInputRecordArchive archive) throws SaveLoadException
    {
        BatchCursor cursor = new BatchCursor();
        cursor.loadFields(archive);
        return cursor;
    }

    /**
     * Populates the fields.
     *
     * @param archive The primary input record archive.
     */
    private void loadFields(final ITslvInputRecordArchive archive) throws SaveLoadException
    {
        // The record is read with version 3072, the version save writes.
        archive.loadNextRecord(3605, 3072, 3601);
        ordinal = archive.loadInt16u();
        offset = archive.loadInt32();
        current = archive.loadInt16s();
        size = archive.loadInt16s();
        cachedRow = archive.loadInt16s();
        if (archive.loadBoolean())
        {
            rowMap = new int[size];
            for (int i = 0; i < size; ++i)
            {
                rowMap[i] = archive.loadInt16u();
            }
        }
        archive.skipRestOfRecord();
    }

}
