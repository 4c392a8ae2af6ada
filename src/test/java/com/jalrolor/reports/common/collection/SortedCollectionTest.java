/*
 * Checks a sorted collection that refuses duplicates. One test builds it from an unsorted list and
 * checks adding, reading by position, index lookup and removal. The other two order strings with a
 * reverse comparator, one of them after clear has emptied the collection.
 */
package com.jalrolor.reports.common.collection;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Comparator;
import org.junit.jupiter.api.Test;

class SortedCollectionTest {

    @Test
    void keepsElementsSortedAndRefusesDuplicates() {
        // Built from 5, 1, 4, 2, the collection holds 1, 2, 4, 5. Adding 3 makes it 1, 2, 3, 4, 5,
        // so index 2 holds 3, the value 4 sits at index 3, and a second 4 is refused.
        SortedCollection c = new SortedCollection(Arrays.asList(5, 1, 4, 2));
        assertTrue(c.add(3));
        assertFalse(c.add(4));
        assertEquals(5, c.size());
        assertEquals(1, c.first());
        assertEquals(5, c.last());
        assertEquals(3, c.get(2));
        assertEquals(3, c.indexOf(4));
        assertEquals(-1, c.indexOf(9));
        // The Object cast passes 1 as an element value rather than as an int, so the element 1 is
        // the one removed.
        assertTrue(c.remove((Object) 1));
        assertEquals(2, c.first());
        assertFalse(c.contains(1));
    }

    @Test
    void ordersByGivenComparator() {
        SortedCollection c = new SortedCollection(Comparator.reverseOrder());
        c.add("a");
        c.add("c");
        c.add("b");
        assertEquals("c", c.first());
        assertEquals("a", c.last());
        assertEquals(1, c.indexOf("b"));
    }

    @Test
    void keepsComparatorOrderAfterClear() {
        SortedCollection c = new SortedCollection(Comparator.reverseOrder());
        c.add("x");
        // The comparator given to the constructor still applies after clear, so the later adds
        // still sort in reverse.
        c.clear();
        c.add("a");
        c.add("c");
        c.add("b");
        assertEquals("c", c.first());
        assertEquals("a", c.last());
    }
}
