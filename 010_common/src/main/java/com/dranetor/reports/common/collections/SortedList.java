package com.dranetor.reports.common.collections;

import com.dranetor.reports.common.diagnostics.Assertions;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Array kept sorted by the comparator, or by natural order when there is none. add rejects an
 * element that compares equal to one already present.
 */
public class SortedList extends AbstractCollection implements SortedCollection
{
    private static final int DEFAULT_CAPACITY = 10;
	private static final int NOT_FOUND = -1;
    private Object[] elements = new Object[DEFAULT_CAPACITY];
    private int size = 0;

    /**
     * Index of the last element found, or the insertion point after a failed search. add inserts
     * here, so no other search may run between the search and the insert.
     */
    private int lastIndex = 0;
    private Comparator comparator = null;
	
    public SortedList()
    {
    }

    public SortedList( Collection objs )
    {
        addAll(objs);
    }

	/**
	 * A negative capacity throws NegativeArraySizeException. With capacity 0, the first insert
	 * grows the array to 0*2+1 = 1 slot.
	 */
	public SortedList( int capacity )
	{
		// Create the list with the given capacity...
		elements = new Object[capacity];
	}

    /**
     * The other constructors leave the comparator null, so elements must be Comparable.
     */
    public SortedList( Comparator newComparator )
    {
		comparator = newComparator;
    }

	public Iterator iterator()
	{
		return new ElementIterator();
	}
    
    // Number of elements...	
	public int size() 
	{
            return size;
    }

	// Get comparator used by this collection...
    public Comparator getComparator()
    {
        return comparator;
    }
    
	// Retrieve the first element...
    public Object first()
    {
        return get(0);
    }

    //Retrieve the last element.
    public Object last()
    {
        // On an empty list this calls get(-1), which throws ArrayIndexOutOfBoundsException. get
        // does no size check, so indexes between size and capacity return null.
        return get(size() - 1);
    }
    
    //Is the object contained in the collection?
	public boolean contains(Object o) 
    {
        return search(o) != NOT_FOUND;
    }
 
 	//Returns the element at the specified position in this list.
	public Object get(int index) 
    {
        return elements[index];
    }

	//Returns the index in this list of the first occurrence of the specified element, or -1 if this list does not contain this element.
	public int indexOf(Object elem) 
    {
        return search(elem);
    }

	//Find an object using a different Comparator, which stays set for later searches.
	public int searchWith( Object elem, Comparator cmp )
	{
		// The list is not re-sorted, so the new comparator must order the elements the same way,
		// or later adds and searches go wrong.
		comparator = cmp;
		return search(elem);
	}
 
	//Retrieve the index of the last element found or added to this collection. 
	public int getLastIndex() { 
            return lastIndex; 
    }

	//Appends the specified element to the collection, if it is not contained already.
	public boolean add(Object elem) 
    {
        // A failed search leaves lastIndex at the insertion point. For example, searching 25 in
        // [10,20,30] leaves 2.
        if ( search(elem) != NOT_FOUND )
            return false;
        return insertAt( lastIndex, elem );
    }
	
	//Add an object to the collection at the given index.
	public boolean insertAt(int index, Object o) 
    {
		Assertions.check( index != -1 );
		
    	// Capacity grows as length*2+1, for example 10, then 21, then 43.
    	if ( elements.length == size() )
    		ensureCapacity( elements.length * 2 + 1 );
            
        // Shift existing objects down to make room for new slot...
        if ( !isEmpty() && index < size() )
        System.arraycopy( elements, index, elements, index + 1, size() - index );             
            
        // Insert the object into the array...
        elements[index] = o;
		++size;
        return true;
    }

	//Set the object at the given index to a new object.
	public void setAt(int index, Object o) 
    {
        Assertions.check(index < size());
        elements[index] = o;
    }
	
	//Retrieve an object from the collection with the given name (only applicable for a named collection).
	public Object getByName( String name )
    {
		throw new UnsupportedOperationException();
	}

	//Remove the object at the given index.
	public Object remove(int index) 
    {
        Object reply = elements[index];
        if ( isEmpty() )
            return null;     
        
        // Shifts the tail left by one. The vacated last slot is then cleared so it holds no
        // reference.
        if ( size() > 1 )
            System.arraycopy( elements, index + 1, elements, index, size() - index - 1 );
        
        elements[size() - 1] = null;
        --size;
        return reply;
    }


	// Remove items over a certain size..
	public void trimToSize( int maxsize )
	{
		// just set the size if it's smaller.  Note that this has a side-effect of unreferencing the
			// trimmed objects which may free some (if they may not be otherwise unreachable)
		if ( !isEmpty() && maxsize < size() )
		{
			// Keeps the first maxsize elements in an array with one spare slot. For example, size
			// 8 with maxsize 5 gives length 6 and size 5. lastIndex is not adjusted.
			Object[] replacement = new Object[maxsize + 1];
			System.arraycopy( elements, 0, replacement, 0, maxsize );
			elements = replacement;
			size = maxsize;
		}
	}

	//Remove an object with a given name (only applicable for a named collection).
	public Object removeByName( String name ) {

		throw new UnsupportedOperationException();
	}

	// Remove the first occurrence of the specified element in this collection, if it is present (optional operation).
	public boolean remove(Object o) 
    {
        int index = indexOf(o);
        if (index == NOT_FOUND)
            return false;
        else {
            remove(index);
            return true;
        }
    }

	//Removes all of the elements from this set (optional operation).
	public void clear() 
    {
        if (isEmpty())
            return;
        // Only the used slots are cleared. The capacity is kept.
        for (int i = 0; i < size(); i++)
            elements[i] = null;
        
        size = 0;
        lastIndex = 0;
    }

	
	// Set the capacity...
	public void ensureCapacity(int minCapacity)
	{
		if ( elements.length < minCapacity )
		{
			Object[] replacement = elements;
			elements = new Object[minCapacity];
			System.arraycopy( replacement, 0, elements, 0, this.size() );
		}
	}

	//Create a duplicate object.
	public Object clone() throws CloneNotSupportedException
	{
		SortedList copy = new SortedList( comparator );
		copy.addAll( this );
		return copy;
	}
	
	// Binary search, storing location in lastIndex...
	protected int search( Object searchElem ) 
    {
		if (isEmpty())
		{
			lastIndex = 0;
			return NOT_FOUND;
		}
		
        int low = 0;
        int high = this.size();
        int mid = 0; 
        
        // The first probe starts at lastIndex when it is in range, so lookups near the last hit
        // are cheap. The low and high bounds keep the search correct either way.
        if ( lastIndex >= 0 && lastIndex < size() ) 
		    mid = lastIndex;
        else
            mid = (low + high) / 2;
            
		while (low < high) 
        {
			// Compare the search element to the list element...
			int cmp = 0;
			Object compareMe = elements[mid];
			// With no comparator, a null search element is ordered by negating the stored
			// element's compareTo(null), so stored elements must accept a null argument.
			if (comparator == null)
				cmp = searchElem == null ? ( compareMe == null ? 0 : -1 * ((Comparable) compareMe).compareTo( (Comparable) searchElem ) ) : ((Comparable) searchElem).compareTo( (Comparable) compareMe ); 
			else
				cmp = comparator.compare(searchElem, compareMe); 

			if (cmp == 0) 
            {
				lastIndex = mid;
                return mid;	
            } 
            else if (cmp < 0)
				high = mid;
			else if (cmp > 0)
                low = mid + 1;
            
            mid = (low + high) / 2;
		}
        // On a miss, mid has settled where low met high, which is the insertion point.
        lastIndex = mid;
        return NOT_FOUND;
	}
	
    // Iterator over the elements in the SortedList...

    private class ElementIterator implements Iterator
    {
		private int index = 0;		
		private boolean canRemove = false;

        ElementIterator() 
        {   
        }
        
        public boolean hasNext() 
        {
            return index < size();
        }
        
        public Object next() 
        {
            if (!hasNext())
                throw new NoSuchElementException();
			canRemove = true;
            return elements[index++];
        }

		public void remove()
		{
			if (canRemove)
			{
				// Stepping back makes the next call return the element that shifted into the freed
				// slot.
				SortedList.this.remove(--index);
				canRemove = false;
			}
			else
			{
				throw new IllegalStateException();
			}
		}
    }

}
