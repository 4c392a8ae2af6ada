/*
 * Keeps grid-value bindings as fixed 16-byte record headers in a GridRecordTable, with a parallel
 * list holding the live GridValue for each record index. bind first looks the key up by a linear
 * scan. A hit stores a live value in that record's list slot; a miss appends a new header and its
 * value together, so table and list stay aligned by index. lookup decodes the matched header and
 * returns its grid offset together with any live value. Matching compares group level, then either
 * the exact record number or a record range depending on the sort mode, then the crosstab index.
 */
package com.jalrolor.reports.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.io.ByteUtil;
import com.jalrolor.reports.common.io.RecordReader;
import com.jalrolor.reports.common.io.RecordWriter;
import com.jalrolor.reports.crosstab.CrosstabDefinition;
import com.jalrolor.reports.crosstab.CrossTabBase;
import com.jalrolor.reports.crosstab.CrosstabObject;
import com.jalrolor.reports.crosstab.GroupKey;
import com.jalrolor.reports.grid.CrosstabException;
import com.jalrolor.reports.grid.GridCellRef;
import com.jalrolor.reports.grid.GridKey;
import com.jalrolor.reports.grid.GridValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class provides an alternative implementation of {@link GridStore}.
 * <p>
 * Each binding between a {@link GridValue} and a data grid is kept in memory
 * as a record header packed inside a <code>byte[]</code>; the bound grid values
 * are held in a parallel list.
 * 
 */
class GridValueList implements GridStore
{
    /**
     * Create an empty list.
     */
    GridValueList()
        { setSortMode(SORT_BY_RANGE); }

    /**
     * Create an empty list with the given sort mode.
     * @param sortMode
     * Builds a sorted list.  A value of
     * <code>SORT_BY_RECORD</code> means each list element starts on its own record
     * index.  A value of <code>SORT_BY_RANGE</code> means each list element starts 
     * on its own record index, but occupies a range of consecutive records.
     */
    GridValueList( final int sortMode )
        { setSortMode(sortMode); }

    /**
     * Keeps the sort mode here and in the table; the table's copy is the one compare reads when
     * matching keys.
     */
    private void setSortMode( final int sortMode )
    {
        m_sortMode = sortMode;
        m_table.setSortMode(sortMode);
    }

    public void setCount( int count )
    {
        // Only sizes the table's storage; getCount still reports the number of records actually
        // held.
        m_table.setCapacity(count);
    }

    public int getCount()
    {
        return m_table.size();
    }

    /**
     * Builds one cell reference per stored header from its record number and crosstab index. The
     * group argument is not consulted, so every record is returned, and the set drops duplicate
     * references.
     */
    public Collection<GridCellRef> getValues( GroupKey group )
        throws CrosstabException
    {
        Set<GridCellRef> values = new HashSet<GridCellRef>();
        int size = m_table.size();
        for (int i = 0; i < size; ++i)
        {
            GridRecordHeader header = m_table.get(i);
            GridCellRef cr = new GridCellRef(header.printTimeRecordN, header.crossTabIndex);
            values.add(cr);
        }
        return values;
    }

    /**
     * Creates the value list lazily with one null slot per record already in the table. This keeps
     * slot i lined up with table record i even when records came from load before any bind; later
     * appends in add2 extend both together.
     */
    private List getGroups()
    {
        if (m_groups == null)
        {
            int size = getCount();
            m_groups = new ArrayList( size );
            // set it to the correct size.
            for (int i = 0; i < size; ++i)
            {
                m_groups.add( null );
            }
        }
        return m_groups;
    }

    public void load( RecordReader r )
        throws CrosstabException
    {
        CrystalAssert.check( r != null );
        // Only the record headers are read here; live values are not restored.
        m_table.load( r );
    }

    public void save( RecordWriter w )
        throws CrosstabException
    {
        if ( m_groups == null || m_groups.size() == 0 ) return;

        if ( m_table.size() == 0 ) return;

        m_table.setCapacity( w.getCount() );
    }

    //
    //  Return the table index for the specified key, or -1 if it is not there
    //
    private int indexOf( GridKey inKey )
        throws CrosstabException
    {
        // Only the field keys of this class carry the group level, record number and field needed
        // for matching, so any other key type is rejected.
        if( false == (inKey instanceof GridFieldKey ))
        {
            throw new IllegalArgumentException();
        }

        final GridFieldKey key  = (GridFieldKey)inKey;
        CrystalAssert.check( m_table != null );
        // The field's index serves as the crosstab index compared in the last step of compare;
        // add2 stores ctDef.getIndex() in the same place, so keys and headers agree.
        int index = m_table.findRecord( key.groupLevel, key.printTimeRecordN,
                                        getFieldId( key ) );
        CrystalAssert.check( index < m_table.size() );
        return index;
    }// int indexOf(GridKey)

    private short getFieldId( GridFieldKey key )
    {
        return key.field.getIndex();
    }

    public GridLookupResult lookup( GridKey gridKey )
        throws CrosstabException
    {
        GridValue retGridV = null;
        // A miss yields null, telling the caller to bind a complete value for this key.
        int  recordIndex   = indexOf( gridKey );
        if( recordIndex == -1 )
            return null;

        GridRecordHeader recordHeader = m_table.get( recordIndex );
        // Headers appended by bind always carry an offset other than -1, as checked there before
        // add2.
        CrystalAssert.check( recordHeader.offsetToGrid != -1 );

        final List groups = getGroups();
        CrystalAssert.check( groups != null );
        // The slot stays null until a live value is bound; in that case only the offset is
        // returned.
        if ( groups.get(recordIndex) != null )
            retGridV = (GridValue)groups.get(recordIndex);

        return new GridLookupResult( retGridV, recordHeader.offsetToGrid );
    } // GridValue lookup( GridKey )

    /**
     * Two modes, chosen by whether the key already has a header. An existing header takes a live
     * value, with sizes given as (-1, -1). A new key needs real sizes, and its header and value
     * are appended. Example: bind(k, v, 5, 200) for an unseen k appends a header covering 5
     * records from k's record number, with grid offset 200.
     */
    public void bind(final GridKey gridKey, final GridValue gridValue,
        int totalRecords, int offsetToGrid)
        throws CrosstabException
    {
        // NB Handles arguments which are (-1, -1) when managing live grid values.

        final List groups = getGroups();

        int index =  indexOf( gridKey );
        if( index != -1 )
        {
            // This is a _live_ grid value; only the value itself is stored here.
            CrystalAssert.check( totalRecords == -1 && offsetToGrid == -1 );
            // Each record takes a live value at most once.
            CrystalAssert.check(groups.get( index ) == null );
            groups.set( index, gridValue );
        }
        else
        {
            // This grid value is complete.
            CrystalAssert.check( totalRecords != -1 && offsetToGrid != -1 );
            this.add2( gridKey, gridValue , totalRecords , offsetToGrid );
        }
    } // void bind(GridKey, GridValue, ... )


    private void add2( GridKey gridKey, GridValue gridValue, int totalRecords, int offsetToGrid )
    throws CrosstabException
    {
        // The key's field must be a crosstab definition; its index becomes the header's crosstab
        // index.
        CrosstabDefinition ctDef = (CrosstabDefinition)gridKey.getField();
        GridFieldKey key         = (GridFieldKey)gridKey;
        short ctIndex            = ctDef.getIndex();
        final int groupLevel     = key.groupLevel;
        final int recordN        = key.printTimeRecordN;
        GridRecordHeader header  = new GridRecordHeader( key.groupLevel, recordN, totalRecords,
                                                         ctIndex, offsetToGrid );
        // Header and value are appended in the same step, so list slot and table record keep the
        // same index.
        m_table.append( header );
        getGroups().add( gridValue );
    }// void add2(GridKey, GridValue, int, int )

    public void removeField( CrossTabBase obj )
    {
        // no-op
    }
    public void clearAll()
    {
        // no-op
    }

    public void reset()
    {
        // Only the table is cleared; the value list keeps its slots.
        m_table.clear();
    }

    //
    //  A grid key class for the fieldless operands
    //
    static class GridFieldKey implements GridKey
    {
        /**
         * Group level and print-time record number are matched against stored headers; field
         * supplies the crosstab index.
         */
        final int             groupLevel;
        final int             printTimeRecordN;
        final CrosstabDefinition     field;

        GridFieldKey( final int groupLevel, final int printTimeRecordN,
                      final CrosstabDefinition ctDef )
        {
            super();
            this.groupLevel       = groupLevel;
            this.printTimeRecordN = printTimeRecordN;
            this.field            = ctDef;
        }
        public CrosstabObject getField() { return field; }
        public void setKeys( ArrayList k )  { }
        public ArrayList getKeys() { return null; }
        public ArrayList getExtraKeys() { return null; }
        public void setField(CrosstabObject ib) { }
        /**
         * Group lookup is not supported on this key; the check fails and null is returned.
         */
        public GroupKey getGroup()
        { CrystalAssert.check(false); return null; }
    }

    //
    //  A record header is simply an index to the complete grid value data
    //
    private class GridRecordHeader
    {
        /**
         * Record number and count describe the records this header covers; offsetToGrid locates
         * the complete grid data.
         */
        GridRecordHeader( final int groupLevel, final int printTimeRecordN,
                          final int nRecords, final int crossTabIndex,
                          final int offsetToGrid )
        {
            super();
            this.groupLevel         = groupLevel;
            this.printTimeRecordN   = printTimeRecordN;
            this.nRecords           = nRecords;
            this.crossTabIndex      = crossTabIndex;
            this.offsetToGrid       = offsetToGrid;
        }

        /**
         * Decodes the layout written by toBytes. groupLevel at byte 0 and crossTabIndex at byte 2
         * are shorts; printTimeRecordN at 4, offsetToGrid at 8 and nRecords at 12 are ints. The
         * order differs from the field order, so both methods must change together.
         */
        GridRecordHeader( final byte [] headerAsBytes  )
        throws CrosstabException
        {
            super();
            if( headerAsBytes == null ) { throw new NullPointerException(); }
            int offset = 0;
            this.groupLevel = ByteUtil.readShort( headerAsBytes, offset );
            offset += 2;
            this.crossTabIndex =
                ByteUtil.readShort( headerAsBytes, offset );
            offset += 2;
            this.printTimeRecordN = (int)
                ByteUtil.readInt( headerAsBytes, offset );
            offset += 4;
            this.offsetToGrid = (int)
                ByteUtil.readInt( headerAsBytes, offset );
            offset += 4;
            this.nRecords = (int)
                ByteUtil.readInt( headerAsBytes, offset );
            offset += 4;
        }

        byte [] toBytes()
        throws CrosstabException
        {
            // 2 + 2 + 4 + 4 + 4 = 16 bytes, matching the offsets the decoding constructor reads.
            byte [] bytes = new byte [ 16 ];
            int offset = 0;
            ByteUtil.writeShort( this.groupLevel, bytes, offset );
            offset += 2;
            ByteUtil.writeShort( this.crossTabIndex, bytes, offset );
            offset += 2;
            ByteUtil.writeInt( this.printTimeRecordN, bytes, offset );
            offset += 4;
            ByteUtil.writeInt( this.offsetToGrid, bytes, offset );
            offset += 4;
            ByteUtil.writeInt( this.nRecords, bytes, offset );
            offset += 4;
            return bytes;
        }

        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "groupLevel = " + groupLevel + "\n" );
            sb.append( "printTimeRecordN = " + printTimeRecordN + "\n" );
            sb.append( "nRecords = " + nRecords + "\n" );
            sb.append( "crossTabIndex = " + crossTabIndex + "\n" );
            sb.append( "offsetToGrid = " + offsetToGrid + "\n" );
            return sb.toString();
        }

        // Instance members
        int groupLevel = 0;
        int crossTabIndex     = 0;
        int printTimeRecordN  = 0;
        int offsetToGrid      = 0;
        // n Consecutive records that this entry represents.
        int nRecords          = 0;
    }// class GridRecordHeader



    //
    //  Hard coded sort and lookup is fine
    //
    private class GridRecordTable extends RecordTableBase
    {
        //
        //  Sort order is By groupLevel, then By (record offset),
        //  then by crosstab index
        //
        private int compare( GridRecordHeader struct1, GridRecordHeader struct2 )
        {

            if( struct1.groupLevel != struct2.groupLevel )
                return ( struct1.groupLevel < struct2.groupLevel ? -1 : 1 );

            // In record mode the record numbers must be equal for the comparison to go on to the
            // crosstab index.
            if( this.getSortMode() == SORT_BY_RECORD )
            {
                if ( struct1.printTimeRecordN != struct2.printTimeRecordN )
                    return (struct1.printTimeRecordN < struct2.printTimeRecordN ? -1 : 1);
            }
            else if ( this.getSortMode() == SORT_BY_RANGE )
            {
                // A range which starts at printTimeRecordN and occupies
                // the next nRecords.
                if( struct1.printTimeRecordN < struct2.printTimeRecordN )
                    return -1;
                // In indexOf, struct2 is the stored header, so its nRecords sets the range; the
                // probe from findRecord has nRecords 0 and only its start is used. Example: a
                // stored start of 10 with nRecords 5 matches probe records 10 through 14; 9
                // returns -1 and 15 returns 1.
                CrystalAssert.check( struct2.nRecords != 0 );
                if( struct1.printTimeRecordN >= struct2.printTimeRecordN + struct2.nRecords )
                    return 1;
            }
            // Reached when the record numbers match under either mode, or when the sort mode is
            // neither constant.
            if( struct1.crossTabIndex != struct2.crossTabIndex )
                return (struct1.crossTabIndex < struct2.crossTabIndex ? -1 : 1);
            return 0;
        }

        GridRecordHeader get( final int recordIndex )
        throws CrosstabException
        {
            if( recordIndex < 0 && recordIndex >= size() )
                throw new IndexOutOfBoundsException();
            // Each call decodes a fresh header from the stored bytes, so changes to the returned
            // object do not reach the table.
            return new GridRecordHeader( getBytes( recordIndex ) );
        }

        void append( final GridRecordHeader gridRecordHeader  )
        throws CrosstabException
        {
            appendBytes( gridRecordHeader.toBytes() );
        }

        int findRecord(final int groupLevel, final int printTimeRecordN,
                       final int crossTabIndex )
        throws CrosstabException
        {
            // Probe header with zero range and offset; only the compared fields matter.
            GridRecordHeader key = new GridRecordHeader( groupLevel, printTimeRecordN, 0,
                                                         crossTabIndex, 0 );
            return indexOf( key );
        }
        int indexOf( GridRecordHeader key )
        throws CrosstabException
        {
            CrystalAssert.check( key != null );
            // Linear scan that decodes every header and returns the first index comparing equal;
            // cost grows with table size whatever the sort mode.
            for( int i = 0; i < size(); ++i )
            {
                GridRecordHeader currentRecord = get( i );
                CrystalAssert.check( currentRecord != null );
                if( compare( key, currentRecord ) == 0 )
                    return i;
            }
            return -1;
        }
    }// RecordTable()

    /**
     * Parallel to m_table: slot i holds the live GridValue for record i, or null.
     */
    private List m_groups                          = null;
    private GridRecordTable m_table   = new GridRecordTable();
    /**
     * Sort mode values passed to the table and tested in compare.
     */
    static final int SORT_BY_RECORD                = 12;
    static final int SORT_BY_RANGE                 = 16;

    private int m_sortMode                         = 0;
}
