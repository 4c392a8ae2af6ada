/*
 * Maps keys to values through an array of singly linked buckets, picking a bucket by masking a
 * spread hash of the key with the table length. get, put and remove each hash the key, pick the
 * bucket and walk its chain, checking the stored hash before calling equals. A new key is pushed
 * at the head of its bucket, and the table doubles once the size reaches the threshold. The key,
 * value and entry views are created on first use, delegate back to the map, and all iterate with
 * one bucket-walking iterator that fails fast on modCount. Serialization writes only the pairs,
 * and readObject rebuilds a table from them.
 */
package com.dranetor.reports.common.collections;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Hash map on a table of chained entries whose length is a power of two. A subclass hooks in
 * through createHeader (called once the table exists), addEntry/insertEntry (a new key),
 * rehash (moving the entries into a grown table), the three iterator factories, and the
 * recordAccess/recordRemoval calls on its entries. LinkedMap keeps its entries on a list this way.
 */
public class HashMapBase extends AbstractMap implements Map, Cloneable, java.io.Serializable
{
    /**
     * A power of two, so indexFor can mask with it; it is the no-argument size, the Map
     * constructor's floor and readObject's starting length.
     */
    static final int DEFAULT_CAPACITY = 16;

    /**
     * The largest power of two an int holds; the constructor clamps to it so its doubling loop
     * cannot overflow into a negative length.
     */
    static final int MAXIMUM_CAPACITY = 1 << 30;

    static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /**
     * Its length stays a power of two here, because the constructor and readObject round up by
     * doubling and addEntry resizes only to twice the length.
     */
    transient HashEntry[] m_table;

    transient int m_size;

    /** The size at which the table doubles: capacity times load factor. */
    int m_threshold;

    /**
     * Checked in the constructor to be positive and not NaN; it may exceed 1, which lets chains
     * grow longer before a resize.
     */
    final float m_loadFactor;

    /** Bumped by each change of structure; the iterators fail fast on it. */
    transient int modCount;

    /**
     * The views are built lazily and bound to this map, so clone clears them to make the copy
     * build its own.
     */
    private transient Set m_entrySet;

    private transient Set m_keySet;

    private transient Collection m_values;

    public HashMapBase(int initialCapacity, float loadFactor)
    {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal initial capacity: " + initialCapacity);
        if (loadFactor <= 0 || Float.isNaN(loadFactor))
            throw new IllegalArgumentException("Illegal load factor: " + loadFactor);
        if (initialCapacity > MAXIMUM_CAPACITY)
            initialCapacity = MAXIMUM_CAPACITY;
        // Rounds up to a power of two: 20 becomes 32 (threshold 24 at 0.75), and 0 becomes 1
        // (threshold 0, so the first insert doubles the table).
        int capacity = 1;
        while (capacity < initialCapacity)
            capacity <<= 1;
        m_loadFactor = loadFactor;
        m_threshold = (int) (capacity * loadFactor);
        m_table = new HashEntry[capacity];
        // This runs before a subclass's field initializers, so anything createHeader sets in such
        // a field is overwritten when those initializers run.
        createHeader();
    }

    public HashMapBase(int initialCapacity)
    {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public HashMapBase()
    {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public HashMapBase(Map map)
    {
        // Sized so all entries fit under the threshold: 100 entries give 100 / 0.75 = 133, plus 1
        // is 134, rounded up to 256 with threshold 192, so putAll never resizes.
        this(Math.max((int) (map.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_CAPACITY), DEFAULT_LOAD_FACTOR);
        putAll(map);
    }

    /** Called by the constructors once the table exists; a subclass sets up its own state here. */
    void createHeader()
    {
    }

    static int hash(Object key)
    {
        int h = key == null ? 0 : key.hashCode();
        // A null key hashes to 0 and lands in bucket 0; folding the high half into the low half
        // means hashes that differ only above bit 16 still reach different buckets of a small
        // table.
        return h ^ (h >>> 16);
    }

    static int indexFor(int hash, int length)
    {
        // Masking equals a modulo only for power-of-two lengths: hash 37 in a table of 16 gives 37
        // & 15 = 5.
        return hash & (length - 1);
    }

    private static boolean eq(Object a, Object b)
    {
        return a == b || (a != null && a.equals(b));
    }

    public int size()
    {
        return m_size;
    }

    public boolean isEmpty()
    {
        return m_size == 0;
    }

    HashEntry getEntry(Object key)
    {
        int h = hash(key);
        for (HashEntry e = m_table[indexFor(h, m_table.length)]; e != null; e = e.m_next)
        {
            if (e.m_hash == h && eq(key, e.m_key))
                return e;
        }
        return null;
    }

    public Object get(Object key)
    {
        HashEntry e = getEntry(key);
        // Returns null both for an absent key and for a key mapped to null; containsKey tells them
        // apart.
        return e == null ? null : e.m_value;
    }

    public boolean containsKey(Object key)
    {
        return getEntry(key) != null;
    }

    public boolean containsValue(Object value)
    {
        // Scans every bucket, so the cost grows with the table length as well as the size.
        for (int i = 0; i < m_table.length; i++)
            for (HashEntry e = m_table[i]; e != null; e = e.m_next)
                if (eq(value, e.m_value))
                    return true;
        return false;
    }

    public Object put(Object key, Object value)
    {
        int h = hash(key);
        int i = indexFor(h, m_table.length);
        for (HashEntry e = m_table[i]; e != null; e = e.m_next)
        {
            if (e.m_hash == h && eq(key, e.m_key))
            {
                // Replacing a value leaves modCount and the size alone, so open iterators
                // continue; recordAccess lets a subclass react to the access.
                Object old = e.m_value;
                e.m_value = value;
                e.recordAccess(this);
                return old;
            }
        }
        // Only a new key counts as a change of structure.
        modCount++;
        addEntry(h, key, value, i);
        return null;
    }

    /** Adds a new entry to bucket i and grows the table when the size reaches the threshold. */
    void addEntry(int hash, Object key, Object value, int i)
    {
        insertEntry(hash, key, value, i);
        // With 16 buckets and threshold 12, the insert that brings the size to 12 doubles the
        // table to 32, and the threshold becomes 24.
        if (m_size >= m_threshold)
            resize(2 * m_table.length);
    }

    /** Puts a new entry at the head of bucket i. */
    void insertEntry(int hash, Object key, Object value, int i)
    {
        m_table[i] = new HashEntry(hash, key, value, m_table[i]);
        m_size++;
    }

    void resize(int newCapacity)
    {
        if (m_table.length == MAXIMUM_CAPACITY)
        {
            // At the largest length the table stops growing; this threshold keeps addEntry from
            // calling resize again.
            m_threshold = Integer.MAX_VALUE;
            return;
        }
        HashEntry[] newTable = new HashEntry[newCapacity];
        rehash(newTable);
        m_table = newTable;
        m_threshold = (int) (newCapacity * m_loadFactor);
    }

    /** Moves every entry of the current table into newTable. */
    void rehash(HashEntry[] newTable)
    {
        HashEntry[] src = m_table;
        for (int j = 0; j < src.length; j++)
        {
            HashEntry e = src[j];
            // Each old slot is cleared as its chain is moved.
            src[j] = null;
            while (e != null)
            {
                HashEntry next = e.m_next;
                // The cached hash picks the new bucket without calling hashCode again; entries are
                // pushed at the head, so a chain's order can reverse.
                int i = indexFor(e.m_hash, newTable.length);
                e.m_next = newTable[i];
                newTable[i] = e;
                e = next;
            }
        }
    }

    public Object remove(Object key)
    {
        HashEntry e = removeEntryForKey(key);
        return e == null ? null : e.m_value;
    }

    HashEntry removeEntryForKey(Object key)
    {
        int h = hash(key);
        int i = indexFor(h, m_table.length);
        HashEntry prev = null;
        for (HashEntry e = m_table[i]; e != null; prev = e, e = e.m_next)
        {
            if (e.m_hash == h && eq(key, e.m_key))
            {
                modCount++;
                m_size--;
                // The head of the chain is unlinked through the table slot, any later entry
                // through its predecessor.
                if (prev == null)
                    m_table[i] = e.m_next;
                else
                    prev.m_next = e.m_next;
                // Called after the entry is unlinked and counted out, so the subclass sees the map
                // without it.
                e.recordRemoval(this);
                return e;
            }
        }
        return null;
    }

    public void clear()
    {
        // Bumped even on an empty map; the table keeps its length, so a cleared map does not
        // shrink.
        modCount++;
        for (int i = 0; i < m_table.length; i++)
            m_table[i] = null;
        m_size = 0;
    }

    public Object clone()
    {
        HashMapBase result;
        try
        {
            result = (HashMapBase) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }
        // super.clone shares the table, so the copy gets a fresh one of the same length and keeps
        // the copied threshold, which matches it; keys and values are shared with the original.
        result.m_table = new HashEntry[m_table.length];
        result.m_entrySet = null;
        result.m_keySet = null;
        result.m_values = null;
        result.modCount = 0;
        result.m_size = 0;
        // Resets a subclass's state in the copy before putAll refills it, so copied subclass
        // fields do not point at the original's entries.
        result.createHeader();
        result.putAll(this);
        return result;
    }

    Iterator keyIterator()
    {
        return new TableIterator(TableIterator.KEYS);
    }

    Iterator valueIterator()
    {
        return new TableIterator(TableIterator.VALUES);
    }

    Iterator entryIterator()
    {
        return new TableIterator(TableIterator.ENTRIES);
    }

    public Set keySet()
    {
        if (m_keySet == null)
        {
            // Removal through the key set goes straight to removeEntryForKey; the values view has
            // no remove override, so AbstractCollection's removes it through the iterator.
            m_keySet = new AbstractSet()
            {
                public Iterator iterator()
                {
                    return keyIterator();
                }

                public int size()
                {
                    return m_size;
                }

                public boolean contains(Object o)
                {
                    return containsKey(o);
                }

                public boolean remove(Object o)
                {
                    return removeEntryForKey(o) != null;
                }

                public void clear()
                {
                    HashMapBase.this.clear();
                }
            };
        }
        return m_keySet;
    }

    public Collection values()
    {
        if (m_values == null)
        {
            m_values = new AbstractCollection()
            {
                public Iterator iterator()
                {
                    return valueIterator();
                }

                public int size()
                {
                    return m_size;
                }

                public boolean contains(Object o)
                {
                    return containsValue(o);
                }

                public void clear()
                {
                    HashMapBase.this.clear();
                }
            };
        }
        return m_values;
    }

    public Set entrySet()
    {
        if (m_entrySet == null)
        {
            m_entrySet = new AbstractSet()
            {
                public Iterator iterator()
                {
                    return entryIterator();
                }

                public int size()
                {
                    return m_size;
                }

                public boolean contains(Object o)
                {
                    if (!(o instanceof Map.Entry))
                        return false;
                    Map.Entry entry = (Map.Entry) o;
                    HashEntry e = getEntry(entry.getKey());
                    // Matches only if the key is present and its value equals the given entry's
                    // value.
                    return e != null && e.equals(entry);
                }

                public boolean remove(Object o)
                {
                    // Checking first keeps a removal with the right key but a different value from
                    // deleting the mapping.
                    if (!contains(o))
                        return false;
                    removeEntryForKey(((Map.Entry) o).getKey());
                    return true;
                }

                public void clear()
                {
                    HashMapBase.this.clear();
                }
            };
        }
        return m_entrySet;
    }

    /** Writes the size, then each key and value in iteration order. */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The default part carries the threshold and load factor; the pairs follow in
        // entryIterator's order, so a subclass's iteration order decides the order they are
        // written in.
        out.defaultWriteObject();
        out.writeInt(m_size);
        for (Iterator it = entryIterator(); it.hasNext();)
        {
            HashEntry e = (HashEntry) it.next();
            out.writeObject(e.m_key);
            out.writeObject(e.m_value);
        }
    }

    /** Rebuilds the table, and a subclass's own state through createHeader, from writeObject's pairs. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        int size = in.readInt();
        int capacity = DEFAULT_CAPACITY;
        // Takes the smallest length from 16 up whose threshold exceeds the size: 12 pairs at 0.75
        // skip 16 (threshold 12) and settle on 32 (threshold 24), so the puts below do not resize.
        while (capacity < MAXIMUM_CAPACITY && capacity * m_loadFactor <= size)
            capacity <<= 1;
        m_table = new HashEntry[capacity];
        m_threshold = (int) (capacity * m_loadFactor);
        // Subclass state must exist before put calls the hooks.
        createHeader();
        for (int i = 0; i < size; i++)
        {
            Object key = in.readObject();
            put(key, in.readObject());
        }
    }

    /** One key-value pair of the table, chained to the next one of its bucket. */
    static class HashEntry implements Map.Entry
    {
        /**
         * The spread hash, kept so chain walks and rehash never recompute it.
         */
        final int m_hash;

        final Object m_key;

        Object m_value;

        HashEntry m_next;

        HashEntry(int hash, Object key, Object value, HashEntry next)
        {
            m_hash = hash;
            m_key = key;
            m_value = value;
            m_next = next;
        }

        public Object getKey()
        {
            return m_key;
        }

        public Object getValue()
        {
            return m_value;
        }

        /**
         * Changes the value in place without calling recordAccess, unlike put's replacement of a
         * value.
         */
        public Object setValue(Object value)
        {
            Object old = m_value;
            m_value = value;
            return old;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry e = (Map.Entry) o;
            return eq(m_key, e.getKey()) && eq(m_value, e.getValue());
        }

        public int hashCode()
        {
            // Null key or value contributes 0, consistent with equals comparing both parts.
            return (m_key == null ? 0 : m_key.hashCode()) ^ (m_value == null ? 0 : m_value.hashCode());
        }

        public String toString()
        {
            return m_key + "=" + m_value;
        }

        /** Called when put replaces the value of this entry. */
        void recordAccess(HashMapBase map)
        {
        }

        /** Called when this entry leaves the map. */
        void recordRemoval(HashMapBase map)
        {
        }
    }

    /** Walks the table bucket by bucket. */
    private class TableIterator implements Iterator
    {
        static final int KEYS = 0;

        static final int VALUES = 1;

        static final int ENTRIES = 2;

        private final int m_kind;

        private HashEntry m_nextEntry;

        private HashEntry m_lastReturned;

        private int m_index;

        /**
         * Captured at creation; next and remove compare it with the map's count to detect changes
         * made outside this iterator.
         */
        private int m_expectedModCount = modCount;

        TableIterator(int kind)
        {
            m_kind = kind;
            advance();
        }

        private void advance()
        {
            // m_index is the next bucket to read; the loop stops at the first non-empty bucket or
            // the table's end.
            while (m_nextEntry == null && m_index < m_table.length)
                m_nextEntry = m_table[m_index++];
        }

        public boolean hasNext()
        {
            return m_nextEntry != null;
        }

        public Object next()
        {
            if (modCount != m_expectedModCount)
                throw new ConcurrentModificationException();
            HashEntry e = m_nextEntry;
            if (e == null)
                throw new NoSuchElementException();
            // Moves to the chain's successor, or through advance to the next non-empty bucket,
            // before returning e.
            m_nextEntry = e.m_next;
            advance();
            m_lastReturned = e;
            return m_kind == KEYS ? e.m_key : m_kind == VALUES ? e.m_value : e;
        }

        public void remove()
        {
            // remove is allowed once per next; clearing m_lastReturned makes a second call throw.
            if (m_lastReturned == null)
                throw new IllegalStateException();
            if (modCount != m_expectedModCount)
                throw new ConcurrentModificationException();
            HashMapBase.this.removeEntryForKey(m_lastReturned.m_key);
            m_lastReturned = null;
            // Resyncs after its own removal so iteration continues; m_nextEntry already lies past
            // the removed entry.
            m_expectedModCount = modCount;
        }
    }
}
