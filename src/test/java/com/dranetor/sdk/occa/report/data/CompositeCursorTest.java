/*
 * Checks that a composite cursor, which chains child cursors into one record sequence, copes with
 * children whose record count is still growing. A fake child counts only part of its records until
 * a move reaches further, so the tests can probe the composite's total-known flag and jumps across
 * a partly counted child.
 */
package com.dranetor.sdk.occa.report.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CompositeCursorTest {

    /**
     * A child of {@code total} records numbered from {@code first}, of which only the first
     * {@code fetched} are counted until a move reaches further, as a batch still being read.
     */
    private static class FetchingCursor implements ICursor {
        /**
         * Value held by the child's record 0; each record holds first plus its index.
         */
        private final int first;
        private final int total;
        /**
         * Records counted so far; it grows as moves reach further and equals total once the end is
         * reached.
         */
        private int fetched;
        /**
         * -1 before any move, so isEOF is true and moveNext lands on record 0.
         */
        private int current = -1;

        FetchingCursor(int first, int total, int fetched) {
            this.first = first;
            this.total = total;
            this.fetched = fetched;
        }

        public int getRecordCount(FetchedRecordCountInfo info) {
            info.setIsTotalRecordsKnown(fetched == total);
            return fetched;
        }

        /**
         * A move past the end counts every record and parks on the last one but still reports
         * failure; e.g. total 10, moveTo(12) leaves fetched 10, current 9 and returns false.
         */
        public boolean moveTo(int n) {
            if (n < 0) return false;
            if (n >= total) {
                fetched = total;
                current = total - 1;
                return false;
            }
            fetched = Math.max(fetched, n + 1);
            current = n;
            return true;
        }

        public Record getCurrentRecord() {
            Record record = new Record();
            record.add(first + current);
            return record;
        }

        public int getCurrentRecordNumber() { return current; }
        public boolean getIsTotalRecordKnown() { return fetched == total; }
        public boolean isEOF() { return current < 0 || current >= total; }
        public void moveFirst() { moveTo(0); }
        public void moveLast() { moveTo(total - 1); }
        public boolean moveNext() { return moveTo(current + 1); }
        public boolean movePrevious() { return moveTo(current - 1); }
        public void addNew() { throw new UnsupportedOperationException(); }
        public void delete() { throw new UnsupportedOperationException(); }
    }

    @Test
    void totalIsUnknownWhileALaterChildIsStillBeingRead() throws Exception {
        CompositeCursor cursor = new CompositeCursor();
        // The first child has counted all 3 of its records, but the second reports total unknown.
        cursor.add(new FetchingCursor(0, 3, 3));
        cursor.add(new FetchingCursor(3, 10, 2));

        // the first child is active; the second has counted only 2 of its 10 records
        assertFalse(cursor.getIsTotalRecordKnown());
    }

    @Test
    void moveToReachesTheRecordAcrossAChildWhoseCountIsNotYetKnown() throws Exception {
        CompositeCursor cursor = new CompositeCursor();
        cursor.add(new FetchingCursor(0, 3, 3));
        // records 3..12, of which only two are counted so far
        cursor.add(new FetchingCursor(3, 10, 2));
        cursor.add(new FetchingCursor(13, 5, 5));

        // Index 8 is the second child's index 5, beyond its 2 counted records; that move counts 6
        // and yields 3+5=8. Index 14 lies past 3+10, at the third child's index 1, yielding 13+1.
        assertTrue(cursor.moveTo(8));
        assertEquals(8, cursor.getCurrentRecord().get(0));

        assertTrue(cursor.moveTo(14));
        assertEquals(14, cursor.getCurrentRecord().get(0));
    }
}
