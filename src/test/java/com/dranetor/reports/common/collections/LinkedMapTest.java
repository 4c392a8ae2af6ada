/*
 * Exercises LinkedMap, a hash map that keeps its entries in linked order, and OrderedSet. The
 * tests cover insertion order through resizing and removal, access order with eviction by a
 * subclass, fail-fast iterators and removal through them, dropping of duplicates, and Java
 * serialization of both types, including adding to a deserialized copy.
 */
package com.dranetor.reports.common.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LinkedMapTest
{
    @Test
    void keepsInsertionOrderThroughGrowthAndRemoval()
    {
        // An initial capacity of 2 forces several resizes while 40 keys go in, so the order must
        // survive rehashing.
        LinkedMap map = new LinkedMap(2);
        List expected = new ArrayList();
        // Keys go in from k40 down to k1, so insertion order differs from a sorted order of the
        // key strings.
        for (int i = 40; i > 0; i--)
        {
            map.put("k" + i, Integer.valueOf(i));
            expected.add("k" + i);
        }
        map.remove("k20");
        expected.remove("k20");
        map.put("k40", Integer.valueOf(0)); // replacing a value keeps the entry's place

        // The expected list runs k40 down to k1 without k20, and k40 is still first even though
        // its value changed.
        assertEquals(expected, new ArrayList(map.keySet()));
        assertEquals(Integer.valueOf(0), map.get("k40"));
        assertNull(map.get("k20"));
        assertTrue(map.containsValue(Integer.valueOf(7)));
        assertEquals(39, map.size());
    }

    @Test
    void accessOrderMovesEntryToEndAndBoundedSubclassEvictsEldest()
    {
        // The third argument true switches the map to access order, and the overridden
        // removeEldestEntry removes the eldest entry once the size passes 3.
        LinkedMap lru = new LinkedMap(16, 0.75f, true)
        {
            protected boolean removeEldestEntry(Map.Entry eldest)
            {
                return size() > 3;
            }
        };
        lru.put("a", "1");
        lru.put("b", "2");
        lru.put("c", "3");
        lru.get("a");
        lru.put("d", "4");

        // get("a") moved a behind c, so b was the eldest when d made four entries and was evicted,
        // leaving c, a, d.
        assertEquals(Arrays.asList("c", "a", "d"), new ArrayList(lru.keySet()));
    }

    @Test
    void iteratorFailsFastAndRemovesThroughItself()
    {
        LinkedMap map = new LinkedMap();
        map.put("x", "1");
        map.put("y", "2");
        Iterator it = map.keySet().iterator();
        it.next();
        // Removing through the iterator removes x from the map without making that iterator fail.
        it.remove();
        assertEquals(Arrays.asList("y"), new ArrayList(map.keySet()));

        Iterator stale = map.values().iterator();
        // A put made after the iterator was created changes the map's structure, so that
        // iterator's next call throws ConcurrentModificationException.
        map.put("z", "3");
        assertThrows(ConcurrentModificationException.class, stale::next);

        map.clear();
        assertFalse(map.keySet().iterator().hasNext());
    }

    @Test
    void orderedSetKeepsFirstInsertionOrderAndDropsDuplicates()
    {
        // The second q is dropped at construction, and adding b again keeps b in its first place.
        OrderedSet set = new OrderedSet(Arrays.asList("q", "b", "q", "a"));
        set.add("b");
        set.add("c");
        assertEquals(Arrays.asList("q", "b", "a", "c"), new ArrayList(set));
        assertTrue(set.remove("b"));
        assertEquals(Arrays.asList("q", "a", "c"), new ArrayList(set));
    }

    @Test
    void serializedCopyKeepsEntriesAndOrder() throws Exception
    {
        LinkedMap map = new LinkedMap();
        // Thirty keys in descending order, so the copy has to keep an order that is not sorted.
        for (int i = 30; i > 0; i--)
            map.put("k" + i, Integer.valueOf(i));
        OrderedSet set = new OrderedSet(Arrays.asList("z", "y", "x"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(map);
            out.writeObject(set);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
        {
            LinkedMap mapCopy = (LinkedMap) in.readObject();
            OrderedSet setCopy = (OrderedSet) in.readObject();
            assertEquals(new ArrayList(map.entrySet()), new ArrayList(mapCopy.entrySet()));
            // A new key added to the copy lands at index 30, after all thirty entries read back,
            // so the copy's order links keep working after deserialization.
            mapCopy.put("k0", Integer.valueOf(0));
            assertEquals("k0", new ArrayList(mapCopy.keySet()).get(30));
            assertEquals(Arrays.asList("z", "y", "x"), new ArrayList(setCopy));
        }
    }
}
