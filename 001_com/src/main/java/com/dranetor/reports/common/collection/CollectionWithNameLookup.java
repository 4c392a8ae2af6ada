package com.dranetor.reports.common.collection;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * A CollectionBase whose items can also be looked up by name. The typed form of
 * com.jalrolor.reports.common.collection.CollectionWithNameLookup: subclasses give each item's
 * name through getNameForObject.
 */
public abstract class CollectionWithNameLookup<T> extends CollectionBase<T>
{
    /**
     * Keys are trimmed names, lower-cased unless caseSensitive. With allowDuplicates, the map
     * keeps the last item added under a name.
     */
    protected Map<String, T> nameMap;
    protected boolean caseSensitive = false;
    protected boolean allowDuplicates = false;

    /**
     * The name under which the given item is looked up; null keeps the item out.
     */
    protected abstract String getNameForObject(Object object);

    public CollectionWithNameLookup()
    {
        this(false, false);
    }

    public CollectionWithNameLookup(boolean caseSensitive, boolean allowDuplicates)
    {
        this.nameMap = new TreeMap<String, T>();
        this.caseSensitive = caseSensitive;
        this.allowDuplicates = allowDuplicates;
    }

    private String toKey(String name)
    {
        name = name.trim();
        return caseSensitive ? name : name.toLowerCase();
    }

    /**
     * A shallow copy with its own name index.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object clone()
    {
        CollectionWithNameLookup<T> clone = (CollectionWithNameLookup<T>) super.clone();
        clone.nameMap = new TreeMap<String, T>(nameMap);
        return clone;
    }

    /**
     * An item with a null name is not added (false); a blank name adds the item without indexing
     * it. Without allowDuplicates a name already held throws UnsupportedOperationException.
     */
    @Override
    public boolean addItem(T item)
    {
        String name = getNameForObject(item);
        if (name == null)
        {
            return false;
        }
        String key = toKey(name);
        if (!allowDuplicates && nameMap.containsKey(key))
        {
            throw new UnsupportedOperationException("An object with the name '" + key + "' already exists in the collection.");
        }
        boolean added = super.addItem(item);
        if (key.length() > 0)
        {
            nameMap.put(key, item);
        }
        return added;
    }

    @Override
    public void clear()
    {
        super.clear();
        nameMap.clear();
    }

    @Override
    public T getByName(String name)
    {
        return nameMap.get(toKey(name));
    }

    @Override
    public boolean remove(Object item)
    {
        if (!super.remove(item))
        {
            return false;
        }
        String name = getNameForObject(item);
        if (name != null)
        {
            String key = toKey(name);
            if (nameMap.get(key) == item)
            {
                nameMap.remove(key);
            }
        }
        return true;
    }

    @Override
    public T removeByName(String name)
    {
        T item = getByName(name);
        if (item == null || !remove(item))
        {
            return null;
        }
        return item;
    }

    /**
     * Adds through addItem so each name is indexed; stops at the first item with a null name.
     */
    @Override
    public boolean addAll(Collection<? extends T> items)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        for (T item : items)
        {
            if (!addItem(item))
            {
                return false;
            }
        }
        return true;
    }
}
