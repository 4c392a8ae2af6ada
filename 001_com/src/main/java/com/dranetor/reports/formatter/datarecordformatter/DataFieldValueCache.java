/*
 * Caches field values fetched at each cursor step so they can be looked up again without fetching
 * them anew. Global fields are keyed by the field alone; other fields are keyed by field plus
 * group path, and getValue first trims a deeper path down to the field's own level. A null value
 * is stored as SpecialCrystalValue.NULL so that a cached null can be told apart from a miss, which
 * returns NOTFOUND. Group entries pile up until prune drops those whose paths fall before a given
 * path, and clone gives an independent pair of maps for backtracking.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** For use internally. Cache values from the data source at the time cursor moves on. */
@SuppressWarnings({ "unchecked" })
class DataFieldValueCache implements Cloneable 
{
 
    // Map key for non-global fields; two keys match only when both the field and the path are
    // equal.
    private static class Key {
        private final IDataField field;
        private final GroupPath path;
        Key(IDataField field, GroupPath path) {
            this.field = field;
            this.path = path;
        }
        GroupPath getPath() {
            return path;
        }
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (!(o instanceof Key))
                return false;
            Key k = (Key)o;
            return field.equals(k.field) && path.equals(k.path);
        }
        @Override
        public int hashCode() {
            // Combines the two hashes in the usual 17/37 way, so keys that are equal under equals
            // also hash alike.
            return (17 * 37 + field.hashCode()) * 37 + path.hashCode();
        }
        
    }
    
    private static final Logger logger=
        LogManager.getLogger("com.dranetor.reports.formatter.datarecordformatter");
        
    /** Capacity for global fields. */
    private static final int fieldCacheCapacity = 64;
    // Values of global fields, keyed directly by IDataField; prune never touches this map.
    private HashMap fieldValues = new HashMap (fieldCacheCapacity); 
    /** Capacity for fields connected to levels. */
    private static final int groupCacheCapacity = 128;
    // Values of non-global fields, keyed by Key; this is the only map that prune shrinks.
    private HashMap groupValues = new HashMap (groupCacheCapacity);
    
    /** Look up a cached value: NOTFOUND if none, null for a cached null value. */
    CrystalValue getValue(IDataField df, GroupPath gp) {
        CrystalValue cv = null;
        if (df.isGlobal()) {
            cv = (CrystalValue) fieldValues.get(df);
        }
        else if (gp != null) {
           // Example: a level-2 field asked with the level-3 path (4,1,7) is looked up under
           // (4,1), since getGroupIndex is 1-based and only the first fieldLevel indices are
           // copied.
           int fieldLevel = df.getGroupLevel();
           if (fieldLevel != gp.getGroupLevel()) {
                int [] groupIndices = new int [fieldLevel];
                for (int i = 0; i < fieldLevel; i++)
                    groupIndices[i] = gp.getGroupIndex (i+1);
                gp = new GroupPath (groupIndices);
           }      
            Key key = new Key(df, gp);
            cv = (CrystalValue)(groupValues.get(key));            
        }
        // A non-global field asked with a null path also ends up here and gets NOTFOUND.
        if (cv == null)
            return SpecialCrystalValue.NOTFOUND;
        if (cv == SpecialCrystalValue.NULL)
            return null;
        return cv;
    }
    /* Number of group value insertions after which prune takes effect. */
    private static final int pruneThreshold = 64; 
    // Counts puts into the group map since the last prune, overwrites included; puts of global
    // fields are not counted.
    private int insertCount = 0;
    
    void setValue(IDataField df, GroupPath gp, CrystalValue cv)  {
        Object obj = null;
        // Null is stored as the NULL marker, because HashMap.get would otherwise return the same
        // null for a miss.
        if (cv == null)
            cv = SpecialCrystalValue.NULL;
        if (df.isGlobal()) 
            obj = fieldValues.put(df, cv);
        else {
            // A non-global field without a path is not cached at all.
            if (gp == null)
                obj = null;
            else {
                // Unlike getValue, this does no trimming: the caller must pass a path at the
                // field's own level.
                CrystalAssert.ASSERT (df.getGroupLevel() == gp.getGroupLevel());
                Key key = new Key(df, gp); 
                obj = groupValues.put(key, cv);
                insertCount++;
            }
        }
        // A previous value was replaced; it is expected to equal the new one, and the repeat is
        // only logged.
        if (obj != null) {
            CrystalAssert.ASSERT(obj.equals(cv));
            if (logger.isDebugEnabled())
                logger.debug ("<" + df.toString() + "," +
                              gp + ">, value is set for more than once");
        }
    
    }
    
    
    /** Check whether a has a smaller group index than b at any of the
     * group levels both of them have.
     */
    private static boolean hasEarlierGroupIndex(GroupPath a, GroupPath b) {
        if (a==null || b== null)
            return false;
        // Only levels 1 up to the shallower of the two paths are compared.
        int gpb = b.getGroupLevel();
        if (gpb > a.getGroupLevel())
             gpb = a.getGroupLevel();
        for (int i=1; i<=gpb; i++) { 
            int bi = b.getGroupIndex(i);
            int ai = a.getGroupIndex(i);
            // Returns true at the first shared level where a is smaller, whatever the earlier
            // levels held; e.g. a=(2,1), b=(1,3) gives true at level 2.
            if (ai < bi)
                return true;
        }
        return false;
    }
    
    /** 
    * Remove the cached group values whose paths come before groupPath.
    * Unless forced, this only happens after enough insertions.
    */
    void prune(GroupPath groupPath, boolean force) { 
    
        // Without force, nothing is done until at least 64 group inserts have happened.
        if (!(force)) {
            if (insertCount <pruneThreshold)
                return;
        }
        
        // Removing through the iterator avoids ConcurrentModificationException. Stored paths are
        // never null because setValue skips null paths, and a null groupPath removes nothing.
        for (Iterator i = groupValues.keySet().iterator(); i.hasNext();) {
             if (hasEarlierGroupIndex( ((Key)i.next()).getPath(), groupPath))
                i.remove();             
         }
        // The counter is reset even when nothing was removed.
        insertCount = 0;
    }

    @Override
    public DataFieldValueCache clone() throws CloneNotSupportedException {
        DataFieldValueCache result = (DataFieldValueCache)super.clone ();
        // New maps, so puts and prunes on either copy leave the other alone; the value objects
        // themselves stay shared.
        result.fieldValues = new HashMap (this.fieldValues);
        result.groupValues = new HashMap (this.groupValues);
        result.insertCount = this.insertCount;
        return result;
    }

}
