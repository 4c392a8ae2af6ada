/*
 * Walks the records of one batch in order, optionally through a permutation that reorders record
 * indices and a filter that skips excluded records. reset puts the position before the first
 * record, advance moves forward, isAtEnd tests the position and getCurrentIndex maps it through
 * the permutation. computeIndex reports how many positions the batch yields under the filter,
 * caching the answer once it is final. save and load move the cursor's counters, permutation and
 * null bitmask through a record archive.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.FixedSizeBitSet;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.IFetchFieldValues;

class RecordCursor
{
    /**
     * batchIndex is the batch passed to the filter. currentPosition is the step through the batch,
     * -1 before the first advance, and recordCount bounds both the walk and the permutation
     * length.
     */
    private int batchIndex;
    private int startIndex;
    private int currentPosition;
    private int recordCount;
    /**
     * -1 until computeIndex has a final answer. setFilter clears it so a new filter is asked
     * again.
     */
    private int cachedResult;
    private IFetchFieldValues fetcher;
    private int[] permutation;
    private FixedSizeBitSet nullMask;
    private RecordFilter filter;

    /**
     * Used by restore, which then calls load to fill the stored fields. The filter stays null.
     */
    private RecordCursor()
    {
        this.batchIndex = 0;
        this.startIndex = 0;
        this.currentPosition = -1;
        this.recordCount = 0;
        this.cachedResult = -1;
        this.fetcher = null;
        this.permutation = null;
        this.nullMask = null;
        this.filter = null;
    }

    /**
     * Starts before the first record with no permutation or filter. The second argument is the
     * record count and the third the start index.
     */
    RecordCursor( int batch, int record, int offset )
    {
        this.currentPosition = -1;
        this.cachedResult = -1;
        this.batchIndex = batch;
        this.recordCount = record;
        this.startIndex = offset;
    }

    int getBatchIndex()
    {
        return this.batchIndex;
    }

    int[] getPermutation()
    {
        return this.permutation;
    }


    /**
     * Meaningful only after advance has moved below recordCount. Before that, currentPosition is
     * -1, which with a permutation would index outside the array.
     */
    int getCurrentIndex()
    {
        return ( permutation == null ) ? currentPosition : permutation[currentPosition];
    }

    int getRecordCount()
    {
        return this.recordCount;
    }

    int getStartIndex()
    {
        return startIndex;
    }

    void reset()
    {
        currentPosition = -1;
        fetcher = null;
    }

    /**
     * Without a filter, advance steps one place. With a filter, it keeps stepping until the filter
     * accepts the mapped index or the position reaches recordCount, so isAtEnd then means no
     * further included record. For example, with 5 records and only index 3 included, advance from
     * -1 lands on 3, and the next advance runs to 5.
     */
    void advance()
    {
        if ( filter != null )
        {
            boolean include = false;
            while ( !include && ++currentPosition < recordCount )
            {
                if ( filter.isIncluded( this.batchIndex, getCurrentIndex() ) )
                {
                    include = true;
                }
            }
        }
        else
        {
            ++currentPosition;
        }
        fetcher = null;
    }

    void setFilter( RecordFilter colIndex )
    {
        this.filter = colIndex;
        this.cachedResult = -1;
    }

    /**
     * Returns the filter's end index for this batch, or recordCount without a filter. The value is
     * cached only once the filter reports complete, so an incomplete filter is asked again on
     * every call.
     */
    int computeIndex()
    {
        if ( cachedResult < 0 )
        {
            if ( this.filter == null )
            {
                cachedResult = this.recordCount;
            }
            else
            {
                int lastRecord = -1;
                int end = filter.getEndIndex( this.batchIndex );
                // only cache the result once the filter is complete
                if ( !filter.isComplete() )
                {
                    return end;
                }
                cachedResult = end;
            }
        }
        return cachedResult;
    }

    boolean isAtEnd()
    {
        return this.currentPosition >= recordCount;
    }

    /**
     * An identity permutation (permutation[i] == i for every i below recordCount) is stored as
     * null, so mapIndex and getCurrentIndex skip the lookup; e.g. {0,1,2} is dropped while {2,0,1}
     * is kept. With copy false, the caller's array is shared, and later changes to it are seen by
     * the cursor. The array must hold at least recordCount entries.
     */
    void setPermutation( int[] permutation, boolean copy )
    {
        this.permutation = null;
        if ( permutation == null )
        {
            return;
        }
        boolean identity = true;
        for ( int i = 0; i < this.recordCount; i++ )
        {
            if ( permutation[i] != i )
            {
                identity = false;
            }
        }
        if ( identity )
        {

            return;
        }
        if ( copy == false )
        {
            this.permutation = permutation;
        }
        else
        {
            this.permutation = new int[this.recordCount];
            for ( int i = 0; i < this.recordCount; i++ )
            {
                this.permutation[i] = permutation[i];
            }
        }
        fetcher = null;
    }

    /**
     * Writes the counters first, then a flag and recordCount permutation entries if a permutation
     * is held, then a flag and the null mask if one is held. load reads the same fields in this
     * order.
     */
    void save( ITslvOutputRecordArchive arch ) throws SaveLoadException
    {
        arch.writeRecordInfo( 94, 2048, 4 );
        arch.writeInt( this.batchIndex );
        arch.writeTag( this.startIndex );
        arch.writeCount( this.currentPosition );
        arch.writeCount( this.recordCount );
        arch.writeCount( this.cachedResult );
        final boolean hasPermutation = ( this.permutation != null );
        arch.writeBoolean( hasPermutation );
        if ( hasPermutation )
        {
            int val = 0;
            for ( int i = 0; i < this.recordCount; i++ )
            {
                val = this.permutation[i];
                arch.writeInt( val );
            }
        }

        final boolean hasNullBits = ( this.nullMask != null );
        arch.writeBoolean( hasNullBits );
        if ( hasNullBits )
        {

            // the mask is written one byte of bits at a time
            int currentValue = 0;
            // Each 32-bit block of the mask is written as four values of 8 bits, bit k of group j
            // coming from mask bit i*32+j*8+k. A 64-bit mask therefore gives 2 blocks and 8
            // written values.
            int blockLength = this.nullMask.getSize() / 32;
            for ( int i = 0; i < blockLength; i++ )
            {
                for ( int j = 0; j < 4; j++ )
                {
                    currentValue = 0;
                    for ( int k = 0; k < 8; k++ )
                    {

                        currentValue |= ( this.nullMask.isSet( i * 32 + j * 8 + k ) ? 1 : 0 ) << ( k % 8 );
                    }
                    arch.writeShort( currentValue );
                }
            }
        }
        arch.endRecord();
    }

    /**
     * Builds a fresh cursor from an archive. The filter is not part of the stored data and stays
     * null.
     */
    static RecordCursor restore( ITslvInputRecordArchive arch ) throws SaveLoadException, ArchiveException
    {
        RecordCursor cursor = new RecordCursor();
        cursor.load( arch );
        return cursor;
    }

    void load( ITslvInputRecordArchive arch ) throws SaveLoadException, ArchiveException
    {
        arch.readRecordInfoAt( 94, 2048, 47 );
        this.batchIndex = arch.readByte();
        this.startIndex = arch.readLength();
        this.currentPosition = arch.readUnsignedShort();
        this.recordCount = arch.readUnsignedShort();
        this.cachedResult = arch.readUnsignedShort();
        if ( arch.readBoolean() )
        {
            int val = 0;

            int[] permutation = new int[this.recordCount];
            int blockRead = 0;
            for ( int i = 0; i < this.recordCount; i++ )
            {
                val = arch.readByte();
                permutation[i] = val;
            }
            // copy is false because this array was just built here and nothing else holds it. An
            // identity ordering is still discarded by setPermutation.
            this.setPermutation( permutation, false );
        }

        // The mask is read only when the record has data left. One value is read per 8 records,
        // (recordCount + 7) / 8 in all, and each value's low 8 bits fill one quarter of a 32-bit
        // word; e.g. i=5 lands in bits[1] at bits 8-15.
        if ( arch.readRecordSize() > 0 && arch.readBoolean() )
        {
            int val = 0;

            int[] bits = new int[this.recordCount / 32 + 1];
            int blockRead = 0;
            for ( int i = 0; i < ( this.recordCount + 7 ) / 8; i++ )
            {
                val = arch.readInt();
                switch ( i % 4 )
                {
                case 0:
                    bits[i / 4] |= val & 0xff;
                    break;
                case 1:
                    bits[i / 4] |= ( val & 0xff ) << 8;
                    break;
                case 2:
                    bits[i / 4] |= ( val & 0xff ) << 16;
                    break;
                case 3:
                    bits[i / 4] |= ( val & 0xff ) << 24;
                    break;
                default:
                    break;
                }
            }
            this.nullMask = new FixedSizeBitSet( bits );
        }
        arch.endRecord();
    }

    /**
     * Returns the index unchanged when no permutation is held, which includes an identity
     * permutation that setPermutation discarded.
     */
    int mapIndex( int index )
    {
        if ( this.permutation == null )
        {
            return index;
        }
        return this.permutation[index];
    }

    boolean hasPermutation()
    {
        return this.permutation != null;
    }
}
