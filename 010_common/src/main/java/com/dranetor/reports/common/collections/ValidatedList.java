package com.dranetor.reports.common.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

//List where only acceptable objects can be added...
public abstract class ValidatedList extends ArrayList implements NamedCollection
{
	/**
	 * When set, add, addAll, clear and both remove methods throw UnsupportedOperationException.
	 */
	protected boolean readOnly = false;

	public void setReadOnly(boolean mode)
	{
		this.readOnly = mode;	
	}

	/**
	 * Decides which objects may be added. A rejected object is reported as ClassCastException.
	 */
	protected abstract boolean isValid( Object obj );
	
	// default implementation
	protected boolean canRemove(Object o)
	{		
		return true;
	}
	
	protected void onRemoved(Object o)
	{
	}

	//Appends the specified element to the end of this ValidatedList. 
	public boolean add(Object o)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
		}
		return addChecked(o);
	}
	
	/**
	 * Does not check readOnly. A null element throws IllegalArgumentException before isValid is
	 * called.
	 */
	public boolean addChecked(Object o)
	{
		if (o == null)
		{
			throw new IllegalArgumentException ();
		}
		if (!isValid(o))
		{
			throw new ClassCastException ();
		}
		return super.add(o);
	}
	
	//Appends all of the elements in the specified Collection to the end of this list.
    public boolean addAll(Collection collection)
    {
		if (readOnly)
		{
			throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
		}
		for (Iterator it = collection.iterator(); it.hasNext(); )
		{
			Object o = it.next();
			if (o == null)
			{
				throw new IllegalArgumentException ();
			}
			if (!isValid(o))
			{
				throw new ClassCastException ();
			}
		}
        return super.addAll(collection);
    }

	//Removes all of the elements from this ValidatedList. 
    public void clear()
    {
		if (readOnly)
		{
			throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
		}
        super.clear();
    }

	// For objects which support name lookup...
	public Object getByName(String name)
	{
		throw new UnsupportedOperationException();
	}

	//Removes the element at the specified position in this list. 
	public Object remove(int index )
	{
		// Removes the first element equal to the one at index. With equal duplicates that can be
		// an earlier position. An index out of range throws from get.
		Object obj = get( index );
		if ( !this.remove( obj ) )
			return null;
		return obj;
	}

	//Removes the first occurrence in this ValidatedList of the specified element.		
	public boolean remove(Object obj)
	{		
		// check read-only...
    	if (readOnly)
    	{
    		throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
    	}
		// check if removable		
		if (!canRemove(obj))
		{
			throw new UnsupportedOperationException("This object cannot be removed from the collection.");
		}
		boolean result = super.remove(obj);
		if (result)
		{
			onRemoved( obj );	
		}		
		return result;
	}
	
	// Removal by name is not supported here...
	public Object removeByName( String name )
	{
		throw new UnsupportedOperationException();
	}
}
