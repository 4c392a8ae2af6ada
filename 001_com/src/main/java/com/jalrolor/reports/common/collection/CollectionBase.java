package com.jalrolor.reports.common.collection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Only the overridden methods check readOnly and isValid; other ArrayList mutators act directly on
 * the list.
 */
public abstract class CollectionBase
    extends ArrayList implements ICollectionBase
{
    protected boolean readOnly = false;

    /**
     * Returning false makes addItem throw ClassCastException. addItem never passes null here.
     */
    protected abstract boolean isValid(Object o);

    /**
     * Returns a string representation of this collection as a concatenation of
     * the string representation of each item in the collection, wrapped in '[]'.
     *
     * For example "[1][2][3]" would mean a collection of the integers 1, 2 and 3.
     * But this is worthless for collections of complex objects - derived classes
     * should override this method.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        for( Object o : this )
        {
            // An empty collection gives "".
            sb.append("[" + o + "]");
        }
        return sb.toString();
    }

    public void setReadOnly(boolean isReadOnly)
    {
        this.readOnly = isReadOnly;
    }

    @Override
    public boolean add(Object o)
    {
        if( readOnly )
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        // readOnly is checked here, so subclasses that override addItem keep the check.
        return addItem(o);
    }

    /**
     * Public and does not check readOnly. Null is rejected with IllegalArgumentException before
     * isValid runs.
     */
    public boolean addItem(Object o)
    {
        if (o == null)
        {
            throw new IllegalArgumentException();
        }

        if (!isValid(o))
        {
            throw new ClassCastException();
        }

        return super.add(o);
    }

    /* (non-Javadoc)
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection collection)
    {
        if( readOnly )
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        // Adds the elements as given, without the null or isValid checks done by addItem.
        return super.addAll(collection);
    }

    /**
     * Called to determine whether a specific item can be removed from the collection.
     * Override this when necessary if specific items can't be removed, but other can (or when all must be removed).
     * @param   item    The object to be removed
     * @returns true if the specified item can be removed, false otherwise.
     */
    protected boolean canRemove(Object item)
    {
        return true;
    }

    /**
     * Called by remove methods to notify derived classes that an item was removed.
     *
     * @param removedItem
     */
    protected void onRemoved(Object removedItem)
    {
    }

    /* (non-Javadoc)
     * @see java.util.Collection#clear()
     */
    @Override
    public void clear()
    {
        if( readOnly )
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        // Does not call canRemove or onRemoved.
        super.clear();
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.common.collection.ICollectionBase#getByName(java.lang.String)
     */
    @Override
    public Object getByName(String theName)
    {
        // CollectionBase assumes objects have no names!!!  Limit by overriding
        // this method in the derived class for those objects that do have names.
        //
        throw new UnsupportedOperationException();
    }

    /**
     * The form the query engine collections call and override: looks the name up like getByName.
     */
    public Object findByName(String theName)
    {
        return getByName(theName);
    }

    /* (non-Javadoc)
     * @see java.util.List#remove(int)
     */
    @Override
    public Object remove(int index)
    {
        // get throws IndexOutOfBoundsException before any read-only check; the result is null when
        // remove(Object) returns false.
        Object oToRemove = get(index);
        if(!remove(oToRemove)) // remove() will check permissions for us
        {
            return null;
        }
        return oToRemove;
    }

    @Override
    public boolean remove(Object o)
    {
        if( readOnly )
        {
            throw new UnsupportedOperationException("Cannot modify a read-only collection.");
        }
        // canRemove runs before the lookup, so a refused item throws even when it is absent.
        if( !canRemove(o) )
        {
            throw new UnsupportedOperationException("This object cannot be removed from the collection.");
        }
        int index = super.indexOf(o);
        if( index == -1 )
        { // the object being removed is not in the collection, return false
            return false;
        }
        super.remove(index);
        // Runs only after an element was actually removed, never for an absent o.
        onRemoved(o);
        return true;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.common.collection.ICollectionBase#removeByName(java.lang.String)
     */
    @Override
    public Object removeByName(String theName)
    {
        // CollectionBase knows nothing about names.  If the object in
        // the collection has a name then it should override appropriate
        // methods in this class.
        //
        throw new UnsupportedOperationException();
    }


}
