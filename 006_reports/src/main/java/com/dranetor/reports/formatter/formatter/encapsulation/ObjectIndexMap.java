/*
 * Gives objects small integer indexes that count up from 0. Each object is tracked by identity,
 * but the index belongs to a key compared by equality, and keys() returns keys in the order their
 * indexes were handed out.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ObjectIndexMap
{
    private Map indexByObject = new IdentityHashMap();
    private Map indexByKey = new LinkedHashMap();

    public Integer getIndex(Object obj)
    {
        return (Integer)this.indexByObject.get(obj);
    }

    public Integer getOrAssignIndex(Object obj) {
        return assignIndex(obj, obj);
    }

    // objects sharing an equal key share one index; new keys get the next index
    public Integer assignIndex(Object obj, Object key)
    {
        // Once an object has an index it keeps it, even if a later call passes a different key.
        Integer index = (Integer)this.indexByObject.get(obj);
        if (index != null) {
            return index;
        }
        Integer keyIndex = (Integer)this.indexByKey.get(key);
        if (keyIndex == null) {
            // The new index is the number of keys before this insert, so the third distinct key
            // gets 2.
            index = new Integer(this.indexByKey.size());
            this.indexByKey.put(key, index);
            this.indexByObject.put(obj, index);
            return index;
        }

        this.indexByObject.put(obj, keyIndex);
        return keyIndex;
    }

    public Set keys()
    {
        return this.indexByKey.keySet();
    }
}
