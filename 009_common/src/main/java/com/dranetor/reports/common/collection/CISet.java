/*
 * Gives case-insensitive set behaviour for strings by lowercasing every element before it reaches
 * the wrapped set, which holds all the state. Single-element operations normalize and forward, and
 * the bulk methods loop over those same calls, except retainAll, which builds a normalized list
 * first. Reading methods pass straight through, so iteration and arrays show the stored lowercase
 * forms.
 */
package com.dranetor.reports.common.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Simple filter/wrapper around a {@link Set} that normalizes keys to lowercase.
 *
 */
public class CISet implements Set<String>
{    
    /**Delegate set. The elements must all be normalized to lower case.*/
    private final Set<String> delegate;
    
    public CISet(Set<String> delegate)
	{
        this.delegate = delegate;
	}

    /**Normalizes a key Object to lower case. Note the cast to String.*/
    private String normalizeElement(Object key)
    {
        // Lowercasing uses the JVM default locale; a non-String argument raises
        // ClassCastException, and null passes through unchanged.
        return key == null ? null : ((String) key).toLowerCase();
    }

    public boolean add(String o)
    {
        return delegate.add(normalizeElement(o));
    }

    public boolean addAll(Collection<? extends String> c)
    {
        boolean result = false;
        for (String k : c)
        {
            // The add runs before the OR, so every element is added even after result is already
            // true.
            boolean thisResult = this.add(k);
            result = result || thisResult;
        }
        return result;
    }

    public void clear()
    {
        delegate.clear();
    }

    public boolean contains(Object o)
    {
        return delegate.contains(normalizeElement(o));
    }

    public boolean containsAll(Collection<?> c)
    {
        // An empty collection skips the loop and yields true.
        for (Object o : c)
        {
            if (!contains(o))
            {
                return false;
            }
        }
        return true;
    }

    public boolean isEmpty()
    {
        return delegate.isEmpty();
    }

    public Iterator<String> iterator()
    {
        return delegate.iterator();
    }

    public boolean remove(Object o)
    {
        return delegate.remove(normalizeElement(o));
    }

    public boolean removeAll(Collection<?> c)
    {
        boolean result = false;
        for (Object k : c)
        {
            boolean thisResult = remove(k);
            result = result || thisResult;
        }
        return result;
    }

    public boolean retainAll(Collection<?> c)
    {
        // Normalizing first lets a mixed-case entry such as "ABC" keep the stored "abc".
        Collection<String> normalizedC = new ArrayList<String>(c.size());
        for (Object k : c)
        {
            normalizedC.add(normalizeElement(k));
        }
        return delegate.retainAll(normalizedC);
    }

    public int size()
    {
        return delegate.size();
    }

    public Object[] toArray()
    {
        return delegate.toArray();
    }

    public <T> T[] toArray(T[] a)
    {
        return delegate.toArray(a);
    }
    
}
