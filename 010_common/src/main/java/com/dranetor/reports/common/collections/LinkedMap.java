/*
 * Hash map whose entries are also threaded on a circular doubly linked list through a sentinel
 * header, so iteration follows insertion order, or access order when the three-argument
 * constructor is given true. Each insert links the new entry just before the header, at the tail,
 * so the node after the header is the eldest or least recently accessed. In access-order mode, get
 * moves the entry it finds to the tail and bumps modCount. Rehashing, value searches and all three
 * iterators walk this list rather than the bucket array. Subclasses may override removeEldestEntry
 * to evict the head after each insert.
 */
package com.dranetor.reports.common.collections;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class LinkedMap extends HashMapBase
{

    /**
     * Sentinel node holding no mapping; an empty list has it linked to itself both ways, and every
     * walk stops when it comes back around to it.
     */
    private transient LinkedEntry m_header;

    /**
     * When true, reads relink entries at the tail; every constructor but the three-argument one
     * sets it false.
     */
    private final boolean m_accessOrder;

    public LinkedMap(int i, float f)
    {
        super(i, f);
        m_accessOrder = false;
    }

    public LinkedMap(int i)
    {
        super(i);
        m_accessOrder = false;
    }

    public LinkedMap()
    {
        m_accessOrder = false;
    }

    public LinkedMap(Map map)
    {
        super(map);
        m_accessOrder = false;
    }

    public LinkedMap(int i, float f, boolean flag)
    {
        super(i, f);
        m_accessOrder = flag;
    }

    /**
     * Sentinel gets hash -1 and null key and value, with both links pointing at itself so the list
     * starts empty.
     */
    void createHeader()
    {
        m_header = new LinkedEntry(-1, null, null, null);
        m_header.m_before = m_header.m_after = m_header;
    }

    /**
     * Fills the new bucket array by walking the ordering list, pushing each entry onto the front
     * of the chain at its new index.
     */
    void rehash(HashEntry ahashentry[])
    {
        int i = ahashentry.length;
        for (LinkedEntry linkedentry = m_header.m_after; linkedentry != m_header; linkedentry = linkedentry.m_after)
        {
            int j = HashMapBase.indexFor(linkedentry.m_hash, i);
            linkedentry.m_next = ahashentry[j];
            ahashentry[j] = linkedentry;
        }

    }

    /**
     * Linear scan in list order; null is matched separately because obj.equals cannot be called on
     * null.
     */
    public boolean containsValue(Object obj)
    {
        LinkedEntry linkedentry;
        if (obj == null)
        {
            for (linkedentry = m_header.m_after; linkedentry != m_header; linkedentry = linkedentry.m_after)
                if (linkedentry.m_value == null)
                    return true;

            return false;
        }
        for (linkedentry = m_header.m_after; linkedentry != m_header; linkedentry = linkedentry.m_after)
            if (obj.equals(linkedentry.m_value))
                return true;

        return false;
    }

    /**
     * A null result means either no mapping or a mapping to null; a found entry records the
     * access, which relinks it in access-order mode.
     */
    public Object get(Object obj)
    {
        LinkedEntry linkedentry = (LinkedEntry)getEntry(obj);
        if (linkedentry == null)
            return null;
        linkedentry.recordAccess(this);
        return linkedentry.m_value;
    }

    public void clear()
    {
        super.clear();
        // Self-links the sentinel so the ordering list is empty as well, since the iterators walk
        // the list and not the buckets.
        m_header.m_before = m_header.m_after=m_header;
    }

    Iterator keyIterator()
    {
        return new KeyIterator();
    }

    Iterator valueIterator()
    {
        return new ValueIterator();
    }

    Iterator entryIterator()
    {
        return new EntryIterator();
    }

    /**
     * After the insert, the head is offered to removeEldestEntry; if it is evicted no resize check
     * is made, otherwise the table doubles once m_size reaches m_threshold, for example from 16 to
     * 32 slots.
     */
    void addEntry(int hash, Object key, Object value, int bucketIndex)
    {
        insertEntry(hash, key, value, bucketIndex);
        LinkedEntry linkedentry = m_header.m_after;
        if (removeEldestEntry(linkedentry))
            removeEntryForKey(linkedentry.m_key);
        else if (m_size >= m_threshold)
            resize(2 * m_table.length);
    }

    /**
     * Pushes the entry onto the front of its bucket chain and links it at the tail of the ordering
     * list.
     */
    void insertEntry(int hash, Object key, Object value, int bucketIndex)
    {
        LinkedEntry linkedentry = new LinkedEntry(hash, key, value, m_table[bucketIndex]);
        m_table[bucketIndex] = linkedentry;
        linkedentry.linkBefore(m_header);
        m_size++;
    }

    /**
     * Called after each insert with the eldest entry; returning true makes addEntry remove it. The
     * default never evicts.
     */
    protected boolean removeEldestEntry(Map.Entry entry)
    {
        return false;
    }

    private static class LinkedEntry extends HashEntry
    {

        LinkedEntry m_before;

        LinkedEntry m_after;

        private void unlink()
        {
            m_before.m_after = m_after;
            m_after.m_before = m_before;
        }

        /**
         * Inserts this entry immediately before the given node, which for the sentinel is the
         * tail.
         */
        private void linkBefore(LinkedEntry linkedentry)
        {
            m_after = linkedentry;
            m_before = linkedentry.m_before;
            m_before.m_after = this;
            m_after.m_before = this;
        }

        /**
         * Moves the entry to the tail and increments modCount, so a get during iteration makes the
         * next step throw ConcurrentModificationException.
         */
        void recordAccess(HashMapBase hashmapbase)
        {
            LinkedMap linkedmap = (LinkedMap)hashmapbase;
            if (linkedmap.m_accessOrder)
            {
                linkedmap.modCount++;
                unlink();
                linkBefore(linkedmap.m_header);
            }
        }

        void recordRemoval(HashMapBase hashmapbase)
        {
            unlink();
        }

        LinkedEntry(int hash, Object key, Object value, HashEntry next)
        {
            super(hash, key, value, next);
        }
    }

    private abstract class HashIterator implements Iterator
    {

        LinkedEntry m_nextEntry;

        LinkedEntry m_lastReturned;

        int expectedModCount;

        public boolean hasNext()
        {
            return m_nextEntry != m_header;
        }

        /**
         * Removes through the map's own remove, then adopts the new modCount so this iterator's
         * own change does not trip the check; a second call without next throws
         * IllegalStateException.
         */
        public void remove()
        {
            if (m_lastReturned == null)
                throw new IllegalStateException();
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            LinkedMap.this.remove(m_lastReturned.m_key);
            m_lastReturned = null;
            expectedModCount = modCount;
        }

        LinkedEntry nextEntry()
        {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (m_nextEntry == m_header)
                throw new NoSuchElementException();
            LinkedEntry linkedentry = m_lastReturned = m_nextEntry;
            m_nextEntry = linkedentry.m_after;
            return linkedentry;
        }

        private HashIterator()
        {
            super();
            m_nextEntry = m_header.m_after;
            m_lastReturned = null;
            expectedModCount = modCount;
        }
    }

    private class KeyIterator extends HashIterator
    {
        public Object next()
        {
            return nextEntry().getKey();
        }
    }

    private class ValueIterator extends HashIterator
    {
        public Object next()
        {
            return nextEntry().m_value;
        }
    }

    private class EntryIterator extends HashIterator
    {
        public Object next()
        {
            return nextEntry();
        }
    }

}
