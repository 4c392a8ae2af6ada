package com.dranetor.reports.common.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that only takes the items its subclass accepts, and can be made read-only. The typed form
 * of com.jalrolor.reports.common.collection.CollectionBase: only the overridden methods check
 * readOnly and isValidObjectType; other ArrayList mutators act directly on the list.
 */
public abstract class CollectionBase<T> extends ArrayList<T> implements ICollectionBase<T>
{
    protected boolean readOnly = false;

    /**
     * Returning false makes add throw ClassCastException. add never passes null here.
     */
    protected abstract boolean isValidObjectType(Object object);

    /**
     * The items' strings, each wrapped in '[]': "[1][2][3]" for the integers 1, 2 and 3.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for (T item : this)
        {
            sb.append("[" + item + "]");
        }
        return sb.toString();
    }

    public void setReadOnly(boolean isReadOnly)
    {
        this.readOnly = isReadOnly;
    }

    @Override
    public boolean add(T item)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        return addItem(item);
    }

    /**
     * Adds without the read-only check. Null is rejected with IllegalArgumentException before
     * isValidObjectType runs.
     */
    public boolean addItem(T item)
    {
        if (item == null)
        {
            throw new IllegalArgumentException();
        }
        if (!isValidObjectType(item))
        {
            throw new ClassCastException();
        }
        return super.add(item);
    }

    /**
     * Adds the elements as given, without the null or isValidObjectType checks done by add.
     */
    @Override
    public boolean addAll(Collection<? extends T> items)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        return super.addAll(items);
    }

    /**
     * Whether the item may be removed; subclasses override this where some items must stay.
     */
    protected boolean canRemove(Object item)
    {
        return true;
    }

    /**
     * Called after an item was removed by remove.
     */
    protected void onRemoved(Object removedItem)
    {
    }

    /**
     * Empties the list; does not call canRemove or onRemoved.
     */
    @Override
    public void clear()
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        super.clear();
    }

    /**
     * Items of this collection have no names; collections whose items have names override this.
     */
    @Override
    public T getByName(String theName)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * The item at index, or null when remove(Object) refused to find it.
     */
    @Override
    public T remove(int index)
    {
        T item = get(index);
        if (!remove(item))
        {
            return null;
        }
        return item;
    }

    /**
     * canRemove runs before the lookup, so a refused item throws even when it is absent.
     */
    @Override
    public boolean remove(Object item)
    {
        if (readOnly)
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        if (!canRemove(item))
        {
            throw new UnsupportedOperationException("This object cannot be removed from the collection.");
        }
        int index = super.indexOf(item);
        if (index == -1)
        {
            return false;
        }
        super.remove(index);
        onRemoved(item);
        return true;
    }

    /**
     * Items of this collection have no names; collections whose items have names override this.
     */
    @Override
    public T removeByName(String theName)
    {
        throw new UnsupportedOperationException();
    }
}
