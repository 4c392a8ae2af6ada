/*
 * Keeps grid entries in nested hash maps keyed by field flags and then key string. When the
 * context is grouped, an outer level per GroupKey is added, and m_count counts the entries. bind
 * and lookup go through find, which builds the key string from the cell's keys; put creates the
 * entries. Persisting takes two passes. writeAll writes each bound value, records its offset from
 * the section start and drops entries with no value; save then writes one index record per entry,
 * followed in grouped mode by one group index per entry. load needs setCount first, reads that
 * many index records back and fills the group-to-cell index that getValues answers from.
 */
package com.jalrolor.reports.grid;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.io.RecordReader;
import com.jalrolor.reports.common.io.RecordWriter;
import com.jalrolor.reports.common.io.StringCodec;
import com.jalrolor.reports.crosstab.CrosstabDefinition;
import com.jalrolor.reports.crosstab.CrossTabBase;
import com.jalrolor.reports.crosstab.CrosstabObject;
import com.jalrolor.reports.crosstab.GroupKey;
import com.jalrolor.reports.grid.CrosstabException;
import com.jalrolor.reports.grid.ErrorMessages;
import com.jalrolor.reports.grid.GridCellRef;
import com.jalrolor.reports.grid.GridKey;
import com.jalrolor.reports.grid.GridValue;
import com.jalrolor.reports.grid.GridWriter;
import com.jalrolor.reports.grid.context.GridContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a GridStore interface to {@link GridValue}s that are to be
 * stored and retrieved by the crosstab engine.
 * 
 */
class GridValueStore implements GridStore
{
    /** Construct with options */
    GridValueStore( GridContext options )
    {
        // The context decides grouping and supplies the writer, the field and group lookups, and
        // the version check used on load.
        m_options = options;
    }

    // GridStore
    public int  getCount()
    {
        return m_count;
    }

    public Collection<GridCellRef> getValues( GroupKey group )
        throws CrosstabException
    {
        // Answers from the index filled by load. It returns null for a group with no loaded
        // definition cells, and after removeField or clearAll have emptied the index.
        return m_index.get( group );
    }

    public void setCount( int count )
    {
        // load reads exactly this many index records, so the count must be set before load.
        m_count = count;
    }
    public void reset()
    {
    }
    public void load( RecordReader r )
        throws CrosstabException
    {
        // Grouped data from writers below this version is skipped entirely, leaving the store
        // empty.
        if (m_options.isGrouped() &&
            m_options.getWriter().getVersion() < 2816)
        {
            // Grouped data written by older versions is not read
            m_count = 0;
            return;
        }
        try
        {
            // Bindings are collected first because, in grouped mode, the group indices come after
            // all entry records and are assigned in a second pass.
            GridBinding [] master = new GridBinding [ m_count ];
            for (int i=0; i<m_count; ++i)
            {
                // read the short into an int
                int fieldf  = (int)r.readShort();
                int offset  = r.readInt();
                CrystalAssert.check( offset != -1 );
                short nbytes = r.readShort();
                // save writes keys at two bytes per character, so an odd length means a malformed
                // record.
                CrystalAssert.check( (nbytes % 2) == 0 );// <- Bytes must be even
                byte [] buf = new byte [ nbytes ];
                r.readBytes( buf );
                String key = r.getStringCodec().decode(buf);
                CrystalAssert.check( fieldf < MAX_FIELD_INDEX );
                // The context resolves the stored flags back to a field; an unknown field aborts
                // loading.
                CrossTabBase field = m_options.findField((short)fieldf);
                if( null == field )
                {
                    throw new CrosstabException(ErrorMessages.getKey(), ": grid object null!");
                }

                // Eat the final ';'
                key = key.substring(0, key.length()-1); 
                ArrayList keys = new ArrayList(1);
                keys.add(key);

                ArrayList extraKeys = new ArrayList(1);
                key = buildKey(keys, extraKeys);

                GridBinding gridKey = new GridBinding();
                master[i] = gridKey;
                gridKey.setField( field );
                gridKey.setKeys( keys );
                // The row index carries the stored offset into put, so the entry can be found
                // without loading its value.
                gridKey.setRowIndex(offset);
            }

            if (m_options.isGrouped())
            {
                // Get the group to index mapping
                for (int i=0; i<m_count; ++i)
                {
                    // Group indices come in the same order as the entry records and map through
                    // the context to group keys.
                    short gi = r.readShort();
                    CrystalAssert.check( gi >= 0 );
                    GroupKey gk = m_options.findGroup( gi );
                    master[i].setGroup(gk);
                }
            }

            // Now take this parsed information and put it into our data structure
            for (int i=0; i<m_count; ++i)
            {
                GridBinding g = master[i];
                // Indexing needs the group set above; a crosstab definition binding without a
                // group throws.
                m_index.add(g);
                String keystring = buildKey(g.getKeys(), g.getExtraKeys());
                GridValue value  = null;
                int       offset = g.getRowIndex();
                // A loaded entry has no value but keeps its offset. Because that offset is not -1,
                // put leaves m_count at the value set before load.
                this.put( g, keystring, value, offset );
            }
        }
        catch (IOException e)
        {
            throw new CrosstabException(ErrorMessages.getKey(), e.getMessage(), e);
        }
    }
    /**
     * Writes every bound value in the given field map and records each offset relative to section.
     * Entries still without a value are removed and uncounted. Returns how many values were
     * written.
     */
    private int flushEntries( long section, HashMap entryContainer, RecordWriter w )
        throws CrosstabException
    {
        int ret = 0;
        GridWriter gridWriter = m_options.getWriter();
        try
        {
            for (Iterator i = entryContainer.values().iterator(); i.hasNext();)
            {
                HashMap<String, GridEntry> entries = (HashMap)i.next();
                for (Iterator<GridEntry> ei = entries.values().iterator(); ei.hasNext();)
                {
                    GridEntry entry = ei.next();
                    if (null == entry.value)
                    {
                        // No value bound for this entry; drop it and move on
                        boolean rso = entries.get(entry.key) == entry;
                        CrystalAssert.check(rso);
                        ei.remove();
                        --m_count;
                    }
                    else
                    {
                        ++ret;
                        CrystalAssert.check( null != entry.value );
                        // The offset is taken before writing, so it points at the start of this
                        // value within the section.
                        entry.offset = (int)(w.getPosition() - section);
                        gridWriter.write(entry.value, w);
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new CrosstabException(ErrorMessages.getKey(), ": grid object null!");
        }
        return ret;
    }
    /**
     * Must run before save, which checks that every entry has an offset. Returns the number of
     * values written; in grouped mode with no groups the count is reset to zero.
     */
    public int writeAll( RecordWriter w )
        throws CrosstabException
    {
        int ret = 0;
        long section = -1;
        try
        {
            // All entry offsets are measured from this position.
            section = w.getPosition();
        }
        catch (IOException e1)
        {
            throw new CrosstabException(ErrorMessages.getKey(), ": grid object null!");
        }

        if (!m_options.isGrouped())
        {
            if (null != m_flds)
            {
                ret = flushEntries( section, m_flds, w);
            }
        }
        else if (null != m_groups)
        {
            Set entries = m_groups.entrySet();
            for (Iterator itr = entries.iterator(); itr.hasNext();)
            {

                Map.Entry me = (Map.Entry)itr.next();
                // Each group holds its own field map, which is flushed the same way as the
                // ungrouped one.
                HashMap<Integer, HashMap<String, GridEntry>> ehash = (HashMap)me.getValue();
                ret += flushEntries( section, ehash, w );
            }
        }
        else
        {
            m_count = 0;
        }

        return ret;
    }

    /**
     * Writes the index record for each entry in the field map, in the layout load reads, and
     * returns how many were written.
     */
    private int writeEntries( long section, HashMap entryContainer, RecordWriter w )
        throws CrosstabException
    {
        int ret = 0;
        try
        {
            for (Iterator itr = entryContainer.values().iterator(); itr.hasNext();)
            {
                HashMap<String, GridEntry> entries = (HashMap)itr.next();
                for (GridEntry entry : entries.values())
                {
                    ++ret;
                    int fieldf = entry.type;
                    int offset = entry.offset;
                    String key = entry.key;
                    CrystalAssert.check( offset != -1 );
                    w.writeShort( fieldf );
                    w.writeInt(offset);
                    // The byte length written next must fit the short field, as the check below
                    // requires; load rejects odd lengths.
                    byte [] buf = new byte [ key.length() * 2 ]; // <- Two bytes per wide char
                    StringCodec.encode( key, buf, 0 );
                    int nbytes = buf.length;
                    CrystalAssert.check( nbytes <= 0xffff );
                    w.writeShort(nbytes);
                    w.writeBytes( buf );
                }
            }
        }
        catch ( IOException e )
        {
            throw new CrosstabException(ErrorMessages.getKey(), ": grid object null!");
        }
        return ret;
    }
    /**
     * Writes index records for all entries. In grouped mode it then writes one group index per
     * entry, in the same order, which is the order load reads them back.
     */
    public void save( RecordWriter w )
        throws CrosstabException
    {
        try
        {
        long section = w.getPosition();
        int i = 0;
        if (!m_options.isGrouped())
        {
            if (null != m_flds)
            {
                i += writeEntries( section, m_flds, w );
            }
        }
        else if (null != m_groups)
        {
            // One slot per counted entry, so the entries written must total m_count, as checked
            // after the loop. Example: if the first group has 3 entries and context index 4, slots
            // 0 to 2 get 4.
            int [] groupIndex = new int [ m_count ];
            Set entries = m_groups.entrySet();
            for (Iterator itr = entries.iterator(); itr.hasNext();)
            {
                Map.Entry me = (Map.Entry)itr.next();
                GroupKey gk = (GroupKey)me.getKey();
                HashMap<Integer, HashMap<String, GridEntry>> ehash = (HashMap)me.getValue();
                int saved = i;
                i += writeEntries( section, ehash, w );
                int inx = m_options.indexOfGroup(gk);
                CrystalAssert.check( inx >= 0 );
                for (int j=saved; j<i; ++j)
                {
                    groupIndex[ j ] = inx;
                }
            }
            CrystalAssert.check( i == m_count );
            for (i=0; i<m_count; ++i)
            {
                w.writeGroupIndex( groupIndex[ i ] );
            }
        }
        }
        catch ( IOException e )
        {
            throw new CrosstabException(ErrorMessages.getKey(), ": grid object null!");
        }
    } // save()
    /**
     * Creates or replaces the entry under keyStr in the map for the cell's field and group. Only
     * an entry without an offset adds to m_count; entries from load arrive with their stored
     * offset and are already counted.
     */
    private void put(GridKey cell, String keyStr, GridValue value, int offset)
        throws CrosstabException
    {
        HashMap<String, GridEntry> entryContainer = getMapFor(cell, true);
        CrystalAssert.check( null !=  entryContainer );
        int fieldf = ((CrossTabBase)cell.getField()).getFlags();
        GridEntry dataEntry = new GridEntry(fieldf, keyStr, value, offset);
        entryContainer.put( keyStr, dataEntry);
        if (offset == -1)
        {
            ++m_count;
        }
    } // void put(GridKey, String, GridValue, int)

    /**
     * Joins the keys and then the extra keys, each followed by ';'; with no keys, a lone ';' takes
     * their place. Example: keys [a, b] and extras [x] give "a;b;x;", while no keys and no extras
     * give ";".
     */
    private String buildKey(ArrayList keys, ArrayList extrakeys)
    {
    int nElems = keys!=null ? keys.size() : 0;
    StringBuilder key = new StringBuilder();

    //keystring = keys.get1+";"+keys.get2+";..."
    if (nElems > 0)
    {
        int i = 0;
        for (; i<nElems; ++i)
        {
            key.append(keys.get(i));
            key.append(";");
        }
    }
    else
    {
        key.append(";");
    }

    //keystring = key1+";"+key2+";"+extrakey1+";"+extrakey2...+";"
    nElems = extrakeys!=null ? extrakeys.size() : 0;
    if (nElems > 0)
    {
        int i = 0;
        for (; i<nElems; ++i)
        {
            key.append(extrakeys.get(i));
            key.append(";");
        }
    }

    return key.toString();
    } // String buildKey(ArrayList, ArrayList)

    /**
     * Returns the inner key-string map stored under the Integer key. An empty map is created and
     * stored only when create is true; otherwise a missing key yields null.
     */
    private HashMap getOrCreate(HashMap map, int key, boolean create)
    {
        HashMap rethash = (HashMap) map.get( new Integer(key) );
        if (rethash != null)
        {
            return rethash;
        }
        else if (create)
        {
            rethash = new HashMap<String, GridEntry>();
            if (rethash != null)
                map.put( new Integer (key), rethash );
        }
        return rethash;
    }

    /**
     * Ungrouped stores use m_flds keyed by field flags; grouped stores first pick the cell's group
     * map, creating it only when create is true. The outer maps are created on demand whatever
     * create is.
     */
    private HashMap getMapFor(GridKey cell, boolean create)
    {
        //
        //  Now we drill through the map for our data, create if not found
        //
        HashMap opMap = null;
        int fieldf = ((CrossTabBase)cell.getField()).getFlags();
        if (!m_options.isGrouped()) // No grouping
        {
            if (null == m_flds)
            {
                m_flds = new HashMap<Integer,HashMap<String, GridEntry>>();
            }
            opMap = getOrCreate( m_flds, fieldf, create );
        }
        else // Per group behaviour
        {
            if (null == m_groups)
            {
                m_groups =
                    new HashMap<GroupKey, HashMap<Integer, HashMap<String, GridEntry>>>();
            }
            GroupKey gkey = cell.getGroup();
            HashMap<Integer,HashMap<String, GridEntry>> groupHash = (HashMap) m_groups.get( gkey );
            if (null != groupHash)
            {
                opMap = getOrCreate( groupHash, fieldf, create );
            }
            else if (create && (null == groupHash))
            {
                groupHash = new HashMap<Integer,HashMap<String, GridEntry>>(0);
                m_groups.put( gkey, groupHash );
                opMap = getOrCreate( groupHash, fieldf, create );
            }
        }
        return opMap;
    }
    private GridEntry find(GridKey cell)
        throws CrosstabException
    {
        CrystalAssert.check( cell instanceof GridKey );
        GridKey lkey = cell;
        GridEntry retEntry = null;
        CrosstabObject obj = lkey.getField();
        CrystalAssert.check( obj instanceof CrossTabBase );
        CrossTabBase ocb = (CrossTabBase) obj;
        // Called with create set, so looking up an unseen cell leaves empty maps for its field and
        // group behind.
        HashMap opMap = getMapFor(cell, true);
        CrystalAssert.check( opMap != null );
        // Built the same way as in bind and load, so a cell finds the entry stored for the same
        // keys.
        String keystring = buildKey(lkey.getKeys(), lkey.getExtraKeys());
        retEntry = (GridEntry) opMap.get( keystring );
        return retEntry;
    }

    /**
     * Three outcomes: a bound value with its offset; an offset alone, for an entry loaded or
     * written but not held in memory; or null, for an unknown cell or one with neither.
     */
    public GridLookupResult lookup( GridKey cell )
        throws CrosstabException
    {
        GridLookupResult ret = null;
        GridEntry entry = find(cell);
        if (null != entry )
        {
            if (null != entry.value)
            {
                ret = new GridLookupResult( entry.value, entry.offset );
            }
            else if (entry.offset != -1)
            {
                ret = new GridLookupResult( null, entry.offset );
            }
            else
            {
                // no value and no offset yet
                ret = null;
            }
        }
        else
        {
            ; // fine, not resolved yet
        }
        return ret;
    } // GridValue lookup( GridKey )

    /**
     * Size arguments are only -1 here. An existing entry, such as one loaded with an offset, takes
     * a value once. Otherwise a new entry is created and counted when offsetToGrid is -1.
     */
    public void bind( final GridKey cell, final GridValue gridValue,
                      int nRecords, int offsetToGrid)
        throws CrosstabException
    {
        CrystalAssert.check( nRecords == -1 );
        GridEntry entry = find(cell);
        if (entry != null)
        {
            CrystalAssert.check( offsetToGrid == -1 && entry.value == null );
            entry.value = gridValue;
        }
        else
        {
            CrossTabBase ocb = (CrossTabBase) cell.getField();
            String keystring = buildKey(cell.getKeys(), cell.getExtraKeys());
            this.put( cell, keystring, gridValue, offsetToGrid);
        }
    } // void bind(GridKey, GridValue, ... )

    /**
     * Drops the field's inner map from the given field map and subtracts its entry count from
     * m_count.
     */
    private void removeFieldGroups( HashMap opMap, CrossTabBase field )
    {
        m_index.clear();
        CrystalAssert.check( null != opMap && null != field );
        Integer intField = new Integer( field.getFlags() );
        HashMap ophash = (HashMap) opMap.get( intField );
        if (ophash!=null)
        {
            opMap.remove( intField );
            int sz = ophash.size();
            CrystalAssert.check( sz >= 0 && sz <= m_count );
            m_count -= sz;
        }
    } // void removeFieldGroups(HashMap, CrossTabBase)
    /**
     * Clearing the index makes getValues return null until the next load. In grouped mode the
     * field is removed from every group's map.
     */
    public void removeField( CrossTabBase obj )
    {
        m_index.clear();
        if (!m_options.isGrouped())
        {
            if (null != m_flds)
            {
                removeFieldGroups( m_flds, obj );
            }
        }
        else // Per group behaviour
        {
            if (null != m_groups)
            {
                Collection groups = m_groups.values();
                for (Iterator itr = groups.iterator(); itr.hasNext();)
                {
                    HashMap opMap = (HashMap)itr.next();
                    removeFieldGroups( opMap, obj );
                }
            }
        }
    } // remove(CrossTabBase)
    /**
     * Empties the maps, the index and the count, but keeps the maps allocated.
     */
    public void clearAll()
    {
        m_index.clear();
        if (null != m_flds)
            m_flds.clear();
        if (null != m_groups)
            m_groups.clear();
        m_count = 0;
    } // void clearAll()


    /**
     * Represents the binding between a {@link GridValue} and a data grid
     * element.
     * 
     */
    class GridBinding implements GridKey
    {
        /**
         * Key rebuilt on load: the field comes from the stored flags, the single key from the
         * stored string and the group from the group index.
         */
        CrosstabObject  m_field = null;
        ArrayList       m_keys;
        GroupKey        m_group = null;
        /**
         * Holds the stored offset while loading.
         */
        int             m_rowIndex = 0;
        GridBinding()
        {

        }
        public void setField( CrosstabObject ocb )
        {
            m_field = ocb;
        }
        public CrosstabObject getField( )
        {
            return m_field;
        }
        public void setKeys( ArrayList keys )
        {
            m_keys = keys;
        }
        public ArrayList getKeys( )
        {
            return m_keys;
        }
        /**
         * Loaded bindings carry no extra keys, so their key string comes from the keys alone.
         */
        public ArrayList getExtraKeys( )
        {
            return null;
        }
        void setGroup( GroupKey gk )
        {
            m_group = gk;
        }
        public GroupKey getGroup( )
        {
            return m_group;
        }
        void setRowIndex( int index )
        {
            m_rowIndex = index;
        }
        int getRowIndex( )
        {
            return m_rowIndex;
        }
    } // class GridBinding


    /**
     * Index from a group key to the set of value grid cells bound in that
     * group, filled while loading.
     *
     */
    private static final class GridKeyIndex
    {
        /*
         * A simple class mapping grid field cells to
         * group key -> { field-index,... }  (technically speaking, a group -> set map)
         */
        private Map<GroupKey, Set<GridCellRef>> m_byGroup =
            new HashMap<GroupKey, Set<GridCellRef>>();
        void clear()
        {
            m_byGroup.clear();
        }
        /**
         * Expects exactly one non-empty string key. One leading and one trailing ';' are stripped
         * and the rest is parsed as an integer. Example: "12" or ";12;" gives 12; a non-numeric
         * key throws NumberFormatException from Integer.valueOf.
         */
        private int parseIndex(ArrayList keys)
        {
            if (null == keys || keys.isEmpty())
            {
                throw new IllegalStateException(
                 "Encoded value grid field values are empty.");
            }
            else  // We have some keys
            {
                if (keys.size() > 1)
                {
                    // Too many keys
                    throw new IllegalStateException(
                     "Encoded value grid field values have more than 1 value: "
                     + keys.size());
                }
                // We have 1 key so get it and make sure what it is is right
                Object keyObj = keys.get( 0 );
                if (!(keyObj instanceof String ))
                {
                    // It is not a string
                    throw new IllegalStateException(
                     "Sole encoded value grid field value is not a string: "
                     + keys);
                }
                String key = (String)keyObj;
                if (null == key || key.length() <= 0)
                {
                    // It is an empty string
                    throw new IllegalStateException(
                     "Sole encoded value grid field value is an empty string.");
                }
                if (key.charAt(0) == ';')           key = key.substring(1);
                if (key.charAt(key.length() - 1) == ';')
                    key = key.substring(0, key.length() - 1);
                    return Integer.valueOf( key );
            }
        } // parseIndex( )
        /**
         * Add the cell of a binding to a crosstab definition; other bindings
         * are ignored.
         * @throws IllegalStateException
         */
        void add( GridBinding binding )
        {
            // Only crosstab definition bindings are indexed, and they must have a group. Their
            // parsed key, paired with the definition's flags, forms the cell added to that group's
            // set.
            CrosstabObject ctobj = binding.getField();
            if (!( ctobj instanceof CrosstabDefinition))
            {
                return;
            }
            else // It is a crosstab definition
            if (null == binding.getGroup())
            {
                 throw new IllegalStateException();
            }
            CrosstabDefinition ctdef = (CrosstabDefinition) ctobj;
            int index = parseIndex(binding.getKeys());
            GridCellRef cr = new GridCellRef(index, ctdef.getFlags());
            Set<GridCellRef> set = m_byGroup.get(binding.getGroup());
            if (set == null)
            {
                set = new HashSet<GridCellRef>();
                m_byGroup.put(binding.getGroup(), set);
            }
            set.add(cr);
        }
        Set<GridCellRef> get(GroupKey k)
        {
            return m_byGroup.get(k);
        }
    }

    /** Upper bound for a field index read on load */
    private static final int MAX_FIELD_INDEX = 0xff;
    //-----------------------------------
    // Members
    //-----------------------------------
    /**
     * Mapping between a unique field flags index, and a set of
     * all grid records for that field.
     */
    private HashMap   m_flds;
    /**
     * Mapping between a unique group key and a set of
     * all grid records for that group
     */
    private HashMap   m_groups;
    /** The count of our {@link GridValue} objects */
    private int               m_count   = 0;
    /**
     * The options we use.
     */
    private GridContext  m_options;
    /** A Field key index into this data structure */
    private final GridKeyIndex m_index = new GridKeyIndex();
    //-----------------------------------
    //
    //-----------------------------------
    private class GridEntry {
        /**
         * Field flags of the owning field, written as the first short of the index record.
         */
        int type;
        String key;
        GridValue value;
        /**
         * Stays -1 until the value is written or an offset is loaded.
         */
        int offset;

        GridEntry(int t, String k, GridValue v, int o) {
            type = 0;
            key = "";
            value = null;
            offset = -1;
            type = t;
            key = k;
            value = v;
            offset = o;
        }
    }
}
