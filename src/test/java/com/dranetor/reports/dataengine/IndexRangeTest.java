/*
 * Checks how an IndexRange built from a page break and an index reports its bounds and whether it
 * is empty, using row positions taken from detail-area page keys.
 */
package com.dranetor.reports.dataengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.SectionCode;
import org.junit.jupiter.api.Test;

class IndexRangeTest {

    private static final SectionCode DETAIL = new SectionCode(AreaCode.detailArea, 0);

    @Test
    void rangeAroundAPageBreakSpansThePreviousAndThisPage() {
        // Both positions are on page 1 of the same detail section, and only the start value
        // differs: 3 for one and 7 for the other.
        SectionInstance row3 = new PageKey(3, DETAIL, 0, 1).getPosition();
        SectionInstance row7 = new PageKey(7, DETAIL, 0, 1).getPosition();

        IndexRange empty = new IndexRange(new PageBreak(row3, row3), 3);
        // The start index is one below the index passed in: 3 gives 2 here and 1 gives 0 below,
        // while the end index stays 3.
        assertEquals(2, empty.getStartIndex());
        assertEquals(3, empty.getEndIndex());
        // Footer and header at one position: nothing lies between the two pages.
        assertTrue(empty.isEmpty());

        IndexRange filled = new IndexRange(new PageBreak(row3, row7), 1);
        assertEquals(0, filled.getStartIndex());
        assertTrue(filled.isNotEmpty());
        assertFalse(filled.isEmpty());
    }
}
