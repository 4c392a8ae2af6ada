/*
 * Checks that RangeComparator places a row number before, inside or after a RowRange.
 */
package com.dranetor.reports.totaller.summary2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RangeComparatorTest {
    @Test
    void placesRowBeforeInsideOrAfterExclusiveEnd() {
        RangeComparator c = new RangeComparator();
        // The range starts at 5 with length 3, so rows 5, 6 and 7 are inside and 8 is the
        // exclusive end.
        RowRange range = new RowRange(5, 3);
        assertEquals(-1, c.compare(Integer.valueOf(4), range));
        assertEquals(0, c.compare(Integer.valueOf(5), range));
        assertEquals(0, c.compare(Integer.valueOf(7), range));
        assertEquals(1, c.compare(Integer.valueOf(8), range));
    }
}
