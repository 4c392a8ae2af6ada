/*
 * Holds ColumnEntry items and exposes them as the QERowsetColumns rowset. Entries can be found two
 * ways: the base lookup keys each entry by its source definition's description, and a second map
 * keys it by the source definition's name, trimmed and lowercased unless the collection is
 * case-sensitive. addItem fills that map, getByName falls back to it, and clear and clone carry it
 * along with the base contents.
 */
package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.collection.CollectionWithNameLookup;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.ColumnDefinition;
import com.dranetor.reports.queryengine.ColumnEntry;
import com.dranetor.reports.queryengine.QueryEngineException;

import java.util.Map;
import java.util.TreeMap;

/**
 * Concrete collection class storing instances of ColumnEntry constructs.
 * @see ColumnEntry
 * 
 *
 */
public class RowsetColumns extends CollectionWithNameLookup implements TableModel2 {
    /**
     * Maps a normalized source name to its entry; the first entry added under a name keeps it.
     */
    protected Map columnsByName;

    public RowsetColumns() {
        columnsByName=new TreeMap();
    }

    /**
     * Unlike the default constructor, this one also sets the collection read-only.
     */
    public RowsetColumns(boolean acceptsNonUniqueKeys,boolean isSorted) {
        super(acceptsNonUniqueKeys,isSorted);
        columnsByName=new TreeMap();
        readOnly=true;
    }

    public Object clone() {
        RowsetColumns theClone=(RowsetColumns) super.clone();
        // TreeMap.clone is shallow, so the copy gets its own map that still points at the same
        // entry objects.
        theClone.columnsByName=(Map) ((TreeMap) this.columnsByName).clone();
        return theClone;
    }
    
    public boolean addItem(Object item) {
        boolean result = super.addItem(item);
        if ( result ) {
            ColumnEntry createdEntry=(ColumnEntry) item;
            ColumnDefinition hdr=createdEntry.getSource();
            String s=(hdr == null ? null : hdr.getName());
            // Entries with no source, a null name or a blank name stay out of the map; for example
            // a name of " Amount " in a case-insensitive collection is stored under "amount".
            if ( s != null ) {
                s=s.trim();
                if ( !this.caseSensitive ) s=s.toLowerCase();
                if ( s.length() > 0 && !columnsByName.containsKey(s) ) {
                    columnsByName.put(s,createdEntry);
                }
            }
        }
        return result;
    }

    public Object getByName(String key) {
        // first look in the base collection
        Object item = super.getByName(key);
        if ( item != null ) return item;

        // check the <name, entry> map
        key=key.trim();
        if ( !this.caseSensitive ) key=key.toLowerCase();
        return this.columnsByName.get(key);
    }

    public void clear() {
        super.clear();
        this.columnsByName.clear();
    }

    protected String getNameForObject(Object item) {
        ColumnEntry createdEntry=(ColumnEntry) item;
        ColumnDefinition hdr=createdEntry.getSource();
        return (hdr == null ? null : hdr.getDescription());
    }

    protected boolean isValidObjectType(Object item) {
        return ( item instanceof ColumnEntry );
    }

    public TableSchema describeColumns() {
        TableSchema theSchema=new TableSchema();
        theSchema.tableName="QERowsetColumns";
        theSchema.description="";
        
        theSchema.headers.add("FieldName");
        theSchema.headerTypes.add(ValueType.string);
        theSchema.headers.add("CrystalValue");
        theSchema.headerTypes.add(ValueType.string);
        
        return theSchema;
    }

    public CrystalValue getCellValue(Object itemIndex, int columnIndex, int reservedArg) {
        if ( itemIndex == null ) throw new NullPointerException();
        
        try {
            ColumnEntry entry=(ColumnEntry) itemIndex;
            Assert.assertTrue(reservedArg == 0);
            
            switch (columnIndex) {
            case 1:
                ColumnDefinition col=entry.getSource();
                return (col==null ? null : StringValue.fromString(col.getDescription()));
            case 2:
                CrystalValue entryValue=entry.getValue();
                // Column 2 shows the entry value as its toString text, or null when the entry has
                // no value.
                return (entryValue == null ? null : StringValue.fromString(entryValue.toString()));
            default:
                Assert.assertTrue(false);
                return null;
            }
            
        }
        catch (QueryEngineException e) {
            // programming logic error
            Assert.assertTrue(false);
            return null;
        }
    }
    
    /**
     * Each row of the generated rowset is uniquely identified by the supplied Object -
     * this Collection always returns a size of 1.
     */
    public int getRowCount(Object tableIndex) {
        return 1;
    }
}
