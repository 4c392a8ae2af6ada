package com.dranetor.reports.common.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A ValidatedList that also indexes elements by name in a TreeMap. Names are trimmed and, unless
 * case-sensitive, lower-cased, so " Total " is stored as "total".
 */
public abstract class KeyedCollection extends ValidatedList
{      
	
	// Maps Object names to Objects - so we can make this collection named
	protected Map map = new TreeMap();

	// Do we care about the case of the keys?
    protected boolean caseSensitive = false;

	// Do we allow duplicate names?
    protected boolean allowDuplicates = false;

    public KeyedCollection()
    {
        this( false, false );
    }

    public KeyedCollection( boolean caseSensitive, boolean allowDuplicates )
    {
        this.caseSensitive = caseSensitive;
        this.allowDuplicates = allowDuplicates;
    }

    // This should return the name of the object, which should form the key under which
    // it will be mapped.
    protected abstract String keyOf( Object toBeAdded );

	public Object clone()
	{
        // The shallow clone would share the map. A fresh TreeMap with the same entries keeps name
        // changes separate, while the elements themselves stay shared.
        KeyedCollection returnVal = (KeyedCollection)super.clone();        
		returnVal.map = new TreeMap();
		returnVal.map.putAll( map );
		return returnVal;
	}

	//Appends the specified element to the end of this KeyedCollection. 
	public boolean add(Object o)
	{
		if (readOnly)
		{
			throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
		}
		return addChecked(o);
	}

	public boolean addChecked(Object o)
	{
		String name = keyOf( o );
		// keyOf must not return null, because trim would throw NullPointerException.
		name = name.trim();
		if ( !caseSensitive )
			name = name.toLowerCase();
		
		if ( !allowDuplicates )
        {
			// The name is checked before the list is touched, so a rejected duplicate leaves both
			// list and map unchanged.
			if (map.containsKey(name))
			{
				throw new UnsupportedOperationException ("An object with the name '" + name + "' already exists in the collection.");
			}
        }
		boolean returnVal = super.addChecked(o);
		// Empty names are added to the list but never mapped, so getByName cannot find them. With
		// duplicates allowed, the map keeps the most recent object for a name.
		if ( name != null && name.length() > 0 )
			map.put( name, o );
		return returnVal;
	}

	//Removes all of the elements from this KeyedCollection. 
	public void clear()
    { 
		super.clear();
		map.clear();
    }
	
	public Object getByName(String name)
	{
		name = name.trim();
		if ( !caseSensitive )
			name = name.toLowerCase();
		
		return map.get( name );
	}

	// Removes the element at the specified position in this list. 
	public Object remove(int index )
	{
		Object obj = get( index );
		if ( !this.remove( obj ) )
			return null;
		return obj;
	}

	//Removes the first occurrence in this KeyedCollection of the specified element.		
	public boolean remove(Object o)
	{		
		if (!super.remove(o))
        {
			return false;
        }

		// now remove from the map too...
		String name = keyOf( o );
		name = name.trim();
		if ( !caseSensitive )
			name = name.toLowerCase();
		
		map.remove( name );
		return true;
	}
	
	//Removes the element with the given name from this KeyedCollection. 
	public Object removeByName( String name )
	{
		// Returns null when no element is mapped under the name.
		Object obj = getByName( name );
		if ( obj == null )
			return null;
		if ( !remove( obj ) )
			return null;
		return obj;
	}
	
	//Appends all of the elements in the specified Collection to the end of this list. 
	public boolean addAll(Collection collection)
    {
		if (readOnly)
		{
			throw new UnsupportedOperationException ("Cannot modify a read-only collection.");
		}
		// Like the default implementation: But can't call super because it doesn't update
		// the map...
		for( Iterator iter = collection.iterator() ; iter.hasNext() ; )
        {
			// Each element goes through addChecked, so a null, invalid or duplicate element throws
			// partway through and leaves the earlier elements added.
			if( !addChecked( iter.next() ) )
				return false;
        }
		return true;
	}
    
}
