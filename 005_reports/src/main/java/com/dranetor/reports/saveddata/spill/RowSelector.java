package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.BitArray;
import com.dranetor.reports.common.LoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ArchiveReader;
import com.dranetor.reports.reportdefinition.FieldKey;

// Referenced classes of package com.dranetor.reports.saveddata.spill:
//            RowFilter

class RowSelector
{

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
        current = -1;
        filterSource = null;
    }

    void advance()
    {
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
        filterSource = null;
    }

    void setFilter(RowFilter rowfilter)
    {
        filter = rowfilter;
        total = -1;
    }

    int getTotal()
    {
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

    static RowSelector read(ArchiveReader reader)
        throws LoadException, ArchiveException
    {
        RowSelector rowselector = new RowSelector();
        rowselector.readFrom(reader);
        return rowselector;
    }

    void readFrom(ArchiveReader reader)
        throws LoadException, ArchiveException
    {
        reader.beginRecord(94, 2049, 47);
        start = reader.readUnsignedInt();
        count = reader.readUnsignedShort();
        current = reader.readInt();
        limit = reader.readInt();
        total = reader.readInt();
        if(reader.readBoolean())
        {
            if(limit < 0 || limit > reader.remainingBytes())
                throw new IllegalStateException("Row selector index count exceeds the record data.");
            int values[] = new int[limit];
            int i = 0;
            for(int j = 0; j < limit; j++)
                values[j] = reader.readUnsignedInt();

            setIndexes(values, false);
        }
        if(reader.remainingBytes() > 0 && reader.readBoolean())
        {
            if(limit < 0 || limit / 8 > reader.remainingBytes())
                throw new IllegalStateException("Row selector bit count exceeds the record data.");
            // Packs the stored bytes little-endian into 32-bit words.
            int bits[] = new int[(limit / 32 + 1)];
            for(int l = 0; l < (limit + 7) / 8; l++)
            {
                int octet = reader.readByte();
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
        reader.endRecord();
    }

    int mapIndex(int i)
    {
        if(indexes == null)
            return i;
        else
            return indexes[i];
    }

    boolean isAtEnd()
    {
        return current >= limit;
    }

    boolean hasIndexes()
    {
        return indexes != null;
    }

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
