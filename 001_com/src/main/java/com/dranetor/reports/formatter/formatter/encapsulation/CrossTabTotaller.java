package com.dranetor.reports.formatter.formatter.encapsulation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Numbers the distinct property values written with an encapsulated page: each distinct value gets
 * the next index, in the order it was first added, and is written once; objects refer to it by its
 * index.
 */
public class CrossTabTotaller
{
    /** The distinct values written, with their indexes, in index order. */
    private final Map<Object, Integer> values = new LinkedHashMap<Object, Integer>();

    /** The index of each key added, including keys stored under another (mapped) value. */
    private final Map<Object, Integer> indexes = new HashMap<Object, Integer>();

    /**
     * Adds a value; a value equal to one already added keeps that one's index.
     */
    public void add(Object key)
    {
        addMapped(key, key);
    }

    /**
     * Adds a key that is written as the given value: the key gets the index of that value, a new
     * one if no equal value was added before.
     */
    public void addMapped(Object key, Object value)
    {
        Integer index = values.get(value);
        if (index == null)
        {
            index = Integer.valueOf(values.size());
            values.put(value, index);
        }
        if (!indexes.containsKey(key))
        {
            indexes.put(key, index);
        }
    }

    /**
     * The index of a key added, or null if it was never added.
     */
    public Integer getIndex(Object key)
    {
        return indexes.get(key);
    }

    /**
     * The distinct values to write, in index order.
     */
    public Set getKeys()
    {
        return values.keySet();
    }
}
