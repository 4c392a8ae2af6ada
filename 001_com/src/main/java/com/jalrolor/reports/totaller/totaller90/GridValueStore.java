/*
 * Stores cross-tab grid entries as fixed-size byte records in a RecordTree, with a parallel list
 * of grid field values that shares their indexes. put looks a key up by group level, print-time
 * record number and cross-tab index. A match gets its value filled in; otherwise a new record is
 * appended together with its value. find returns a match's value, which may still be null, with
 * its grid offset. The record size chosen at construction sets both the byte layout and how keys
 * match: 12-byte records match exact record numbers, while 16-byte records also store a record
 * count and match any number in that range.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.ValueGridKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * <p>
 * <b>Purpose:</b> Temporary storage used to build cross tab grids.
 * <p>
 * <b>Description:</b> Keeps fixed-size records keyed by group level, print time record number and
 * cross tab index, together with the grid field values stored for each record.
 */
class GridValueStore implements ArchiveContext
{
    /**
     * Record sizes in bytes, also used as key modes: 12 bytes compare print-time record numbers
     * exactly, 16 bytes add a record count and match a range.
     */
    static final int KEY_MODE_PLAIN = 12;
    static final int KEY_MODE_RANGE = 16;

    /**
     * Built lazily by getValues; index i holds the value for record i of the tree.
     */
    private List values = null;
    private RecordTree tree = new RecordTree();
    /**
     * Given to the tree as its record size; StoreRecord.toBytes writes 12 bytes only when this
     * equals KEY_MODE_PLAIN, and 16 otherwise.
     */
    private int maxLevel = 0;
    
    /**
     * Default CTOR
     */
    GridValueStore()
    {
        // The default uses 16-byte range records.
        initialize(KEY_MODE_RANGE);
    }
    
    GridValueStore(int maxLevel)
    {
        initialize(maxLevel);
    }

    private void initialize(int maxLevel)
    {
        this.maxLevel = maxLevel;
        tree.setRecordSize(maxLevel);
    }

    public void setDefaultCapacity(int defaultCapacity)
    {
        tree.setDefaultCapacity(defaultCapacity);
    }

    public int getRecordCount()
    {
        return tree.getRecordCount();
    }

    public Collection<ValueGridKey> getGridKeys(IDataSource ds) throws TotallerException
    {
        // Collects (print-time record number, cross-tab index) pairs from every record, across
        // group levels, into a HashSet, so pairs equal under ValueGridKey's equality appear once.
        Set<ValueGridKey> set = new HashSet<ValueGridKey>();
        int cnt = tree.getRecordCount();
        for ( int i = 0 ; i < cnt ; ++i )
        {
            StoreRecord sr = tree.get(i);
            set.add( new ValueGridKey(sr.printTimeRecordN, sr.crossTabIndex) );
        }
        return set;
    }
    
    private List getValues()
    {
        // Built on first use with one null per record already in the tree, for example after load,
        // so list indexes line up with record indexes; later inserts append to it.
        if (values == null )
        {
            int numEntries = getRecordCount();
            values = new ArrayList(numEntries);            
            //just post pad it with null
            for ( int i = 0 ; i < numEntries; ++i )
            {
                values.add(null);    
            }
            
        }
        return values;
    }

    public void load(LEDataInputStream in) throws TotallerException
    {
        CrystalAssert.assertTrue(in != null);
        tree.load(in);
    }

    public void save(LEBufferedRandomAccessFile out) throws TotallerException
    {
        // Nothing is written when no values were set or the tree is empty.
        if  ( values == null || values.size() == 0 )
        {
            return;
        }
        if ( tree.getRecordCount() == 0 )
        {
            return;    
        }
        tree.save(out.getFilePointer());

    }


    private int indexOf(IValueGridMapKey key) throws TotallerException
    {
        // Only CrossTabKey carries the fields the lookup needs; any other key type is rejected.
        if ( !(key instanceof CrossTabKey) )
        {
            throw new IllegalArgumentException();
        }
        CrossTabKey ctKey = (CrossTabKey) key;
        CrystalAssert.assertTrue(tree != null);
        //the key may be valid but not in the store, then the index is -1
        int index = tree.indexOf(ctKey.groupLevel, ctKey.printTimeRecordN,  formatOf(ctKey));
        CrystalAssert.assertTrue( index < tree.getRecordCount() );
        return index;
    }

    private short formatOf(CrossTabKey ctKey)
    {
        // The cross-tab index of the key's object is the third part of the record key.
        return ctKey.crossTab.getCrossTabIndex();
    }


    public GridFieldResult find(IValueGridMapKey key) throws TotallerException
    {
        IGridFieldValues gfv = null;
        // -1 means no record matches, and find then returns null instead of a result.
        int index = indexOf(key);
        if ( index == -1 )
        {
            return null;    
        }
        StoreRecord sr = tree.get(index);      
        CrystalAssert.assertTrue( sr.offsetToGrid != -1 );
        List numsStore = getValues();
        CrystalAssert.assertTrue( numsStore != null );
        // The value can be unset when the record came from load or was inserted with a null value;
        // the result then carries null with the grid offset.
        if ( numsStore.get(index) != null )
        {
            gfv = (IGridFieldValues) numsStore.get(index);
        }
        GridFieldResult result = new GridFieldResult(gfv, sr.offsetToGrid);
        return result;
    }

    public void put(IValueGridMapKey key, IGridFieldValues val, int numCrSizes, int offsetToGrid) throws TotallerException
    {
        // getValues runs before insert, so the list already exists and is padded when insert
        // appends. Building it after tree.add would pad for the new record too and then append a
        // second entry, shifting every later index.
        List numsStore = getValues();
        int index = indexOf(key);
        // An existing record takes a value only once; callers pass -1 for both sizes to mark this
        // case.
        if ( index != -1 )
        {
            //the value is already in the list
            CrystalAssert.assertTrue(numCrSizes == -1 && offsetToGrid ==  -1);
            CrystalAssert.assertTrue(numsStore.get(index) == null);
            numsStore.set(index, val);
        }
        else
        {
            //we are storing new data, so the sizes must be given
            CrystalAssert.assertTrue(numCrSizes != -1 && offsetToGrid !=  -1);
            insert(key, val, numCrSizes, offsetToGrid);
        }
    }

    private void insert(IValueGridMapKey key, IGridFieldValues val, int numCrSizes, int offsetToGrid) throws TotallerException
    {
        // key.getReportObject() returns the key's crossTab, so fmt is the same index formatOf uses
        // in lookups.
        CrossTabObject crTab = (CrossTabObject) key.getReportObject();
        CrossTabKey ctKey = (CrossTabKey)key;
        
        short fmt = crTab.getCrossTabIndex(); 
        int groupLevel = ctKey.groupLevel;
        

        // numCrSizes becomes the record's nRecords, the length of the range matched in 16-byte
        // mode.
        StoreRecord sr = new StoreRecord(ctKey.groupLevel, ctKey.printTimeRecordN,  numCrSizes, fmt,  offsetToGrid);

        tree.add(sr);
        // Appended right after the tree record so both get the same index.
        getValues().add(val);
    }


    public void setGridObject(GridObject grid)
    {
    }

    public void start()
    {
    }

    /**
     * Clears the tree and drops any values list already built.
     */
    public void clear()
    {
        // Dropping values lets the next getValues rebuild its padding for the now empty tree.
        tree.clear();
        values = null;
    }
    
    /**
     * Lookup key for the store; only groupLevel, printTimeRecordN and crossTab are used, and the
     * field-list and report-object setters do nothing.
     */
    static class CrossTabKey implements IValueGridMapKey
    {
        /**
         * group index
         */
        final int groupLevel; 
        
        /**
         * printtimerecord number
         */
        final int printTimeRecordN;
        
        /**
         * crosstab object
         */
        final CrossTabObject crossTab;
        
        CrossTabKey(int groupLevel, int printTimeRecordNumber, CrossTabObject crossTab)
        {
            this.groupLevel = groupLevel;
            this.printTimeRecordN = printTimeRecordNumber;
            this.crossTab = crossTab;
        }

        
        public ReportObject getReportObject()
        {            
            return crossTab;
        }

        
        public void setFieldList(ArrayList list)
        {
        }

        public ArrayList getFieldList()
        {
            return null;
        }

        
        public ArrayList getValueList()
        {
            return null;
        }

        public void setReportObject(ReportObject reportObj)
        {
        }

        public IDataSource getDataSource()
        {
            // Not supported for this key; the assertion fails if it is called.
            CrystalAssert.assertTrue(false);
            return null;
        }
    }

    
    private class RecordTree extends RecordTreeBase
    {
        
        private int compare(StoreRecord c1, StoreRecord c2)
        {
            // Orders by group level, then print-time record number, then cross-tab index; indexOf
            // only tests for 0.
            if ( c1.groupLevel != c2.groupLevel )
            {
                return c1.groupLevel < c2.groupLevel ? -1 : 1;
            }
            if (getRecordSize() == KEY_MODE_PLAIN)
            {
                if ( c1.printTimeRecordN != c2.printTimeRecordN )
                {
                    return c1.printTimeRecordN < c2.printTimeRecordN ? -1 : 1;
                }
            }
            else if (getRecordSize() == KEY_MODE_RANGE)
            {
                // c1 is the probe and c2 a stored record; c1 falls within c2 when its number lies
                // in [c2.printTimeRecordN, c2.printTimeRecordN + c2.nRecords). For a stored record
                // at 10 covering 5 records, 12 matches, 9 returns -1 and 15 returns 1.
                if ( c1.printTimeRecordN < c2.printTimeRecordN )
                {
                    return -1;
                }
                //This case should never exist.
                CrystalAssert.assertTrue(c2.nRecords != 0);
                if ( c1.printTimeRecordN >= c2.printTimeRecordN + c2.nRecords)
                {
                    return 1;
                }
            }
            if ( c1.crossTabIndex != c2.crossTabIndex )
            {
                return c1.crossTabIndex < c2.crossTabIndex ? -1 : 1;
            }
            return 0;
        }
        
    
        StoreRecord get(int i) throws TotallerException
        {
            if ( i < 0 && i >= getRecordCount() )
            {
                throw new IndexOutOfBoundsException();
            }
    
            // Each call decodes a new StoreRecord from the stored bytes, so changing its fields
            // does not change the tree.
            return new StoreRecord( getRecordBytes(i) );
        }
    
        void add(StoreRecord cr) throws TotallerException
        {
            addRecord(cr.toBytes());
        }
    
        int indexOf(int groupLevel, int pR, int crossTabIndex) throws TotallerException
        {
            // The probe has nRecords 0 and offset 0; compare reads neither from the probe.
            return indexOf( new StoreRecord(groupLevel, pR, 0, crossTabIndex, 0) );
        }
    
    
        int indexOf(StoreRecord cr) throws TotallerException
        {
            CrystalAssert.assertTrue(cr != null);
            // Linear scan in record order; the first match wins, and -1 means none.
            for ( int i = 0 ; i < getRecordCount() ; ++i )
            {
                StoreRecord search = get(i);
                CrystalAssert.assertTrue(search != null);
                if ( compare(cr, search) == 0 )
                {
                    return i;
                }
            }
            return -1;
        }

    }


    /**
     * 
     * <p>
     * <b>Purpose:</b> A fixed-size record of the store.
     */
    private class StoreRecord
    {
        /**
         * groupLevel and crossTabIndex take two bytes each in the byte form, the other fields
         * four.
         */
        int groupLevel = 0;
        int crossTabIndex = 0; 
        int printTimeRecordN = 0;

        /**
         * offset into the grid array
         */
        int offsetToGrid = 0;
        
        int nRecords  = 0;
        
        StoreRecord(int groupLevel, int printTimeRecordN, int nRecords, int crossTabIndex, int offsetToGrid)
        {
            this.groupLevel = groupLevel;
            this.printTimeRecordN = printTimeRecordN;
            this.nRecords = nRecords;
            this.crossTabIndex = crossTabIndex;
            this.offsetToGrid = offsetToGrid;
        }
        
        StoreRecord(byte[] bytes) throws TotallerException
        {
            int i = 0;
            if ( bytes == null )
            {
                throw new NullPointerException();
            }
            
            // Layout: group level at 0, cross-tab index at 2, print-time record number at 4, grid
            // offset at 8, and in 16-byte records the record count at 12.
            groupLevel = LERawData.getShort(bytes, i);
            i += 2;

            crossTabIndex = LERawData.getShort(bytes, i);
            i += 2;

            printTimeRecordN = (int) LERawData.getInt(bytes, i);
            i += 4;

            offsetToGrid  = (int) LERawData.getInt(bytes, i);
            i += 4;

            // 12-byte records carry no count, leaving nRecords at 0.
            if ( bytes.length >= i + 4 )
            {
                nRecords  = (int) LERawData.getInt(bytes, i);
                i += 4;
            }
        }
        
        /**
         * Produces 16 bytes, matching KEY_MODE_RANGE; in plain mode nRecords is left out, giving 12 bytes.
         */
        byte[] toBytes() throws TotallerException
        {
            // two 16-bit fields followed by three 32-bit fields
            byte[] bytes = new byte[maxLevel == KEY_MODE_PLAIN ? KEY_MODE_PLAIN : 16];
            int i = 0;
            //do the group 
            LERawData.putShort(groupLevel, bytes, i);
            i += 2;
            
            LERawData.putShort(crossTabIndex, bytes, i);
            i += 2;
            
            LERawData.putInt(printTimeRecordN, bytes, i);
            i += 4;
            
            LERawData.putInt(offsetToGrid, bytes, i);
            i += 4;
            
            // Only a 16-byte buffer has room for the count.
            if ( bytes.length >= i + 4 )
            {
                LERawData.putInt(nRecords, bytes, i);
                i += 4;
            }
            
            return bytes;
            
        }


        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "groupLevel = " + groupLevel + "\n");
            sb.append( "printTimeRecordN = " + printTimeRecordN + "\n");
            sb.append( "nRecords = " + nRecords + "\n");
            sb.append( "crossTabIndex = " + crossTabIndex + "\n");
            sb.append( "offsetToGrid = " + offsetToGrid + "\n");
            return sb.toString();
        }
    }
}
