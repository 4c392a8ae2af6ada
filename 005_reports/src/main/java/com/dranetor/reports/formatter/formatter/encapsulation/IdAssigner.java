/*
 * Assigns integer ids to objects, and objects registered under equal keys share one id. idByObject
 * remembers each object's id, so a repeat call skips the key lookup. idByKey holds one id per
 * distinct key.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.collections.KeyMap;
import com.dranetor.reports.common.collections.ObjectMap;

import java.util.Map;
import java.util.Set;

public class IdAssigner
{
    private Map idByObject;
    private Map idByKey;
    
    public IdAssigner() {
        this.idByObject = new ObjectMap();
        this.idByKey = new KeyMap();
    }
    
    /**
     * Only reads, and returns null for an object that assignId has not registered.
     */
    public Integer findId(final Object object) {
        return (Integer) this.idByObject.get(object);
    }
    
    public Integer getOrAssignId(final Object object) {
        return this.assignId(object, object);
    }
    
    // Objects mapping to an equal key share the id assigned to that key.
    public Integer assignId(final Object object, final Object key) {
        // An object that is already registered keeps its id, even if a different key is passed
        // now.
        final Integer existing = (Integer) this.idByObject.get(object);
        if (existing != null) {
            return existing;
        }
        final Integer shared = (Integer) this.idByKey.get(key);
        if (shared == null) {
            // The id is the key count before insertion, so the first new key gets 0, the next 1,
            // and so on.
            final Integer newId = new Integer(this.idByKey.size());
            this.idByKey.put(key, newId);
            this.idByObject.put(object, newId);
            return newId;
        }
        this.idByObject.put(object, shared);
        return shared;
    }
    
    public Set keys() {
        return this.idByKey.keySet();
    }
}
