/*
 * Holds elements sorted in one growable array and finds positions by binary search, remembering
 * the last match or insert point in lastIndex. add uses lastIndex as the insert position, and the
 * next search uses it as its first probe. SortedCollection uses this class both as a block of
 * elements and, through getSub, as a plain ordered list of blocks, reading elements and count
 * directly when it splits a block.
 */
package com.jalrolor.reports.common.collection;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SortedSubCollection extends AbstractCollection implements ISortedCollectionBase {

    /**
     * Package-private so SortedCollection can copy array slices when splitting; slots at count and
     * above are not part of the collection.
     */
    Object[] elements;
    int count;
    /**
     * Position of the last search's match, or of its insert point on a miss.
     */
    private int lastIndex;
    private Comparator comparator;
    private static final int DEFAULT_CAPACITY = 10;
    private static final int NOT_FOUND        = -1;

    public SortedSubCollection() {
        super();
        this.elements     = new Object[DEFAULT_CAPACITY];
        this.count        = 0;
        this.lastIndex    = 0;
        this.comparator   = null;
    }

    public SortedSubCollection( final Collection c ) {
        this();
        addAll(c);
    }

    public SortedSubCollection( final int capacity ) {
        this.elements     = new Object[capacity];
        this.count        = 0;
        this.lastIndex    = 0;
        this.comparator   = null;
    }

    public SortedSubCollection( final Comparator comparator ) {
        this();
        this.comparator = comparator;
    }

    public Iterator iterator() {
        return new SubCollectionIterator();
    }

    public int size() {
        return this.count;
    }

    @Override
    public Comparator getComparator() {
        return this.comparator;
    }

    @Override
    public Object first() {
        return get(0);
    }

    @Override
    public Object last() {
        return get( size()-1 );
    }

    public boolean contains( final Object object ) {
        return search( object ) != NOT_FOUND;
    }

    public Object get( final int index ) {
        return this.elements[index];
    }

    /**
     * For a list of blocks only: the cast fails on an element that is not a SortedSubCollection.
     */
    public SortedSubCollection getSub(final int index) {
        return (SortedSubCollection) this.elements[index];
    }

    @Override
    public int indexOf( final Object object ) {
        return search( object );
    }

    public int indexOfWith( final Object key, final Comparator comparator ) {
        // The finally block puts the previous comparator back even when a comparison throws.
        final Comparator saved = this.comparator;
        this.comparator = comparator;
        try {
            return search( key );
        } finally {
            this.comparator = saved;
        }
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public boolean add(final Object object) {
        int searchIndex = search( object );
        if ( searchIndex != -1 ) {
            return false;
        }
        // The failed search left the insert point in lastIndex.
        searchIndex = this.lastIndex;
        return insertAt(searchIndex, object);
    }

    /**
     * Inserts at the given index without checking order, so the caller must pick a position that
     * keeps the array sorted.
     */
    public boolean insertAt( final int index, final Object object ) {
        CrystalAssert.a( index != -1 );
        if ( this.elements.length == size() ) {
            // A full array grows to twice its size plus one, for example from 10 slots to 21.
            ensureCapacity( this.elements.length * 2 + 1 );
        }
        if ( !isEmpty() && index < size() ) {
            System.arraycopy( this.elements, index, this.elements, index + 1, size() - index );
        }
        this.elements[index] = object;
        this.count++;
        return true;
    }

    public void setAt( final int index, final Object object ) {
        CrystalAssert.a( index < size() );
        this.elements[index] = object;
    }

    @Override
    public Object findByName( String name ) {
        throw new UnsupportedOperationException();
    }

    public Object remove(int index) {
        final Object object = this.elements[index];

        if ( isEmpty() ) {
            return null;
        }

        if ( size() > 1 ) {
         // Shift the following elements down by one...
         System.arraycopy( this.elements, index + 1, this.elements, index, size() - index - 1 );
        }
        // Clear the vacated last slot so the array keeps no stale reference.
        this.elements[size()-1] = null;

        this.count--;
        return object;
    }

    public void truncate(int newSize) {
        if ( !isEmpty() && newSize < size() ) {
            // Copies into a new array of newSize + 1 slots, dropping both the cut references and
            // the old capacity.
            final Object[] newElements = new Object[newSize+1];
            System.arraycopy(this.elements, 0, newElements, 0, newSize);
            this.elements = newElements;
            this.count = newSize;
        }
    }

    @Override
    public Object findByKey(String key) {
        throw new UnsupportedOperationException();
    }

    public boolean remove( final Object object ) {
        // cnt is simply NOT_FOUND under another name.
        final int index = indexOf( object ), cnt = NOT_FOUND;
        if ( index == cnt ) {
            return false;
        }
        remove(index);
        return true;
    }

    public void clear() {
        if ( isEmpty() ) {
            return;
        }

        for ( int i=0; i<size(); i++) {
            this.elements[i] = null;
        }
        this.count = 0;
        this.lastIndex = 0;
    }

    public void ensureCapacity( int minCapacity ) {
        final int oldCapacity = this.elements.length;
        if ( oldCapacity < minCapacity ) {
            final Object[] oldElements = this.elements;
            // Only ever grows; the count elements in use are copied across.
            this.elements = new Object[minCapacity];
            System.arraycopy( oldElements, 0, this.elements, 0, size());
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Elements are re-added one by one under the same comparator, and the copy shares the
        // element objects.
        final SortedSubCollection copy = new SortedSubCollection( this.comparator );
        copy.addAll( this );
        return copy;
    }

    /**
     * Binary search that probes lastIndex first when it is in range and then halves as usual; any
     * probe within [low, high) keeps the result correct. On a miss lastIndex ends at the insert
     * point: for [2, 4, 6], looking up 5 from lastIndex 0 probes 2, 6 and 4 and leaves lastIndex
     * at 2.
     */
    protected int search( final Object object ) {
        int compare = 0;

        if ( isEmpty() ) {
            lastIndex = 0;
            return -1;
        }

        int low = 0;
        int high = size();
        int mid = (low + high)/2;
        if ( lastIndex >= 0 && lastIndex < size() ) {
            mid = lastIndex;
        }
        while ( low < high ) {
            final Object midValue = this.elements[mid];
            compare = 0;
            // With no comparator, elements are cast to Comparable, so they must implement it.
            if ( this.comparator == null ) {
                if ( object == null ) {
                    if ( midValue == null ) {
                        compare = 0;
                    } else {
                        compare = -1 *((Comparable) midValue).compareTo(object);
                    }
                } else {
                    compare = ((Comparable) object).compareTo( midValue );
                }
            } else {
                compare = this.comparator.compare( object, midValue );
            }
            if ( compare == 0 ) {
                this.lastIndex = mid;
                return mid;
            } else if ( compare < 0 ) {
                high = mid;
            } else {
                low = mid+1;
            }
            mid = (low + high)/2;
        }
        this.lastIndex = mid;
        return -1;
    }

    private class SubCollectionIterator implements Iterator {
        private int index;
        private boolean canRemove;

        SubCollectionIterator() {
            this.index = 0;
            this.canRemove = false;
        }

        public boolean hasNext() {
            return this.index < SortedSubCollection.this.size();
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            this.canRemove = true;
            return SortedSubCollection.this.elements[this.index++];
        }

        public void remove() {
            if ( this.canRemove ) {
                // Stepping index back makes the next call return the element that shifted into the
                // removed slot.
                SortedSubCollection.this.remove( --this.index );
                this.canRemove = false;
            } else {
                throw new IllegalStateException();
            }
        }
    }
}
