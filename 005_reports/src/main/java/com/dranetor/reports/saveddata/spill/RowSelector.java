/*
 * Tracks a cursor over a run of positions that begins at row start and has limit positions,
 * optionally remapped to rows through an index array and thinned by a RowFilter. Callers reset,
 * then call advance, reading getCurrent until isAtEnd; getCurrent and mapIndex translate a
 * position through indexes when they are present. getTotal caches the row total, taken from limit
 * or from an exact filter count. readFrom restores this state, plus an optional packed bit set,
 * from one archive record, and read builds a new selector that way.
 */
package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.BitArray;
import com.dranetor.reports.common.LoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.reportdefinition.FieldKey;

// Referenced classes of package com.dranetor.reports.saveddata.spill:
//            RowFilter

class RowSelector
{

    /**
     * Takes the start row, the number of positions (limit) and count; the cursor begins before the
     * first position and the total is unknown (-1).
     */
    RowSelector(int i, int j, int k)
    {
        start = 0;
        count = 0;
        current = -1;
        limit = 0;
        total = -1;
        filterSource = null;
        indexes = null;
        bitSet = null;
        filter = null;
        start = i;
        limit = j;
        count = k;
    }

    private RowSelector()
    {
        start = 0;
        count = 0;
        current = -1;
        limit = 0;
        total = -1;
        filterSource = null;
        indexes = null;
        bitSet = null;
        filter = null;
    }

    int getStart()
    {
        return start;
    }

    int getCurrent()
    {
        // current is a position, not a row; when indexes are present it is looked up there, so the
        // cursor must be on a valid position between 0 and limit - 1.
        return indexes != null ? indexes[current] : current;
    }

    int getLimit()
    {
        return limit;
    }

    int getCount()
    {
        return count;
    }

    void reset()
    {
        // -1 means before the first position, so the next advance moves to position 0.
        current = -1;
        filterSource = null;
    }

    void advance()
    {
        // With a filter, steps forward until the filter accepts the mapped row or the position
        // reaches limit. For example, with limit 5, no indexes and only row 3 accepted, current
        // ends at 3; if no row is accepted it ends at 5, which isAtEnd reports.
        if(filter != null)
        {
            boolean flag = false;
            do
            {
                if(flag || ++current >= limit)
                    break;
                if(filter.accepts(start, getCurrent()))
                    flag = true;
            } while(true);
        } else
        {
            current++;
        }
        // filterSource is cleared by every cursor change: advance, reset and setIndexes.
        filterSource = null;
    }

    void setFilter(RowFilter rowfilter)
    {
        filter = rowfilter;
        // The cached total depends on the filter, so it is recomputed on the next getTotal.
        total = -1;
    }

    int getTotal()
    {
        // Only an exact filter count is cached; an estimate is returned as is and asked for again
        // on later calls.
        if(total < 0)
            if(filter == null)
            {
                total = limit;
            } else
            {
                int i = -1;
                int j = filter.count(start);
                if(!filter.isCountExact())
                    return j;
                total = j;
            }
        return total;
    }

    static RowSelector read(ITslvInputRecordArchive reader)
        throws LoadException, ArchiveException
    {
        RowSelector rowselector = new RowSelector();
        rowselector.readFrom(reader);
        return rowselector;
    }

    void readFrom(ITslvInputRecordArchive reader)
        throws LoadException, ArchiveException
    {
        // Positions the reader on the selector's record; the fields below are loaded one after
        // another, so their order must match the stored layout.
        reader.loadRecord(94, 2049, 47);
        start = reader.loadInt32();
        count = reader.loadInt16u();
        current = reader.loadInt32();
        limit = reader.loadInt32();
        total = reader.loadInt32();
        // An optional array of limit ints follows; limit is checked against the bytes left in the
        // record before the array is allocated.
        if(reader.loadBoolean())
        {
            if(limit < 0 || limit > reader.getNBytesLeftInRecord())
                throw new IllegalStateException("Row selector index count exceeds the record data.");
            int values[] = new int[limit];
            int i = 0;
            for(int j = 0; j < limit; j++)
                values[j] = reader.loadInt32();

            // The freshly read array is adopted without copying.
            setIndexes(values, false);
        }
        // A second optional section holds limit bits packed into bytes; it is read only if the
        // record still has data left.
        if(reader.getNBytesLeftInRecord() > 0 && reader.loadBoolean())
        {
            if(limit < 0 || limit / 8 > reader.getNBytesLeftInRecord())
                throw new IllegalStateException("Row selector bit count exceeds the record data.");
            // Packs the stored bytes little-endian into 32-bit words.
            int bits[] = new int[(limit / 32 + 1)];
            // Reads (limit + 7) / 8 bytes, rounding up. For example, limit 20 reads 3 bytes, which
            // fill the low 24 bits of bits[0].
            for(int l = 0; l < (limit + 7) / 8; l++)
            {
                int octet = reader.loadInt8u();
                switch(l % 4)
                {
                case 0: // '\0'
                    bits[l / 4] |= octet & 0xff;
                    break;

                case 1: // '\001'
                    bits[l / 4] |= (octet & 0xff) << 8;
                    break;

                case 2: // '\002'
                    bits[l / 4] |= (octet & 0xff) << 16;
                    break;

                case 3: // '\003'
                    bits[l / 4] |= (octet & 0xff) << 24;
                    break;
                }
            }

            bitSet = new BitArray(bits);
        }
        // Skips any trailing fields so the reader ends at the record boundary.
        reader.skipRestOfRecord();
    }

    /**
     * Translates a position to a row through indexes, or returns it unchanged when there are none.
     */
    int mapIndex(int i)
    {
        if(indexes == null)
            return i;
        else
            return indexes[i];
    }

    boolean isAtEnd()
    {
        // True once advance has moved past the last position, limit - 1.
        return current >= limit;
    }

    boolean hasIndexes()
    {
        return indexes != null;
    }

    /**
     * With flag true, copies the first limit values, so values must hold at least limit entries;
     * with flag false the array is shared as given. A null array clears the mapping.
     */
    void setIndexes(int values[], boolean flag)
    {
        indexes = null;
        if(values == null)
            return;
        if(flag)
        {
            indexes = new int[limit];
            for(int i = 0; i < limit; i++)
                indexes[i] = values[i];

        } else
        {
            indexes = values;
        }
        filterSource = null;
    }

    private int start;
    private int count;
    private int current;
    private int limit;
    private int total;
    private FieldKey filterSource;
    private int indexes[];
    private BitArray bitSet;
    private RowFilter filter;
}
