/*
 * Reads the values of a field spilled to files, addressed through a list of offsets into the data
 * file kept in value order. seek chooses the current offset, and getValue and getLength lazily
 * read and cache the value and the 16-bit entry count stored after it. loadRecords then reads that
 * many entry pointers that follow the count, each resolving through the offset file to a reference
 * id plus either an index range or a bitmap. search locates a value by binary search over the
 * offsets, copyValues transfers the current entries into new files, and save and load keep the
 * offset list in an archive.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.value.CrystalValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SpilledFieldCursor
{

    private FieldIndex owner;


    /**
     * The file position is shared between getValue and loadRecords or copyValues. The entry
     * pointers are read from wherever the value and its count left off, so nothing may read this
     * file in between.
     */
    private LEBufferedRandomAccessFile dataFile;


    /**
     * Holds the entries the pointers address, at pointer + valueOffset.
     */
    private LEBufferedRandomAccessFile offsetFile;


    /**
     * Added to each stored offset to give the data-file position of a value.
     */
    private long baseOffset;


    private long valueOffset;


    /**
     * addOffset adds Long objects and load adds Integer objects, so readers go through Number.
     */
    private List offsets;


    /**
     * Index into offsets of the current value. seek keeps it within the list after any successful
     * move.
     */
    private int offsetIndex;


    private CrystalValue currentValue;


    private int currentLength;


    private boolean exhausted;


    /**
     * Entries for the current offset, filled by loadRecords and cleared by every seek.
     */
    private List records;


    /**
     * Set once shareFile has replaced dataFile, so later calls do nothing.
     */
    private boolean fileWrapped;


    /**
     * Byte sizes of the two entry forms copyValues moves. An entry whose flag is set occupies
     * COMPACT_SIZE bytes; otherwise it occupies FULL_SIZE.
     */
    private static final int FULL_SIZE = 129;


    private static final int COMPACT_SIZE = 8;


    SpilledFieldCursor( FieldIndex owner, LEBufferedRandomAccessFile dataFile, LEBufferedRandomAccessFile offsetFile, long baseOffset, long valueOffset )
    {
        this.owner         = owner;
        this.dataFile      = dataFile;
        this.offsetFile    = offsetFile;
        this.baseOffset    = baseOffset;
        this.valueOffset   = valueOffset;
        this.offsets       = new ArrayList();
        this.offsetIndex   = 0;
        this.currentValue  = null;
        this.currentLength = 0;
        this.exhausted     = false;
        this.records       = new ArrayList();
        this.fileWrapped   = false;
    }

    private SpilledFieldCursor()
    {
        this.owner         = null;
        this.dataFile      = null;
        this.offsetFile    = null;
        this.baseOffset    = 0;
        this.valueOffset   = 0;
        this.offsets       = new ArrayList();
        this.offsetIndex   = 0;
        this.currentValue  = null;
        this.currentLength = 0;
        this.exhausted     = false;
        this.records       = new ArrayList();
        this.fileWrapped   = false;
    }


    void addOffset( long offset )
    {
        Long meh = new Long( offset );
        this.offsets.add( meh );
    }

    /**
     * Reads the value at the current offset on the first call and caches it until the next seek. A
     * null read marks the cursor exhausted. The count read just after the value is what getLength
     * returns.
     */
    CrystalValue getValue() throws IOException
    {
        if ( this.exhausted )
        {
            CrystalAssert.assertTrue( this.currentValue == null );
        }
        else if ( this.currentValue == null )
        {
            CrystalAssert.assertTrue( this.offsetIndex < this.offsets.size() );
            // The stored offset is narrowed to int before baseOffset is added.
            long offset = ( (Number) this.offsets.get( this.offsetIndex ) ).intValue() + baseOffset;


            this.dataFile.seek( offset );

            this.currentValue = dataFile.readValue( owner.getValueType() );
            if ( this.currentValue == null )
            {
                this.exhausted = true;
            }


            this.currentLength = dataFile.readUnsignedShort();
        }
        return currentValue;
    }


    /**
     * A negative index steps to the next offset, e.g. from offset 2 of 5 to 3. At the last offset
     * a negative index returns false and leaves all state untouched. An index at or past the end
     * is clamped to the last offset and returns false, but the cached value and entries are
     * already cleared, so callers must check the result.
     */
    boolean seek( int index )
    {
        if ( index < 0 && this.offsetIndex == this.offsets.size() - 1 )
        {
            return false;
        }

        if ( index < 0 )
        {
            this.offsetIndex++;
        }
        else
        {
            this.offsetIndex = index;
        }

        this.exhausted     = false;
        this.currentValue  = null;
        this.currentLength = 0;

        this.records.clear();
        if ( this.offsetIndex >= this.offsets.size() )
        {
            this.offsetIndex = this.offsets.size() - 1;
            return false;
        }
        return true;
    }


    int getOffsetCount()
    {
        return this.offsets.size();
    }


    /**
     * Forces getValue when no count is cached yet, which also positions the data file just after
     * the count.
     */
    int getLength() throws IOException
    {
        if ( this.currentLength == 0 )
        {
            getValue();
        }
        return this.currentLength;
    }

    /**
     * With first set, search only checks whether the first offset holds a null value. Otherwise it
     * binary searches, using the current offset index as the first probe, and returns true with
     * the cursor left on the equal value. For example, with 7 offsets, the cursor at 0 and the
     * target at index 4: probe 0 is smaller, so start=1 and the next probe is (7-1)/2+1=4, which
     * is equal.
     */
    boolean search( CrystalValue targetValue, boolean first, Long offsetLong ) throws IOException
    {

        Long offset = null;
        boolean valueSame = false;
        int value = -1;
        int offsetCount = getOffsetCount();
        int start = 0;
        int middle = offsetCount;
        int end = this.offsetIndex;
        // With no offsets, it asserts and reports no match.
        if ( offsetCount == 0 )
        {

            offsetLong = new Long( 0 );
            CrystalAssert.assertWithMessage( false, "There should be at least one value in the spilled values. Should this be an exception?" );
            return valueSame;
        }
        else if ( first )
        {
            if ( seek( 0 ) && ( this.getValue() == null ) )
            {
                valueSame = true;
            }
            offset = null;

            offsetLong = new Long( 0 );
            return valueSame;
        }
        else
        {

            // binary search over the spilled values
            while ( value != 0 && start <= middle && end < offsetCount )
            {

                seek( end );
                value = targetValue.compareTo( this.getValue(), this.owner.getComparator() );
                if ( value != 0 )
                {
                    if ( value < 0 )
                    {
                        middle = end - 1;
                    }
                    else
                    {
                        start = end + 1;
                    }
                    end = ( middle - start ) / 2 + start;
                }
                offset = null;
            }
            valueSame = ( value == 0 ) ? true : false;
            offsetLong = new Long( end );
        }
        return valueSame;
    }


    /**
     * Seeks to offset index, loads its entries and returns entry subIndex. An index outside the
     * offsets, or a subIndex at or beyond the entry count, asserts and returns null.
     */
    IndexEntry getRecord( int index, int subIndex ) throws IOException
    {
        if ( !seek( index ) || subIndex >= getLength() )
        {
            CrystalAssert.assertWithMessage( false, "invalid index. Should this be an exception?" );
            return null;
        }

        loadRecords();
        return (IndexEntry) this.records.get( subIndex );
    }


    /**
     * The returned list is the cursor's own; the next seek clears it and a later load refills it.
     */
    List getRecords( int index ) throws IOException
    {
        if ( !seek( index ) )
        {
            CrystalAssert.assertWithMessage( false, "Invalid index. Should this be an exception?" );
            return null;
        }
        loadRecords();
        return this.records;
    }


    /**
     * Writes the offset count, then each offset narrowed to int.
     */
    void save( ITslvOutputRecordArchive archive ) throws SaveLoadException, ArchiveException
    {
        archive.writeRecordInfo( 114, 1793, 4 );
        int length = this.getOffsetCount();
        archive.writeTag( length );
        for ( int i = 0; i < length; i++ )
        {
            archive.writeTag( ( (Number) this.offsets.get( i ) ).intValue() );
        }
        archive.endRecord();
    }


    /**
     * Expects an empty offset list. Loaded offsets are stored as Integer, which getValue and save
     * read through Number.
     */
    void load( ITslvInputRecordArchive archive ) throws SaveLoadException, ArchiveException
    {
        archive.readRecordInfoAt( 114, 1793, 46 );
        Integer meh = null;
        int value = 0;
        int length = archive.readLength();
        CrystalAssert.assertTrue( this.offsets.size() == 0 );
        for ( int i = 0; i < length; i++ )
        {
            value = archive.readLength();
            meh = new Integer( value );
            this.offsets.add( meh );
        }
        archive.endRecord();
    }


    /**
     * Reads getLength() entry pointers from dataFile, so it must follow getValue on the same
     * offset with no reads in between. Without newData, each pointer is written to newOffsets
     * unchanged. With newData, each entry is copied from offsetFile and its pointer is rewritten
     * relative to the owner's data base offset; e.g. with newData at base+300, entries of 129 and
     * 8 bytes get pointers 300 and 429.
     */
    void copyValues( LEBufferedRandomAccessFile newOffsets, LEBufferedRandomAccessFile newData ) throws IOException
    {
        int count = this.getLength();
        long offset = 0;
        byte[] buffer = new byte[FULL_SIZE];

        if ( newData != null )
        {
            long start = owner.getDataBaseOffset();
            offset = newData.syncPosition() - start;
        }

        for ( int i = 0; i < count; i++ )
        {
            long valueOffset = this.dataFile.readInt();
            if ( newData != null )
            {
                // the flag two bytes into the entry tells which entry size is stored
                this.offsetFile.seek( valueOffset + this.valueOffset + 2 );

                boolean spilledToDisk = this.offsetFile.readBoolean();
                this.offsetFile.seek( valueOffset + this.valueOffset );

                int size = ( spilledToDisk ? COMPACT_SIZE : FULL_SIZE );
                this.offsetFile.readFully( buffer, 0, size );
                newData.writeBytes( buffer, 0, size );
                valueOffset = offset;
                offset += size;
            }

            newOffsets.writeInt( (int) valueOffset );
        }
    }


    /**
     * Replaces dataFile with a new little-endian wrapper around the same underlying file, at most
     * once.
     */
    void shareFile()
    {

        if ( fileWrapped )
        {
            return;
        }
        fileWrapped = true;

        BufferedRandomAccessFile sharedFile = dataFile.getFile();

        this.dataFile = null;
        this.dataFile = new LEBufferedRandomAccessFile( sharedFile );
    }


    /**
     * Skips reading when the list already holds as many entries as the count. Otherwise it reads
     * count pointers starting from the data-file position left after the count.
     */
    private void loadRecords() throws IOException
    {
        int count = this.getLength();

        if ( ( this.records.size() > 0 ) && ( this.records.size() == count ) )
        {
            return;
        }

        long offsetCursor = 0;
        Integer[] refIdHolder = new Integer[1];
        Integer refIdNew = null;
        for ( int i = 0; i < count; i++ )
        {
            offsetCursor = this.dataFile.readInt();
            // A true flag means the entry stores two unsigned 16-bit indices, read as its range. A
            // false flag means a bitmap follows and is read into the entry instead.
            boolean noMatch = this.matchesAt( offsetCursor, refIdHolder );
            refIdNew = refIdHolder[0];
            IndexEntry record = new IndexEntry( refIdNew.intValue(), noMatch );
            if ( noMatch )
            {
                record.setRange( this.readIndex(), this.readIndex() );
            }
            else
            {
                this.writeRecord( record.getBitmap() );
            }
            this.records.add( record );
        }
    }


    /**
     * Seeks only when the target position differs from the file length. It then reads a 16-bit
     * reference id, returned through refIdOut, followed by the flag byte.
     */
    private boolean matchesAt( long spillOffset, Integer[] refIdOut ) throws IOException
    {
        if ( this.offsetFile.getFileLength() != spillOffset + this.valueOffset )
        {
            this.offsetFile.seek( spillOffset + this.valueOffset );
        }
        int refIdNew = (int) this.offsetFile.readShort();
        refIdOut[0] = new Integer( refIdNew );
        return this.offsetFile.readBoolean();
    }


    private int readIndex() throws IOException
    {
        return this.offsetFile.readUnsignedShort();
    }


    /**
     * Fills the first 125 bytes of the bitmap from offsetFile at its current position.
     */
    private void writeRecord( IndexEntry.Bitmap bitmap ) throws IOException
    {
        this.offsetFile.readFully( bitmap.bits, 0, 125 );
    }

}
