package com.jalrolor.reports.saveddata.saveddata90;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * The records of the saved data that pass the view's filter: one bit set per batch, indexed by the
 * record's place in its batch, and a count of all included records. The filter is complete once
 * finish has run (every record has been offered). The com.dranetor twin is RowFilter (setBit,
 * isBitSet, countSetBits, getNthSetBit, isComplete/markComplete, getRecordCount).
 */
class RecordFilter
{
    private final List<BitSet> batches = new ArrayList<BitSet>();
    private int filteredCount = 0;
    private boolean complete = false;

    RecordFilter()
    {
    }

    /**
     * Marks the record at recordIndex of batch batchIndex as included. The bit sets of the batches
     * up to batchIndex are created as needed. Each record is included once.
     */
    void includeRecord( int batchIndex, int recordIndex )
    {
        while ( this.batches.size() <= batchIndex )
        {
            this.batches.add( new BitSet() );
        }
        BitSet batch = this.batches.get( batchIndex );
        assert !batch.get( recordIndex );
        batch.set( recordIndex );
        ++this.filteredCount;
    }

    /**
     * Batches past the last included record have no included records.
     */
    boolean isIncluded( int batchIndex, int recordIndex )
    {
        if ( batchIndex >= this.batches.size() )
        {
            return false;
        }
        return this.batches.get( batchIndex ).get( recordIndex );
    }

    /**
     * The number of included records of the batch: a cursor over the batch ends after that many.
     */
    int getEndIndex( int batchIndex )
    {
        if ( batchIndex >= this.batches.size() )
        {
            return 0;
        }
        return this.batches.get( batchIndex ).cardinality();
    }

    /**
     * The place in the batch of the batch's included record number n (zero-based).
     */
    int toPhysicalOffset( int batchIndex, int n )
    {
        BitSet batch = this.batches.get( batchIndex );
        int offset = batch.nextSetBit( 0 );
        for ( int i = 0; i < n; ++i )
        {
            offset = batch.nextSetBit( offset + 1 );
        }
        return offset;
    }

    int getFilteredCount()
    {
        return this.filteredCount;
    }

    boolean isComplete()
    {
        return this.complete;
    }

    void finish()
    {
        this.complete = true;
    }
}
