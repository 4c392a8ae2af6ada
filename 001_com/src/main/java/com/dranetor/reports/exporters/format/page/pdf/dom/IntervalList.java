/*
 * Keeps a list of half-open integer ranges sorted by start that do not overlap, each holding the
 * objects inserted over it. insert finds the first interval that overlaps or follows the new range
 * with findInsertIndex. If that interval overlaps, it takes the object and mergeIntervals folds in
 * any later intervals the range also reaches; otherwise a new interval is placed at that index.
 * containsObject uses the same lookup, then walks the run of overlapping intervals and asks the
 * ObjectEquivalence whether any member matches.
 */
package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfAssert;

import java.util.ArrayList;
import java.util.List;

class IntervalList
{
    /**
     * Sorted by start, and each entry ends no later than the next one starts, so ranges that only
     * touch, such as [0,5) and [5,8), stay separate.
     */
    private List<Interval> intervals;
    /**
     * Bounds of each inserted range in call order, printed when verifyOrder finds an overlap; null
     * unless verification is on at construction.
     */
    private List<Interval> insertionLog;
    private ObjectEquivalence comparator;
    private int insertCount;
    private static boolean verifyEnabled;
    /**
     * Lists up to this size are scanned linearly in findInsertIndex; longer ones use binary
     * search.
     */
    private final int maxLinearSize;
    
    public IntervalList(final ObjectEquivalence objectEquivalence, final int maxLinearSize) {
        super();
        this.insertCount = 0;
        this.intervals = new ArrayList<Interval>(64);
        this.comparator = objectEquivalence;
        this.insertionLog = null;
        this.maxLinearSize = maxLinearSize;
        if (IntervalList.verifyEnabled) {
            this.insertionLog = new ArrayList<Interval>(64);
        }
    }
    
    Interval intervalAt(final int index) {
        return this.intervals.get(index);
    }
    
    int size() {
        return this.intervals.size();
    }
    
    boolean containsObject(final Object member, final int start, final int end) {
        final int size = this.intervals.size();
        if (0 == size) {
            return false;
        }
        // Because the intervals are sorted and disjoint, those overlapping the range form one run
        // starting here, and the loop stops at the first interval outside it.
        final int insertIndex = this.findInsertIndex(start, end);
        if (insertIndex >= this.size()) {
            return false;
        }
        int i = insertIndex;
        while (i < size) {
            final Interval interval = this.intervals.get(i);
            if (0 != interval.compareRange(start, end)) {
                return false;
            }
            if (interval.containsMember(member)) {
                return true;
            }
            ++i;
        }
        return false;
    }
    
    boolean insert(final Object member, final int start, final int end) {
        ++this.insertCount;
        if (IntervalList.verifyEnabled) {
            this.insertionLog.add(new Interval(null, start, end, null));
        }
        final int insertIndex = this.findInsertIndex(start, end);
        if (insertIndex >= this.size()) {
            this.intervals.add(new Interval(member, start, end, this.comparator));
            return true;
        }
        final Interval interval = this.intervalAt(insertIndex);
        // Only the interval at insertIndex is checked for an equivalent member; a match returns
        // false and leaves the list unchanged.
        if (0 == interval.compareRange(start, end)) {
            if (interval.containsMember(member)) {
                return false;
            }
            interval.addMember(member, start, end);
            // addMember has widened this interval to cover the range, which may now reach later
            // intervals, and mergeIntervals absorbs them. Example: with [0,5), [6,9), [12,15),
            // inserting [4,7) hits index 0 and widens it to [0,7). The merge then takes in [6,9)
            // to give [0,9) and stops at [12,15).
            this.mergeIntervals(insertIndex, start, end);
        }
        else {
            final int size = this.intervals.size();
            // Grows the list by one and shifts entries from insertIndex rightward, so the new
            // interval lands in sorted position.
            this.intervals.add(null);
            for (int i = size; i > insertIndex; --i) {
                final Interval shifted = this.intervals.get(i - 1);
                this.intervals.set(i, shifted);
            }
            this.intervals.set(insertIndex, new Interval(member, start, end, this.comparator));
        }
        if (IntervalList.verifyEnabled) {
            PdfAssert.check(this.verifyOrder(), "Interval verification failure");
        }
        return true;
    }
    
    // Index of the first interval that overlaps or follows the range; linear scan for short lists, binary search otherwise
    private int findInsertIndex(final int start, final int end) {
        int size = this.intervals.size();
        if (0 == size) {
            return 0;
        }
        // If the range lies wholly after the last interval, it is an append and no search is
        // needed.
        if (1 == this.intervalAt(size - 1).compareRange(start, end)) {
            return size;
        }
        if (size <= this.maxLinearSize) {
            for (int i = 0; i < size; ++i) {
                switch (this.intervalAt(i).compareRange(start, end)) {
                    case 0:
                    case -1: {
                        return i;
                    }
                    default: {
                        continue;
                    }
                }
            }
            return size;
        }
        int low = 0;
        int mid = (size + low) / 2;
        while (size > low) {
            switch (this.intervalAt(mid).compareRange(start, end)) {
                case 0: {
                    // mid overlaps, but earlier intervals may overlap too, so step back to the
                    // first of the run. Example: with [0,2), [3,5), [6,8), [9,11) and range
                    // [4,10), mid 2 overlaps and [3,5) also overlaps, but [0,2) does not, so 1 is
                    // returned.
                    for (int j = mid; j > 0; --j) {
                        if (0 != this.intervalAt(j - 1).compareRange(start, end)) {
                            return j;
                        }
                    }
                    return 0;
                }
                case 1: {
                    low = mid + 1;
                    break;
                }
                case -1: {
                    size = mid;
                    break;
                }
                default: {
                    throw new ArrayIndexOutOfBoundsException();
                }
            }
            mid = (size + low) / 2;
        }
        // The loop ends with low equal to size, so mid is the index of the first interval after
        // the range, or the list size.
        return mid;
    }
    
    // Folds every interval overlapping the range into the first overlapping one
    private void mergeIntervals(final int index, final int start, final int end) {
        int firstIndex = index;
        // Steps back over earlier intervals that also overlap the original range, so the merge
        // starts at the first one.
        for (int i = index - 1; i >= 0 && 0 == this.intervals.get(i).compareRange(start, end); --i) {
            firstIndex = i;
        }
        Interval first = this.intervals.get(firstIndex);
        Interval interval = first;
        int next = firstIndex + 1;
        // Sorting rules out a later interval lying before the range, so each following interval
        // the range is not before overlaps it; each one is removed and its members move into
        // first.
        while (next < this.intervals.size() && -1 != this.intervals.get(next).compareRange(start, end)) {
            interval = this.intervals.remove(next);
            first.getMembers().addAll(interval.getMembers());
        }
        // The last removed interval has the greatest end among those merged; if none was removed,
        // interval is still first.
        int mergedEnd = interval.getEnd();
        if (mergedEnd < end) {
            mergedEnd = end;
        }
        int mergedStart = first.getStart();
        if (mergedStart > start) {
            mergedStart = start;
        }
        first.setStart(mergedStart);
        first.setEnd(mergedEnd);
    }
    
    private boolean verifyOrder() {
        if (!IntervalList.verifyEnabled) {
            return true;
        }
        for (int size = this.intervals.size(), i = 1; i < size; ++i) {
            final Interval previous = this.intervals.get(i - 1);
            final Interval interval = this.intervals.get(i);
            // Ordering rule: each interval must end no later than the next one starts.
            if (previous.getEnd() > interval.getStart()) {
                this.dumpInsertionLog();
                return false;
            }
        }
        return true;
    }
    
    private void dumpInsertionLog() {
        if (!IntervalList.verifyEnabled) {
            return;
        }
        final int size = this.insertionLog.size();
        System.out.println("Insertion order causing error: ");
        for (int i = 0; i < size; ++i) {
            final Interval interval = this.insertionLog.get(i);
            final StringBuilder sb = new StringBuilder("<");
            sb.append(interval.getStart()).append(',').append(interval.getEnd()).append('>');
            System.out.println(sb);
        }
    }
    
    static {
        PdfDebug.isVerifyEnabled();
        IntervalList.verifyEnabled = false;
    }
    
    /**
     * One range [start, end) with the objects stored over it; comparator decides whether two
     * members are equivalent.
     */
    private static class Interval
    {
        private final List<Object> members;
        private int start;
        private int end;
        private final ObjectEquivalence comparator;
        
        Interval(final Object member, final int start, final int end, final ObjectEquivalence comparator) {
            super();
            // Log entries pass a null member and get a null member list, so they carry bounds
            // only.
            if (null != member) {
                (this.members = new ArrayList<Object>()).add(member);
            }
            else {
                this.members = null;
            }
            this.start = start;
            this.end = end;
            this.comparator = comparator;
        }
        
        List<Object> getMembers() {
            return this.members;
        }
        
        /**
         * Adds the object and widens the bounds to the union with the new range.
         */
        void addMember(final Object member, final int newStart, final int newEnd) {
            this.members.add(member);
            if (this.start > newStart) {
                this.start = newStart;
            }
            if (this.end < newEnd) {
                this.end = newEnd;
            }
        }
        
        int getStart() {
            return this.start;
        }
        
        int getEnd() {
            return this.end;
        }
        
        // -1 if the range lies before this interval, 1 if after, 0 if they overlap
        int compareRange(final int rangeStart, final int rangeEnd) {
            // Equal endpoints count as before or after, not as overlap; for example, range [2,5)
            // against [5,9) returns -1, and [9,12) against [5,9) returns 1.
            if (rangeEnd <= this.start) {
                return -1;
            }
            if (rangeStart >= this.end) {
                return 1;
            }
            return 0;
        }
        
        boolean containsMember(final Object member) {
            // Without a comparator no member is ever found, so duplicates are always accepted.
            if (null == this.comparator) {
                return false;
            }
            for (int size = this.members.size(), i = 0; i < size; ++i) {
                if (this.comparator.isEquivalent(member, this.members.get(i))) {
                    return true;
                }
            }
            return false;
        }
        
        void setStart(final int start) {
            this.start = start;
        }
        
        void setEnd(final int end) {
            this.end = end;
        }
    }
}
