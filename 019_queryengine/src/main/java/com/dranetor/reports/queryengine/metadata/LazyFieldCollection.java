package com.dranetor.reports.queryengine.metadata;

import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.queryengine.CachedRecord;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.ResultCursor;

import java.util.Iterator;
import java.util.List;

/**
 * Lazily populated collection of fields, loaded from a <code>CachedRecord</code>
 * on first access and cleared again by {@link #reset()}.
 */
public class LazyFieldCollection extends TableModel implements Resettable,TableModel2 {
    protected CachedRecord dataSource;
    protected boolean loaded=false;
    
    public LazyFieldCollection(CachedRecord cacheAlias) {
        super();
        dataSource=cacheAlias;
        notifyOnChange=true;
    }
    
    protected boolean matchesType(Object item) {
        return ( item instanceof FieldRef );
    }
    
    /**
     * size, iterator and get force the full load. find does not; it can add a single field on
     * demand instead.
     */
    public int size() {
        ensureLoaded();
        return super.size();
    }
    
    public Iterator iterator() {
        ensureLoaded();
        return super.iterator();
    }
    
    public Object get(int index) {
        ensureLoaded();
        return super.get(index);
    }
    
    public Object getByName(String lookupKey) {
        // first look within our internal buffer
        Object findMatch=super.getByName(lookupKey);
        if ( findMatch != null ) return findMatch;
        
        // otherwise - consult the Query Engine Database
        try {
            // On a buffer miss the data source is asked by name. A field it returns is buffered so
            // the next lookup by formula text stays local.
            FieldRef ref=dataSource.getFieldByName(lookupKey);
            if ( ref == null ) return null;
            
            // allows for subsequent lookups of the referenced Field to use the
            // internal buffer cache rather than the external Query Engine Database.
            if ( super.getByName(ref.getFormulaText()) == null ) {
                // After a full load every field should already be buffered, so reaching this point
                // means the buffer and the data source disagree.
                Assert.assertTrue(!loaded);
                assignDefaultName(ref);
                addItem(ref);
            }
            return ref;
        }
        catch (QueryEngineException qe) {
            // programming logic error
            Assert.assertTrue(false);
            return null;
        }
    }
    
    /**
     * With loaded cleared, the next size, iterator or get call loads everything again.
     */
    public void reset() {
        clear();
        loaded=false;
    }
    
    /**
     * Loads all fields of the data source once, skipping those already buffered.
     */
    protected void ensureLoaded() {
        if ( loaded ) return;
        // Captured before loading. When the buffer starts empty, the per-field duplicate check is
        // skipped. Otherwise fields already added by find are not added twice.
        boolean internalBufferEmpty=(super.size() == 0);
        
        // A closed source returns without setting loaded, so a later access tries again.
        if ( !dataSource.isOpen()) return;
        
        try {
            List targetCatalogs=dataSource.getCatalogs();
            Iterator catalogsIter=targetCatalogs.iterator();
            while ( catalogsIter.hasNext() ) {
                FieldRef mappedRef=(FieldRef) catalogsIter.next();
                if ( mappedRef == null ) {
                    Assert.assertTrue(false);
                    continue;
                }
                
                if ( !internalBufferEmpty ) {
                    String key=mappedRef.getFormulaText();
                    Assert.assertTrue(key != null && key.length() > 0);
                    // This goes through the overriding find, which on a buffer miss may itself
                    // query the data source and buffer the field.
                    if ( (FieldRef) getByName(key) != null ) continue;
                }
                
                assignDefaultName(mappedRef);
                addItem(mappedRef);
            }
        }
        catch (QueryEngineException qe) {
            // programming logic error
            Assert.assertTrue(false);
        }
        
        // loaded is set even when an exception cut the loop short, so a partial list stays until
        // reset.
        loaded=true;
    }

    /**
     * A field with a non-empty caption is left alone. Otherwise its name is passed through
     * ResultCursor.sanitizeName and written back. A field with neither trips the assertion.
     */
    protected void assignDefaultName(FieldRef ref) {
        String targetName=ref.getCaption();
        if ( targetName != null && targetName.length() > 0 ) return;
        
        targetName=ref.getFieldName();
        if ( targetName != null && targetName.length() != 0 ) {
            targetName=ResultCursor.sanitizeName(targetName);
            
            // assign it back to the Field
            try {
                ref.setName(targetName);
            }
            catch (QueryEngineException qe) {
                Assert.assertTrue(false);
            }
            return;
        }
        Assert.assertTrue(false);
    }
}
