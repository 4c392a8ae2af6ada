/*
 * Stores value grid cells by encoded key, either holding their values in memory or recording
 * offsets into a spill file. Entries live in maps keyed by grid id, and when spilledInfo is
 * spillable those maps are further split by data source. addValues and findRow store and look up
 * entries. spillValues hands each in-memory entry's values to the grid manager and records its
 * offset relative to the file length at the start of the call. save writes the key index, and load
 * reads it back into offset-only entries and registers cross-tab keys for collectKeys. The record
 * count must be set through setLevel before load, and entries must be spilled before save, which
 * asserts that every offset is set and that the count matches.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;
import com.jalrolor.reports.common.filemanagement.LEDataInputStream;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ISpilledValueGridManager;
import com.jalrolor.reports.totaller.IValueGridMapKey;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.ValueGridKey;
import com.jalrolor.reports.totaller.totallerinfo.SpilledValueGridInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class SpilledValueGridStore implements GridCellStore
{
    private HashMap keyedMaps;	// IDataSource -> object index -> encoded key -> SpilledValueEntry
    private HashMap plainMaps;	// object index -> encoded key -> SpilledValueEntry
    /**
     * Its spillable flag decides whether plainMaps or keyedMaps is used throughout.
     */
    private SpilledValueGridInfo spilledInfo;
    /**
     * Counts entries added without a file offset; spillEntries lowers it for each entry it drops,
     * and removeObject lowers it by the size of a removed map. load reads this many records and
     * leaves the count unchanged, since the entries it adds carry offsets.
     */
    private int cellCount = 0;
	private static final int MAX_OBJECT_INDEX = 255;
	/**
	 * Filled only by load; cleared whenever entries are discarded or the store is finished.
	 */
	private final KeyIndex keyIndex = new KeyIndex();

	/**
	 * Groups the ValueGridKeys of loaded cross-tab cells by data source, with duplicates
	 * collapsing inside each set.
	 */
	private static final class KeyIndex
	{
	    private Map<IDataSource, Set<ValueGridKey>> keysBySource;

		private KeyIndex()
	    {
	        super();
	        this.keysBySource = new HashMap<IDataSource, Set<ValueGridKey>>();
	    }

	    void clear()
	    {
	        this.keysBySource.clear();
	    }
	    
	    /**
	     * Expects exactly one non-empty string and strips at most one ';' from each end before
	     * parsing, so ";12;" becomes "12" and then 12. Text that is not an integer throws
	     * NumberFormatException.
	     */
	    private int decodeObjectId(final ArrayList list)
	    {
	        if (list == null || list.isEmpty()) {
	            throw new IllegalStateException("Encoded value grid field values are empty.");
	        }
	        if (list.size() > 1) {
	            throw new IllegalStateException("Encoded value grid field values have more than 1 value: " + list.size());
	        }
	        final Object value = list.get(0);
	        if (!(value instanceof String)) {
	            throw new IllegalStateException("Sole encoded value grid field value is not a string: " + list);
	        }
	        String substring = (String)value;
	        if (substring == null || substring.length() <= 0) {
	            throw new IllegalStateException("Sole encoded value grid field value is an empty string.");
	        }
	        if (substring.charAt(0) == ';') {
	            substring = substring.substring(1);
	        }
	        if (substring.charAt(substring.length() - 1) == ';') {
	            substring = substring.substring(0, substring.length() - 1);
	        }
	        return Integer.valueOf(substring);
	    }
	    
	    void register(final ValueGridMapKey key)
	    {
	        final ReportObject g = key.getReportObject();
	        // Cells of objects other than cross-tabs are not indexed.
	        if (!(g instanceof CrossTabObject)) {
	            return;
	        }
	        // A cross-tab key must already carry its data source, which is why load sets data
	        // sources before registering.
	        if (null == key.getDataSource()) {
	            throw new IllegalStateException();
	        }
	        final int decodeObjectId = this.decodeObjectId(key.getFields());
	        // The key pairs the id decoded from the cell's fields with the cross-tab's grid id.
	        final ValueGridKey valueGridKey = new ValueGridKey(decodeObjectId, ((CrossTabObject)g).getGridId());
	        Set<ValueGridKey> set = this.keysBySource.get(key.getDataSource());
	        if (null == set) {
	            set = new HashSet<ValueGridKey>();
	            this.keysBySource.put(key.getDataSource(), set);
	        }
	        set.add(valueGridKey);
	    } 

	    Set<ValueGridKey> keysFor(final IDataSource dataSource)
	    {
	        // Returns null for a data source with no registered keys, and collectKeys passes that
	        // null on.
	        return this.keysBySource.get(dataSource);
	    }
	}

	SpilledValueGridStore(SpilledValueGridInfo spilledValueGridInfo) 
	{ 
	    super();
	    spilledInfo = spilledValueGridInfo;
	}

	@Override
	public int getLevel()
	{
      // The level is the cell count.
      return cellCount;
    }
	
	@Override
	public Collection<ValueGridKey> collectKeys(final IDataSource dataSource) throws TotallerException
	{
		return keyIndex.keysFor(dataSource);
	}

	@Override
	public void setLevel(int level)
	{
        // load uses the value set here as the number of records to read.
        cellCount = level;
    }
	
	@Override
    public void reset()
    {
      // do nothing
    }

	@Override
	public void load(LEDataInputStream leDataInputStream) throws TotallerException
	{
		boolean is2816orGreater = false;
        if ( spilledInfo.isSpillable() )
        {
            // When spillable and the manager's cached count is below 2816, no records are read and
            // cellCount is zeroed.
            is2816orGreater = spilledInfo.getGridManager().getCachedCount() >= 2816;
            if ( ! is2816orGreater )
            {
                cellCount = 0;
                return;
            }
        }
        // Keys are collected first because their data sources come in a separate block after all
        // key records.
        ValueGridMapKey[] array = new ValueGridMapKey[cellCount];
        // Read all the map keys
        try
        {
            for ( int i = 0; i < cellCount; i++ )
            {
                // Each record is a short object index, an int offset, a short key byte length and
                // the key bytes, in the order writeEntries writes them.
                final short objectIndexValue = leDataInputStream.readShort();
                final int offsetValue = leDataInputStream.readInt();
                CrystalAssert.assertTrue(offsetValue != -1);
                
                final short keyLengthValue = leDataInputStream.readShort();
                // The key takes two bytes per character, so its length is even.
                CrystalAssert.assertTrue(keyLengthValue % 2 == 0);   //should be even number
                
                final byte[] bKeyValue = new byte[keyLengthValue];
                
                leDataInputStream.readFully(bKeyValue);
                final String keyValue = leDataInputStream.getStringEncoder().decode(bKeyValue);
                
                CrystalAssert.assertTrue( objectIndexValue < 255);
                final GridObject gridObject        = spilledInfo.getGridObject(objectIndexValue);
                
                if ( gridObject == null ) 
                {
					throw new TotallerException( TotallerResources.getFactory(),
                            ": grid object null!");
                }
                
                // Stored keys come from buildKey and end with ';'. Dropping it and rebuilding
                // through buildKey below restores the same key: "5;" becomes "5" and then "5;"
                // again.
                final String sEncodedKey = keyValue.substring( 0, keyValue.length() - 1 );	// drop the last character
                final ArrayList fieldValues = new ArrayList(1);
                fieldValues.add(sEncodedKey);
                buildKey( fieldValues, new ArrayList(1) );

                final ValueGridMapKey valueGridMapKey = new ValueGridMapKey();
                array[i] = valueGridMapKey;
                
                valueGridMapKey.setReportObject(gridObject);
                valueGridMapKey.setFields(fieldValues);
                valueGridMapKey.setIndex(offsetValue);
            }
            // Data-source indexes follow all key records, one short per record in the same order.
            if ( spilledInfo.isSpillable() )
            {
                for ( int n = 0; n < cellCount; ++n )
                {
                    final short index = leDataInputStream.readShort();
                    CrystalAssert.assertTrue( index >= 0 );
                    array[n].setDataSource(spilledInfo.getDataSource((int) index));
                }
            }
            // Registering and adding wait until every record has its data source, since spillable
            // maps are split by it.
            for ( int j = 0; j < cellCount; ++j )
            {
                final ValueGridMapKey leMapKey = array[j];
                
                keyIndex.register(leMapKey);
                // Offsets read from the file are never -1, so these entries do not raise
                // cellCount.
                addEntry( leMapKey, buildKey( leMapKey.getFields(), leMapKey.getGroupFields() ), null,
                        leMapKey.getIndex());
            }
        }
        catch ( IOException e )
        {
            throw new TotallerException( TotallerResources.getFactory(), e.getMessage(), e );
        }
    }

	/**
	 * Walks every object map. An entry with no in-memory values is removed and uncounted, even if
	 * it carries an offset from load. Every other entry gets an offset equal to the current file
	 * length minus fileOffsetBase before the grid manager spills its values; for example, base
	 * 1000 and length 1240 give 240. Returns how many entries were spilled.
	 */
	private int spillEntries( long fileOffsetBase, HashMap gridMaps, LEBufferedRandomAccessFile bufferedFile ) throws TotallerException
	{
	    int count = 0;
	    
	    ISpilledValueGridManager manager = spilledInfo.getGridManager();
	    
	    try
        {
            final Iterator iterator = gridMaps.values().iterator();
            while ( iterator.hasNext() )
            {
                final HashMap hashmap = (HashMap)iterator.next();
                final Iterator entryIterator = hashmap.values().iterator();
                while ( entryIterator.hasNext() )
                {
                    SpilledValueEntry entry = (SpilledValueEntry)entryIterator.next();
                    
                    if ( entry.values == null )
                    {
                        entryIterator.remove();
                        --cellCount;
                        continue;
                    }
                    ++count;
                    CrystalAssert.assertTrue( entry.values != null);
                    entry.offset = (int)(bufferedFile.getFileLength() - fileOffsetBase);
                    manager.spillTo( entry.values, bufferedFile );
                }
            }
        }
        catch ( IOException e )
        {
            throw new TotallerException( TotallerResources.getFactory(),
                    ": grid object null!" );
        }
        return count;

    }
    
	public int spillValues( LEBufferedRandomAccessFile bufferedFile ) throws TotallerException
	{
	    int count = 0;
	    long fileOffsetBase;
	    
        try 
        {
            // Taken once, so every offset in this call, across all data sources, is relative to
            // the same position.
            fileOffsetBase = bufferedFile.getFileLength();
        }
        catch ( IOException e )
        {
            throw new TotallerException( TotallerResources.getFactory(),
                    ": grid object null!" );
        }
	    // Non-spillable stores use plainMaps only; spillable ones spill each data source's maps in
	    // turn and sum the counts.
	    if ( !spilledInfo.isSpillable() )
        {
            if ( plainMaps != null )
            {
                count = spillEntries( fileOffsetBase, plainMaps, bufferedFile );
            }
        }
        else if (keyedMaps != null)
        {
            for (Iterator iter = keyedMaps.entrySet().iterator();
            		iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iter.next();
                HashMap loMap = (HashMap) entry.getValue();
                count += spillEntries( fileOffsetBase, loMap, bufferedFile );
            }
        }
        else
        {
            // A spillable store with no maps at all holds no cells, so the count is reset.
            cellCount = 0;
        }
	    
        return count;
    }
	
	/**
	 * Writes one index record per entry, in map iteration order, and returns how many were
	 * written; the layout matches what load reads.
	 */
	private int writeEntries( long fileOffsetBase, HashMap gridMaps, LEBufferedRandomAccessFile bufferedFile) throws TotallerException
	{
	    int count = 0;
	    
	    try
        {
            final Iterator iterator = gridMaps.values().iterator();
            while ( iterator.hasNext() )
            {
                final HashMap hashmap = (HashMap)iterator.next();
                for ( final Iterator entryIterator = hashmap.values().iterator(); entryIterator.hasNext(); )
                {
                    final SpilledValueEntry valueEntry = (SpilledValueEntry)entryIterator.next();
                    
                    count++;
                    
                    final int objectIndex   = valueEntry.objectId;
                    final int offsetValue  = valueEntry.offset;
                    final String keyValue   = valueEntry.key;
                    
                    CrystalAssert.assertTrue(offsetValue != -1);
                    
                    bufferedFile.writeUnsignedShort(objectIndex);
                    bufferedFile.writeInt(offsetValue);
                    
                    // Two bytes per character, so a 10-character key takes 20 bytes; keys over
                    // 32767 characters no longer fit the 2-byte length.
                    final byte[] bKeyValue = new byte[keyValue.length() * 2];
                    LEStringEncoder.encodeInto(keyValue, bKeyValue, 0);
                    
                    final int keyLengthValue = bKeyValue.length;
                    CrystalAssert.assertTrue(keyLengthValue <= 65535);   // Key size must be max 2 bytes
                    
                    bufferedFile.writeUnsignedShort(keyLengthValue);
                    bufferedFile.writeBytes(bKeyValue);
                }
            }
        }
        catch ( IOException e )
        {   
            throw new TotallerException( TotallerResources.getFactory(),
                    ": grid object null!" );
        }
        return count;
	}
	
	/**
	 * In spillable mode, the key records of all data sources are followed by one short per record
	 * naming its data source index. Each data source's records occupy the range [n, i), so 3
	 * entries from source A and 2 from source B give a trailer of A, A, A, B, B. Non-spillable
	 * stores write no trailer.
	 */
	@Override
	public void save( LEBufferedRandomAccessFile bufferedFile ) throws TotallerException
	{
	    try
        {

            final long fileOffsetBase = bufferedFile.getFileLength();
            int i = 0;
            if ( !spilledInfo.isSpillable() )
            {
                if (plainMaps != null)
                {
                    i += writeEntries(fileOffsetBase, plainMaps, bufferedFile);
                }
            }
            else
            {
                if (keyedMaps != null)
                {
                    final int[] array = new int[cellCount];
                    for ( final Iterator iterator = keyedMaps.entrySet().iterator(); iterator.hasNext(); )
                    {
                        final Map.Entry entry     = (Map.Entry)iterator.next();
                        final IDataSource key       = (IDataSource)entry.getKey();
                        final HashMap gridMaps = (HashMap)entry.getValue();
                        final int n = i;
                        i += writeEntries( fileOffsetBase, gridMaps, bufferedFile );
                        final int index = spilledInfo.getDataSourceIndex(key);
                        CrystalAssert.assertTrue( index >= 0 );
                        for ( int j = n; j < i; ++j )
                        {
                            array[j] = index;
                        }
                    }
                    // The written count must equal cellCount, which holds once spilling has
                    // dropped the entries without values.
                    CrystalAssert.assertTrue(i == cellCount );
                    for ( int k = 0; k < cellCount; ++k )
                    {
                        bufferedFile.writeShort(array[k]);
                    }
                }
            }
        }
        catch ( IOException e )
        {
            throw new TotallerException( TotallerResources.getFactory(),
                    ": grid object null!" );
        }
	}
	
	/**
	 * Creates any missing maps, then stores the entry under encodedKey, replacing one already
	 * there; a replacement with offset -1 still raises cellCount.
	 */
	private void addEntry( IValueGridMapKey leMapKey, String encodedKey, IGridFieldValues ard, int offset ) throws TotallerException
	{
	    final HashMap map = mapFor( leMapKey, true );
	    CrystalAssert.assertTrue(map != null);
	    
	    final short objectIndex       = ((GridObject)leMapKey.getReportObject()).getGridId();
	    map.put( encodedKey, new SpilledValueEntry(objectIndex, encodedKey, ard, offset));
		
	    // Only entries without a file offset are counted
	    if ( offset == -1)
	    {
	        ++cellCount;
	    }
	}

    /**
     * Appends each element of list1 followed by ';', or a lone ';' when list1 is null or empty,
     * then appends each element of list2 the same way. Example: ["a","b"] and null give "a;b;",
     * while null and ["x"] give ";x;".
     */
    private String buildKey( ArrayList list1, ArrayList list2 )
    {
        int size = (list1 != null) ? list1.size() : 0;
        final StringBuilder sb = new StringBuilder();
        if (size > 0)
        {
            for (int loop = 0; loop < size; loop++)
            {
                sb.append(list1.get(loop));
                sb.append(";");
            }
        }
        else
        {
            sb.append(";");
        }
        size = (list2 != null) ? list2.size() : 0;
        if ( size > 0 )
        {
            for ( int loop2 = 0; loop2 < size; ++loop2 )
            {
                sb.append(list2.get(loop2));
                sb.append(";");
            }
        }
        return sb.toString();
    }
	
	/**
	 * Looks up the inner map by Integer grid id; when it is absent, a new map is created and
	 * stored only if flag is set, and null is returned otherwise.
	 */
	private HashMap getOrCreateMap( HashMap hashmap1, int objectIndex, boolean flag )
	{
		HashMap hashmap = (HashMap)hashmap1.get( new Integer(objectIndex) );
		if ( hashmap != null )
		{
			return hashmap;
		}
		if ( flag )
	    {
	        hashmap = new HashMap();
	        if ( hashmap != null )
	        {
	        	hashmap1.put( new Integer(objectIndex), hashmap );
	        }
	    }
	    return hashmap;
	}

	//Gets or creates the sub-sub map for the grid object of the cell key
	private HashMap mapFor( IValueGridMapKey leMapKey, boolean flag )
	{
	    // Spillable stores pick the data source's map first, then the grid id's map; a null data
	    // source is a usable HashMap key.
	    final short objectIndex  = ((GridObject)leMapKey.getReportObject()).getGridId();
	    if ( !spilledInfo.isSpillable() )
	    {
	        if (plainMaps == null)
	        {
	            plainMaps = new HashMap();
	        }
	        return getOrCreateMap(plainMaps, objectIndex, flag);
	    }
	    if (keyedMaps == null)
	    {
	        keyedMaps = new HashMap();
	    }
	    final IDataSource lcd = leMapKey.getDataSource();
	    HashMap hashmap1 = (HashMap) keyedMaps.get(lcd);
	    if ( hashmap1 != null )
	    {
		    return getOrCreateMap( hashmap1, objectIndex, flag );
	    }
	    if ( flag && hashmap1 == null )
	    {
		    hashmap1 = new HashMap(0);
	        keyedMaps.put( lcd, hashmap1 );
	        return getOrCreateMap( hashmap1, objectIndex, flag );
	    }
	    // Reached only when flag is false and the data source has no map.
	    return null;
	}

	//Retrieves the entry for the cell key.
	private SpilledValueEntry findEntry( IValueGridMapKey leMapKey )
	{
	    /*
	     * Get all the key values and the cell's grid object
	     */
	    CrystalAssert.assertTrue( (leMapKey instanceof IValueGridMapKey) );
	    final IValueGridMapKey mapKey = leMapKey;
	    
	    final ReportObject reportObject = mapKey.getReportObject();
	    CrystalAssert.assertTrue( (reportObject instanceof GridObject) );
	    final GridObject gridObject = (GridObject)reportObject;
	    
	    // Lookups pass the create flag, so they also create empty maps; the key is built as
	    // addValues builds it, so the same fields find the same entry.
	    final HashMap map = mapFor( leMapKey, true );	//gets the appropriate sub-sub map
	    CrystalAssert.assertTrue(map != null);
	    
	    final String key = buildKey(mapKey.getFields(), mapKey.getGroupFields());
	    // Get the entry
	    return (SpilledValueEntry) map.get(key);
	}
	
	@Override
	public ValueLocation findRow( IValueGridMapKey loCellKey) throws TotallerException
	{
		// Three outcomes: values in memory together with the entry's offset, which is -1 if never
		// spilled; an offset alone with null values; or null when the key is unknown or the entry
		// has neither.
		SpilledValueEntry loFoundEntry = findEntry(loCellKey);
		
		if (loFoundEntry != null)
		{
			if (loFoundEntry.values != null)
			{
				return new ValueLocation(loFoundEntry.values,  loFoundEntry.offset);
			}
			else
			{
				if (loFoundEntry.offset != -1)
				{
					return new ValueLocation( (IGridFieldValues)null,  loFoundEntry.offset);
				}
				else
				{
					return null;
				}
			}
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public void addValues(IValueGridMapKey loCellKey, IGridFieldValues loGroupValues, int count, int fileOffset) throws TotallerException
	{   
            // Only a count of -1 is accepted.
            CrystalAssert.assertTrue( count == -1 );
         
            SpilledValueEntry loFoundEntry = findEntry(loCellKey);
            
            if (loFoundEntry != null)
            {
                // An existing entry is filled only when it still has no values and no offset is
                // given, and its stored offset is kept.
                CrystalAssert.assertTrue(fileOffset  == -1 && loFoundEntry.values  == null);
                loFoundEntry.values  = loGroupValues;
                
            }
            else
            {
            final GridObject gridObject = (GridObject)loCellKey.getReportObject();
           
            // A new key goes through addEntry, which counts it only when fileOffset is -1.
            addEntry(loCellKey, buildKey( loCellKey.getFields(), loCellKey.getGroupFields() ), loGroupValues, fileOffset);
        }
    }

    private void removeObject( HashMap gridMaps, GridObject gridObject )
    {
        // Clears the key index, then drops the grid object's inner map and subtracts its size from
        // cellCount.
        keyIndex.clear();
        final HashMap hashmap1 = gridMaps;
        final GridObject obObject = gridObject;
        CrystalAssert.assertTrue(hashmap1 != null && obObject != null);
        
        final Integer objectIndex = new Integer(obObject.getGridId());
        final HashMap hashmap2 = (HashMap)hashmap1.get(objectIndex);
        if ( hashmap2 != null )
        {
            hashmap1.remove(objectIndex);
            final int hashsize = hashmap2.size();
            CrystalAssert.assertTrue(hashsize>=0 && hashsize<=cellCount);
            cellCount -= hashsize;
        }
    }
    
    /**
     * Discards any entries already held for obGridObject, in plainMaps or in every data source's
     * maps, so the object starts with none.
     */
    @Override
    public void addObject( GridObject obGridObject )
    {
        keyIndex.clear();
        
        if ( !spilledInfo.isSpillable() )
        {
            if (plainMaps != null)
            {
                removeObject(plainMaps, obGridObject);
            }
        }
        else
        {
            if (keyedMaps != null)
            {
                for ( final Iterator iterator = keyedMaps.values().iterator(); iterator.hasNext(); )
                {
                    final HashMap hashmap = (HashMap)iterator.next();
                    removeObject(hashmap, obGridObject);
                }
            }
        }
    }
    
    @Override
    public void finish()
    {
        // Empties every map and the key index and zeroes the count; the outer map objects
        // themselves are kept.
        keyIndex.clear();
        
	    if (plainMaps != null)
	    {
	        plainMaps.clear();
	    }
	    if (keyedMaps != null)
	    {
	        keyedMaps.clear();
	    }
	    cellCount = 0;
	}
	
	
	/**
	 * Built only by load: its fields hold the one-element decoded key, its index holds the file
	 * offset, and it never has group fields.
	 */
	class ValueGridMapKey implements IValueGridMapKey
	{
		// Fields
        ReportObject reportObject = null;
        int index = 0;
        ArrayList fieldValues;
        IDataSource dataSource = null;


		ValueGridMapKey()
		{  
		    super();
		}


		@Override
		public ReportObject getReportObject()
		{
		    return reportObject;
		}
		
		@Override
		public void setReportObject( ReportObject obReportObject )
		{
		    reportObject = obReportObject;
		}
	
		@Override
		public ArrayList getGroupFields()
		{
		    return null;
		}

		@Override
		public ArrayList getFields()
		{
		    return fieldValues;
		}

		@Override
		public void setFields( final ArrayList values )
		{
		    this.fieldValues = values;
		}
		
		@Override
		public IDataSource getDataSource()
		{
		    return dataSource;
		}

		void setDataSource( final IDataSource dataSource )
		{
			this.dataSource = dataSource;
		}

		void setIndex( int loint )
		{
		    index = loint;
		}
		
		int getIndex()
		{
		    return index;
		}
	}
 
	
	// Just a structure holding a group of relevant references/variables
	private class SpilledValueEntry
	{

		// Fields
		int objectId = 0;
		String key = "";
		/**
		 * Null when the cell is known only by its offset or when values have not been added yet.
		 */
		IGridFieldValues values = null;
		/**
		 * -1 means the entry has no place in the file yet.
		 */
		int offset = -1;
		
		SpilledValueEntry( int objectIndex, String keyValue, IGridFieldValues gfv, int loOffset )
		{
            super();

			// Assign id and key
			objectId = objectIndex;
		    key = keyValue;
		    values = gfv;
		    offset = loOffset;
		}
	}
	

}
