/*
 * Keeps elements in sorted order across a list of blocks of at most MAX_SUB_SIZE elements, so that
 * an insert shifts only one block's array. The blocks sit in order inside a SortedSubCollection
 * that is used as a plain list and read through getSub. search narrows to a block by binary search
 * on each block's first element and then searches inside that block. locate maps an overall index
 * to a block and offset by summing block sizes. Both write their answer into currentBlock and
 * currentOffset, which the calling method reads straight away, while indexOf leaves its result in
 * the cached fields so that a following get, insertAt or truncate at that index skips the walk.
 */
package com.jalrolor.reports.common.collection;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SortedCollection extends AbstractCollection implements ISortedCollectionBase {

    /**
     * Ordered list of blocks, each sorted, where every element of a block sorts before the first
     * element of the next; search depends on this. At least one block always exists, though it may
     * be empty.
     */
    private SortedSubCollection subCollections;
    /**
     * Total number of elements over all blocks, so size() need not sum the blocks.
     */
    private int count;
    /**
     * Overall index found by the last indexOf (its insert point on a miss), with cachedBlock and
     * cachedOffset giving the same spot; -1 marks the cache as empty after any change.
     */
    private int cachedIndex;
    private int cachedBlock;
    private int cachedOffset;
    /**
     * Scratch position written by locate and search and read by the method that called them; it is
     * not valid across calls.
     */
    private int currentBlock;
    private int currentOffset;
    private Comparator comparator;
    private static final int DEFAULT_CAPACITY = 10;
    private static final int NOT_FOUND        = -1;
    /**
     * A block that reaches this size is split into two halves of 2532 elements before the next
     * insert into it.
     */
    private static final int MAX_SUB_SIZE     = 5064;

    public SortedCollection() {
        super();
        this.subCollections = new SortedSubCollection();
        this.count          = 0;
        this.cachedIndex    = -1;
        this.cachedBlock    = 0;
        this.cachedOffset   = 0;
        this.currentBlock   = 0;
        this.currentOffset  = 0;
        this.comparator     = null;
        // Start with one empty block so that insertAt and insertIntoBlock always have a block to
        // write into.
        subCollections.add(new SortedSubCollection());
    }

    public SortedCollection( final Collection c ) {
        this();
        // addAll goes through add, so elements are sorted in one by one and duplicates are
        // dropped.
        addAll(c);
    }

    public SortedCollection( final int capacity ) {
        throw new UnsupportedOperationException();
    }

    public SortedCollection( Comparator comparator ) {
        super();
        this.subCollections = new SortedSubCollection();
        this.count          = 0;
        this.cachedIndex    = -1;
        this.cachedBlock    = 0;
        this.cachedOffset   = 0;
        this.currentBlock   = 0;
        this.currentOffset  = 0;
        // The first block gets the same comparator, since searches inside a block use that block's
        // own comparator.
        this.subCollections.add(new SortedSubCollection(comparator));
        this.comparator = comparator;
    }

    public Iterator iterator() {
        return new CollectionIterator();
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
        // search also moves currentBlock and currentOffset as a side effect.
        return search( object );
    }

    /**
     * Converts an overall index into currentBlock and currentOffset by adding block sizes until
     * the total passes the index. With blocks of sizes 3 and 4, index 5 stops at block 1, where
     * the total is 7, giving offset 5 - (7 - 4) = 2.
     */
    private void locate( final int index ) {
        CrystalAssert.a( index < this.count );
        if ( this.subCollections.size() == 0 ) {
            this.currentBlock  = 0;
            this.currentOffset = index;
        }

        int runningSize = 0;
        currentBlock = 0;
        for ( ; currentBlock<this.subCollections.size(); currentBlock++) {
            runningSize += this.subCollections.getSub(currentBlock).size();
            if ( runningSize > index ) {
                break;
            }
        }
        CrystalAssert.a( index < runningSize );
        int indexInternal = index;
        // An index at or past the end is clamped to the last element of the last block.
        if ( index >= runningSize ) {
            indexInternal = runningSize-1;
            currentBlock--;
        }
        this.currentOffset = indexInternal - (runningSize - this.subCollections.getSub(currentBlock).size());
    }

    public Object get( final int index ) {
        // The cache is filled by indexOf and cleared by add, remove and truncate; an insert point
        // at a block's end is located instead.
        if ( index == cachedIndex && cachedOffset < this.subCollections.getSub(cachedBlock).size() ) {
            currentBlock = cachedBlock;
            currentOffset = cachedOffset;
        } else {
            locate( index );
        }
        return this.subCollections.getSub(currentBlock).get(currentOffset);
    }

    /**
     * Finds the position of the object and caches the block and offset of the result.
     * @param object to search for
     * @return the position of the object, or -1 if it is not found
     */
    @Override
    public int indexOf( final Object object ) {
        // cachedIndex doubles as the running count of elements in the blocks passed over.
        cachedIndex = 0;
        if ( count == 0 ) {
            return NOT_FOUND;
        }
        this.cachedBlock  = 0;
        this.cachedOffset = 0;
        for ( ; cachedBlock < this.subCollections.size(); cachedBlock++ ) {
            SortedSubCollection nextBlock = this.subCollections.getSub(cachedBlock);
            CrystalAssert.a( nextBlock.size() > 0 );
            if ( nextBlock.size() == 0 ) {
                continue;
            }
            // An equal first element means the object is that element; its overall index is the
            // running count, and cachedBlock and cachedOffset already point at it.
            final int diff = compareElements( object, nextBlock.get(0) );
            if ( diff == 0 ) {
                return cachedIndex;
            } else if ( diff > 0 ) {
                 // The object sorts after this block's start, so it lies here or later; add this
                 // block's size and move on.
                 cachedIndex += nextBlock.size();
            } else {
                 break;
            }
        }

        // Step back to the last block whose first element sorts before the object and take its
        // size off again, so cachedIndex becomes that block's starting index. For blocks [1,3,5]
        // and [7,9], looking up 9 passes both (count 5), steps back to block 1 (count 3), finds 9
        // at offset 1 and returns 4.
        if ( cachedBlock > 0 ) {
            cachedBlock--;
            cachedIndex -= this.subCollections.getSub(cachedBlock).size();
        }
        int internalIndex = this.subCollections.getSub(cachedBlock).indexOfWith( object, this.comparator );
        // The block's lastIndex is the match position or, on a miss, where the object would go, so
        // cachedIndex ends as an insert point that insertAt can reuse.
        cachedOffset  = this.subCollections.getSub(cachedBlock).getLastIndex();
        cachedIndex  += cachedOffset;
        if ( internalIndex == -1 ) {
            return -1;
        }
        return cachedIndex;
    }

    /**
     * Unlike the block version, the comparator stays in place for all later calls instead of being
     * restored.
     */
    public int indexOfWith( final Object key, final Comparator comparator ) {
        this.comparator = comparator;
        return indexOf( key );
    }

    /**
     * After a miss in indexOf this holds the overall insert position.
     */
    public int getCachedIndex() {
        return this.cachedIndex;
    }

    // Moves the upper half of a full block into a new block inserted after it.
    private void splitBlock( final int index ) {
        SortedSubCollection splitBlock = new SortedSubCollection(this.comparator);
        int mid = MAX_SUB_SIZE/2;
        splitBlock.ensureCapacity(mid+10);
        this.subCollections.insertAt(index + 1, splitBlock);

        SortedSubCollection thisBlock = this.subCollections.getSub(index);
        // Only insertIntoBlock calls this, and only when the block holds MAX_SUB_SIZE (2 * mid)
        // elements, so copying mid elements from offset mid moves the whole upper half.
        System.arraycopy(thisBlock.elements, mid, splitBlock.elements, 0, mid);
        splitBlock.count = mid;
        // truncate drops the moved references and reallocates this block's array to mid + 1 slots.
        thisBlock.truncate(mid);
    }

    /**
     * Rejects an object that compares equal to one already present and returns false; otherwise
     * inserts it where search found its place.
     */
    public boolean add( Object object ) {
        if ( search(object) ) { //currentBlock & currentOffset already hold the insert position
            return false;
        }
        return insertIntoBlock(currentBlock, currentOffset, object);
    }

    /**
     * Inserts at an overall index without comparing, so the caller must choose an index that keeps
     * the order. An index at or past count appends to the end of the last block, and the cached
     * index from a missed indexOf reuses the cached spot, which may sit one past a block's end.
     */
    public boolean insertAt( final int index, final Object object ) {
        CrystalAssert.a( index != -1 );
        if ( index >= count ) {
            currentBlock = this.subCollections.size()-1;
            currentOffset = this.subCollections.getSub(currentBlock).size();

        } else if ( index == cachedIndex ) {
            currentBlock = this.cachedBlock;
            currentOffset = this.cachedOffset;

        } else {
            locate( index );
        }
        return insertIntoBlock( currentBlock, currentOffset, object );
    }

    public boolean insertIntoBlock( int currentBlock, int currentOffset, Object object ) {
        // A full block is split first, and if the target offset fell in the moved half the insert
        // follows it to the new block: offset 3000 becomes offset 3000 - 2532 = 468 in the next
        // block.
        if ( this.subCollections.getSub(currentBlock).size() >= MAX_SUB_SIZE ) {
            this.splitBlock( currentBlock );
            if ( currentOffset >= MAX_SUB_SIZE/2 ) {
                currentBlock++;
                currentOffset-=MAX_SUB_SIZE/2;
            }
        }
        this.subCollections.getSub(currentBlock).insertAt( currentOffset, object );
        this.count++;
        // Overall indices after the insert point have shifted, so the cached position is dropped.
        this.cachedIndex = NOT_FOUND;
        return true;
    }

    /**
     * Overwrites in place without moving the element, so the new value must sort at the same
     * position or later searches go wrong.
     */
    public void setAt( final int index, final Object object ) {
        CrystalAssert.a( index != -1 );
        CrystalAssert.a( index < count );

        if ( index >= count ) {
            currentBlock = this.subCollections.size()-1;
            currentOffset = this.subCollections.getSub(currentBlock).size();

        } else if ( index == cachedIndex && cachedOffset < this.subCollections.getSub(cachedBlock).size() ) {
            currentBlock = this.cachedBlock;
            currentOffset = this.cachedOffset;

        } else {
            locate( index );
        }

        this.subCollections.getSub(currentBlock).setAt( currentOffset, object );
    }

    @Override
    public Object findByName( String name ) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null for an empty collection or an index at or past count.
     */
    public Object remove(int index) {
        Object removedValue = null;
        if ( !this.isEmpty() && index < count ) {
            locate( index );
            SortedSubCollection nextBlock = this.subCollections.getSub(currentBlock);
            CrystalAssert.a( nextBlock.size() > 0 );
            removedValue = nextBlock.remove( currentOffset );
            count--;
            cachedIndex = NOT_FOUND;
            // the last remaining block is kept so that later inserts have a block to go into
            if ( nextBlock.size() == 0 && this.subCollections.size() > 1 ) {
                this.subCollections.remove( currentBlock );
            }
        }
        return removedValue;
    }

    /**
     * Keeps the first newSize elements. locate finds the first element to drop, later blocks are
     * cut off, then that block is cut at the offset; with blocks of 3 and 4 and newSize 3 the spot
     * is block 1 offset 0, so block 1 empties and is removed.
     */
    public void truncate(int newSize) {
        if ( !isEmpty() && newSize < size() ) {
            if ( newSize == cachedIndex ) {
                currentBlock = this.cachedBlock;
                currentOffset = this.cachedOffset;
            } else {
                locate( newSize );
            }
            this.subCollections.truncate( currentBlock+1 );

            this.subCollections.getSub(currentBlock).truncate( currentOffset );
            if ( currentOffset == 0 && currentBlock > 0 ) {
                this.subCollections.remove( currentBlock );
            }
            this.count = newSize;
            this.cachedIndex = NOT_FOUND;
        }
    }

    @Override
    public Object findByKey( String key ) {
        throw new UnsupportedOperationException();
    }

    /**
     * Goes through indexOf, so it matches by the current comparator and refills the cache, which
     * remove(int) then clears.
     */
    public boolean remove( Object object ) {
        int index = indexOf( object );
        if ( index == -1 ) {
            return false;
        }
        remove(index);
        return true;
    }

    public void clear() {
        if ( isEmpty() ) {
            return;
        }
        // Null out each block's references before the blocks themselves are dropped.
        for ( int i=0; i<this.subCollections.size(); i++ ) {
            SortedSubCollection nextBlock = this.subCollections.getSub(i);
            nextBlock.clear();
        }
        this.subCollections.clear();
        // A fresh block with the current comparator restores the one-block invariant.
        this.subCollections.insertAt(0, new SortedSubCollection(this.comparator));
        this.count          = 0;
        this.cachedIndex    = -1;
        this.cachedBlock    = 0;
        this.cachedOffset   = 0;
        this.currentBlock   = 0;
        this.currentOffset  = 0;
    }

    public void trimToSize( int minCapacity ) {
    }

    /**
     * Blocks are allocated as elements arrive, so there is nothing to reserve ahead.
     */
    public void ensureCapacity( int minCapacity ) {
    }

    /**
     * Reorders all elements by the given comparator, which then stays in use for later
     * comparisons (as with indexOfWith).
     */
    public void sort( final Comparator comparator ) {
        java.util.ArrayList all = new java.util.ArrayList( count );
        for ( int i = 0; i < count; i++ ) {
            all.add( get( i ) );
        }
        java.util.Collections.sort( all, comparator );
        // Set before clear so that the new empty block is built with this comparator.
        this.comparator = comparator;
        clear();
        for ( int i = 0; i < all.size(); i++ ) {
            // Appending by index needs no comparisons because the list is already in order; blocks
            // split as they fill.
            insertAt( i, all.get( i ) );
        }
    }

    public Object clone() throws CloneNotSupportedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Orders a key against an element with the comparator when one is set, else by natural order;
     * with no comparator, a key that is not Comparable compares as 0, meaning equal.
     */
    private int compareElements( Object key, Object myValue ) {
        int compare = 0;
        if ( this.comparator == null ) {
            if ( !(key instanceof Comparable) ) {
                return 0;
            }
            if ( key == null ) {
                if ( myValue == null ) {
                    compare = 0;
                } else {
                    compare = -1 *((Comparable) myValue).compareTo(key);
                }
            } else {
                compare = ((Comparable) key).compareTo( myValue );
            }
        } else {
            compare = this.comparator.compare( key, myValue );
        }
        return compare;
    }

    /**
     * Binary search over the blocks by first element, then a search inside the chosen block.
     * Returns true if the object is found; either way currentBlock and currentOffset end at its
     * position or its insert point.
     */
    protected boolean search( final Object object ) {
        int compare = 0;

        if ( isEmpty() ) {
            cachedIndex = -1;
            return false;
        }

        currentBlock  = 0;
        currentOffset = 0;
        int mid  = 0;
        int low  = 0;
        int high = this.subCollections.size();
        mid = this.subCollections.size()/2;

        SortedSubCollection midBlock = null;

        while ( low < high ) {
            midBlock = this.subCollections.getSub(mid);
            // An empty block yields an insert point at its start.
            if ( midBlock.size() == 0 ) {
                currentBlock = mid;
                currentOffset = 0;
                return false;
            }
            compare = compareElements( object, midBlock.get(0) );
            if ( compare == 0 ) {
                currentBlock = mid;
                currentOffset = 0;
                return true;
            } else if ( compare < 0 ) {
                high = mid;
                // The object sorts before this block, so the previous block becomes the candidate.
                currentBlock = mid > 0 ? mid-1 : 0;
            } else {
                low = mid+1;
                // The object sorts after this block's first element, so this block stays the
                // candidate; with block firsts 1, 7 and 20, looking up 9 goes past 7, then before
                // 20, and ends in block 1.
                currentBlock = mid;
            }
            mid = (low + high)/2;
        }

        currentOffset = this.subCollections.getSub( currentBlock ).indexOf(object);

        if ( currentOffset != -1 ) {
            return true;
        }
       // On a miss, the block's lastIndex is the insert offset within it.
       currentOffset = this.subCollections.getSub( currentBlock).getLastIndex();
       return false;
    }

    /**
     * Walks blocks and offsets directly, so no step has to walk the blocks from the start; count
     * is the overall position and hasNext compares it with the live size.
     */
    private class CollectionIterator implements Iterator {

            private int     count;
            private int     block;
            private int     offset;
            private boolean canRemove;

            CollectionIterator() {
                this.count = 0;
                this.block = 0;
                this.offset = 0;
                this.canRemove = false;
            }

            public boolean hasNext() {
                return this.count < SortedCollection.this.size();
            }

            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                this.canRemove = true;
                SortedSubCollection nextBlock = SortedCollection.this.subCollections.getSub(this.block);
                Object objectToReturn = nextBlock.get(this.offset);
                // After the last element of a block, move to the start of the next block.
                if ((this.offset + 1) == nextBlock.size()) {
                    this.block++;
                    this.offset = 0;
                } else {
                    this.offset++;
                }

                this.count++;

                return objectToReturn;
            }


            public void remove() {
                if ( this.canRemove ) {
                    // Removes the element just returned by overall index, then finds the next
                    // element's block and offset again.
                    SortedCollection.this.remove( --this.count );
                    this.canRemove = false;
                    // Nothing needs repositioning once the last element is gone; otherwise the
                    // removed element's block may have shifted or been deleted.
                    if ( hasNext() ) {
                        SortedCollection.this.locate( this.count );
                        this.block = SortedCollection.this.currentBlock;
                        this.offset = SortedCollection.this.currentOffset;
                    }
                } else {
                    throw new IllegalStateException();
                }
            }
        };

}
