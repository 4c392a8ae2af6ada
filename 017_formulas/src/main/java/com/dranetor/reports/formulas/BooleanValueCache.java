package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores boolean values under string keys.
 */
class BooleanValueCache {

    /**
     * Previously stored values.
     */
    Map cache;

    /**
     * Constructor.
     */
    BooleanValueCache() {
        // A plain HashMap, so there is no synchronization, and a null key is allowed.
        cache = new HashMap();
    }

    /**
     * Store a BooleanValue under a String key and return any old value.
     * 
     * @param key The string to use.
     * @param value The value to store.
     * @return The overwritten value for the key.
     */
    BooleanValue put(String key, BooleanValue value) {
        // Returns null when the key was new. Storing null makes a later get look like a missing
        // key.
        return (BooleanValue) cache.put(key, value);
    }

    /**
     * Retrieve a BooleanValue with a string key.
     * 
     * @param key The string to use.
     * @return The value previously stored or null.
     */
    BooleanValue get(String key) {
        // Returns null both for a missing key and for a stored null.
        return (BooleanValue) cache.get(key);
    }
}
