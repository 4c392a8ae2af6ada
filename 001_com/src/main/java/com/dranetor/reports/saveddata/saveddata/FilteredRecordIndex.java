/*
 * Translates a record number counted only over rows that pass a RowFilter into a physical record
 * number. create asks the filter how many bits are set in each segment and turns those counts into
 * prefix start offsets. It also builds a table that points each segment at the first segment, at
 * or after it, that holds any rows. findSegment binary-searches the offsets, uses that table to
 * step past empty segments, and remembers its last answer in lastSegment so that repeated lookups
 * inside one segment skip the search. getOriginalRecordNumber adds the segment's BatchCursor
 * offset to the position of the matching set bit. The filter must be complete before create.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.saveddata.SavedDataException;

import java.util.Arrays;
import java.util.List;

class FilteredRecordIndex {
    private final int[] startOffsets;
    private final int[] nextNonEmpty;
    private final RowFilter filter;
    private final List<?> batchViews;
    private int lastSegment = -1;

    private FilteredRecordIndex(int[] offsets, int[] nonEmpty, RowFilter filter, List segments) {
        this.startOffsets = offsets;
        this.nextNonEmpty = nonEmpty;
        this.filter = filter;
        this.batchViews = segments;
    }

    public static FilteredRecordIndex create(RowFilter filter, List segments) throws SavedDataException {
        if (!filter.isComplete()) {
            throw new IllegalArgumentException("DataFilter must be complete.");
        }
        int segCount = segments.size();
        // The array has one extra slot that holds the total, so segment s covers filtered numbers
        // [offsets[s], offsets[s+1]); per-segment counts 3, 0, 2 give offsets 0, 3, 3, 5.
        int[] offsets = new int[segCount + 1];
        int totalRecordCount = 0;
        for (int seg = 0; seg < segCount; seg++) {
            offsets[seg] = totalRecordCount;
            totalRecordCount += filter.countSetBits(seg);
        }
        offsets[segCount] = totalRecordCount;
        // Built backwards so that each entry names the first segment at or after it with rows, and
        // segCount means none is left; the counts 3, 0, 2 give 0, 2, 2, 3.
        int[] nonEmpty = new int[segCount + 1];
        nonEmpty[segCount] = segCount;
        for (int seg = segCount - 1; seg >= 0; seg--) {
            if (offsets[seg] == offsets[seg + 1]) {
                nonEmpty[seg] = nonEmpty[seg + 1];
            } else {
                nonEmpty[seg] = seg;
            }
        }
        return new FilteredRecordIndex(offsets, nonEmpty, filter, segments);
    }

    public int findSegment(int filteredRecordNumber) {
        if (filteredRecordNumber < 0) {
            throw new IllegalArgumentException("filteredRecordNumber < 0");
        }
        // Fast path: when the number falls inside the segment hit last time, no search is needed;
        // lastSegment starts at -1, so the first call always searches.
        int lastSeg = this.lastSegment;
        if (0 <= lastSeg && this.startOffsets[lastSeg] <= filteredRecordNumber && filteredRecordNumber < this.startOffsets[lastSeg + 1]) {
            return lastSeg;
        }
        int index = Arrays.binarySearch(this.startOffsets, filteredRecordNumber);
        // A miss returns -(insertion point)-1, and this maps it to the segment whose start lies
        // below the number; with offsets 0, 3, 3, 5, number 4 gives -4, then segment 2. A hit on a
        // repeated offset, such as 3, may land on empty segment 1, which nextNonEmpty moves on to
        // segment 2.
        int iClosestSegment = index >= 0 ? index : (-index) - 2;
        int iNextNonEmpty = this.nextNonEmpty[iClosestSegment];
        // Reaching the sentinel means no non-empty segment is left, for example number 5 with a
        // total of 5.
        if (iNextNonEmpty == this.startOffsets.length - 1) {
            throw new IllegalArgumentException("filteredRecordNumber too big");
        }
        assert this.startOffsets[iNextNonEmpty] <= filteredRecordNumber && filteredRecordNumber < this.startOffsets[iNextNonEmpty + 1];
        this.lastSegment = iNextNonEmpty;
        return iNextNonEmpty;
    }

    public int getOriginalRecordNumber(int filteredRecordNumber) {
        if (filteredRecordNumber < 0) {
            throw new IllegalArgumentException("filteredRecordNumber < 0");
        }
        int segment = findSegment(filteredRecordNumber);
        BatchCursor vbatch = (BatchCursor) this.batchViews.get(segment);
        // ordinal is the 0-based position of the record among the rows that pass the filter in
        // this segment.
        int ordinal = filteredRecordNumber - this.startOffsets[segment];
        int batchOffset = vbatch.getOffset();
        return batchOffset + this.filter.getNthSetBit(segment, ordinal);
    }
}
