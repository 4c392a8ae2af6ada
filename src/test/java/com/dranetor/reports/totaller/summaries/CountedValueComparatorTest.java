/*
 * Checks that CountedValueComparator puts higher counts first, breaks equal counts by value, and
 * puts null entries last. It also checks that a CountedValue's equality ignores its count.
 */
package com.dranetor.reports.totaller.summaries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.value.StringValue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.junit.jupiter.api.Test;

class CountedValueComparatorTest {
    private static final Comparator<String> TEXT = Comparator.naturalOrder();

    private static CountedValue counted(String s, int count) {
        return CountedValue.create(StringValue.fromString(s), count, TEXT);
    }

    @Test
    void ordersByCountDescendingThenValueWithNullsLast() {
        List<CountedValue> values = new ArrayList<>();
        values.add(counted("b", 2));
        values.add(null);
        values.add(counted("c", 5));
        values.add(counted("a", 2));
        // Expected order: c with 5, then a and b both with 2 in text order, then null.
        Collections.sort(values, new CountedValueComparator());

        assertEquals("c", ((StringValue) values.get(0).getValue()).getString());
        assertEquals("a", ((StringValue) values.get(1).getValue()).getString());
        assertEquals("b", ((StringValue) values.get(2).getValue()).getString());
        assertNull(values.get(3));
    }

    @Test
    void addedCountsChangeTheOrderButNotEquality() {
        CountedValue a = counted("a", 1);
        CountedValue b = counted("b", 2);
        // a's count becomes 1 + 3 = 4, above b's 2, so a sorts first and compare returns -1.
        a.addCount(3);
        assertEquals(-1, new CountedValueComparator().compare(a, b));
        // a is equal to a value with count 9, so equals looks at the value, not the count.
        assertEquals(counted("a", 9), a);
        // A null value gives no CountedValue at all.
        assertNull(CountedValue.create(null, 1, TEXT));
    }
}
