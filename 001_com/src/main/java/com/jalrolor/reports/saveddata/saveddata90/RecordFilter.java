package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;

import java.io.IOException;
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

    /**
     * A new, empty filter for the view's batches.
     */
    static RecordFilter create()
    {
        return new RecordFilter();
    }

    /**
     * The part kept in the view's record: the included count, the complete flag and the number of
     * batch bit sets. The bit sets themselves go to the filter stream (write(file)).
     */
    void write( ITslvOutputRecordArchive archive ) throws ArchiveException
    {
        archive.storeInt32( this.filteredCount );
        archive.storeBoolean( this.complete );
        archive.storeInt32( this.batches.size() );
    }

    /**
     * Reads what write(archive) wrote; the batch bit sets start empty until read(stream) fills them.
     */
    static RecordFilter read( ITslvInputRecordArchive archive ) throws ArchiveException
    {
        RecordFilter filter = create();
        filter.filteredCount = archive.loadInt32();
        filter.complete = archive.loadBoolean();
        int batchCount = archive.loadInt32();
        for ( int i = 0; i < batchCount; ++i )
        {
            filter.batches.add( new BitSet() );
        }
        return filter;
    }

    /**
     * Each batch bit set as a little-endian byte count followed by its bytes.
     */
    void write( BufferedRandomAccessFile file ) throws IOException
    {
        for ( BitSet batch : this.batches )
        {
            byte[] bits = batch.toByteArray();
            int n = bits.length;
            file.write( new byte[] { (byte) n, (byte) ( n >> 8 ), (byte) ( n >> 16 ), (byte) ( n >> 24 ) } );
            file.write( bits );
        }
    }

    /**
     * Reads the bit sets that write(file) wrote, one for each batch that read(archive) created.
     */
    void read( LEDataInputStream stream ) throws IOException
    {
        for ( int i = 0; i < this.batches.size(); ++i )
        {
            byte[] bits = new byte[stream.readInt()];
            stream.readFully( bits );
            this.batches.set( i, BitSet.valueOf( bits ) );
        }
    }
}
