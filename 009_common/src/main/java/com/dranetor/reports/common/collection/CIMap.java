package com.dranetor.reports.common.collection;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Case insensitive {@link Map} implementation that wraps another map. The wrapped map
 * must have non-case-sensitive keys.
 **/
public class CIMap <V> implements Map<String, V>
{
    /**Delegate Map implementation. The keys should always be normalized
     * with the normalizeKey() method.*/
    private final Map<String, V> delegate;
    
    /**Creates a new non case sensitive map*/
    public CIMap(Map<String, V> delegate)
    {
        this.delegate = delegate;
    }
    
    /** Normalizes the key by calling toLowerCase */
    private String normalizeKey(Object key)
    {
        // toLowerCase() uses the root locale, so results do not vary with the JVM locale.
        return key == null ? null : ((String) key).toLowerCase(Locale.ROOT);
    }

    /**
     * Clears this map; the delegate is only cleared if it is not already empty.
     */
    public void clear()
    {
        if (!delegate.isEmpty())
        {
            delegate.clear();
        }
    }

    public boolean containsKey(Object key)
    {
        return delegate.containsKey(normalizeKey(key));
    }

    public boolean containsValue(Object value)
    {
        return delegate.containsValue(value);
    }

    /**
     * keySet, entrySet and values expose the delegate directly. Keys seen through them are the
     * lowercased forms, and changes made through them bypass normalization.
     */
    public Set<Map.Entry<String, V>> entrySet()
    {
        return delegate.entrySet();
    }

    public V get(Object key)
    {
        return delegate.get(normalizeKey(key));
    }

    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    public Set<String> keySet()
    {
        return delegate.keySet();
    }

    /**
     * Normalizes the key by calling toLowerCase
     */
    public V put(String key, V value)
    {
        return delegate.put(normalizeKey(key), value);
    }

    public void putAll(Map<? extends String, ? extends V> t)
    {
        // Each entry goes through put so that its key is normalized. Keys that differ only in case
        // collapse, and the last one wins.
        for (Iterator it = t.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            put( (String) e.getKey(), (V) e.getValue());
        }
    }

    public V remove(Object key)
    {
        return delegate.remove(normalizeKey(key));
    }

    public int size()
    {
        return delegate.size();
    }

    public Collection<V> values()
    {
        return delegate.values();
    }
    
}
