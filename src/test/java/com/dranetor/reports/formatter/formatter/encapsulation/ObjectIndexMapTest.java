/*
 * Checks ObjectIndexMap: equal keys share one index, an object keeps the index it was first given
 * whatever key comes later, and keys lists the distinct keys in index order.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ObjectIndexMapTest
{
    @Test
    void equalKeysShareAnIndexAndObjectsKeepTheirs()
    {
        ObjectIndexMap map = new ObjectIndexMap();
        String a1 = new String("A");
        String a2 = new String("A");
        assertEquals(0, map.getOrAssignIndex(a1).intValue());
        assertEquals(1, map.assignIndex("objB", "B").intValue());
        assertEquals(0, map.getOrAssignIndex(a2).intValue());
        // an object already indexed keeps its index even under another key
        assertEquals(1, map.assignIndex("objB", "C").intValue());
        // getIndex goes by the object, not by key equality: a fresh equal string has no index,
        // while a2 has 0.
        assertNull(map.getIndex(new String("A")));
        assertEquals(0, map.getIndex(a2).intValue());
        assertEquals(Arrays.asList("A", "B"), new ArrayList(map.keys()));
    }
}
