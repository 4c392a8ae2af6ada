/*
 * Adds integers to a SortedList with a reverse comparator and checks that it keeps them largest
 * first, refuses any element the comparator finds equal to one already held, and hands back the
 * comparator it was given.
 */
package com.dranetor.reports.common.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

class SortedListTest {

    @Test
    void keepsElementsOrderedByTheComparatorAndRejectsEqualOnes() {
        Comparator reverse = Collections.reverseOrder();
        SortedCollection list = new SortedList(reverse);
        // The second 5 is refused, so four values remain, in the order 40, 30, 20, 5.
        for (int i : new int[] {20, 5, 40, 5, 30}) {
            list.add(Integer.valueOf(i));
        }
        assertFalse(list.add(Integer.valueOf(30)));
        assertEquals(4, list.size());
        assertEquals(40, list.first());
        assertEquals(5, list.last());
        // In that descending order 20 sits at index 2.
        assertEquals(2, list.indexOf(Integer.valueOf(20)));
        assertSame(reverse, list.getComparator());
    }
}
