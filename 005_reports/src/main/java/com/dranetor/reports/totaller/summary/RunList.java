/*
 * Records which positions a child total covers as (offset, length) runs in an IntArrayMap ordered
 * by offset. merge adds another child's count and then its runs: each run of a packed child, or a
 * single run built from start and count otherwise. It also merges subtotals when present. addRun
 * places each run by binary search and joins it with any run it exactly touches, so adjacent runs
 * end up stored as one.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.collections.IntArrayMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;

class RunList extends ChildTotaller
{
    /**
     * Keys are run offsets and values are run lengths; addRun keeps the keys ascending.
     */
    private IntArrayMap runs;
    
    RunList(final Value firstValue, final Value secondValue, final BaseTotaller baseTotaller) {
        super(firstValue, secondValue, baseTotaller);
        this.runs = new IntArrayMap();
    }
    
    /**
     * Always packed, which makes merge copy this list run by run.
     */
    boolean isPacked() {
        return true;
    }
    
    int size() {
        return this.runs.size();
    }
    
    int offsetAt(final int index) {
        return this.runs.keyAt(index);
    }
    
    int lengthAt(final int index) {
        return this.runs.valueAt(index);
    }
    
    void setEntry(final int index, final int offset, final int length) {
        this.runs.set(index, offset, length);
    }
    
    void insertEntry(final int index, final int offset, final int length) {
        this.runs.insert(index, offset, length);
    }
    
    void removeEntry(final int index) {
        this.runs.remove(index);
    }
    
    /**
     * The child must be a different, unfinished totaller, and the formatter is told before any
     * count changes. If this list has subtotals, the child must have them too.
     */
    void merge(final ChildTotaller childTotaller) throws TotallerException {
        CrystalAssert.check(childTotaller != null);
        CrystalAssert.check(childTotaller != this);
        CrystalAssert.check(!childTotaller.isFinished());
        this.getFormatter().beforeMerge(this, childTotaller);
        this.count += childTotaller.getCount();
        if (childTotaller.isPacked()) {
            CrystalAssert.check(childTotaller instanceof RunList);
            final RunList list = (RunList)childTotaller;
            for (int size = list.size(), i = 0; i < size; ++i) {
                this.addRun(list.offsetAt(i), list.lengthAt(i));
            }
        }
        else {
            this.addRun(childTotaller.getStart(), childTotaller.getCount());
        }
        if (this.getSubtotals() != null) {
            CrystalAssert.check(childTotaller.getSubtotals() != null);
            this.getSubtotals().merge(childTotaller.getSubtotals());
        }
    }
    
    /**
     * For example, given runs (0,5) and (10,3) and a new run (5,5), the search ends at 1. The run
     * extends (0,5) to (0,10), which now touches (10,3), so the two become (0,13) and one entry is
     * removed. Only exact adjacency joins runs; overlapping runs stay separate.
     */
    void addRun(final int offset, final int length) {
        // Binary search for the insertion point ordered by offset.
        int low = 0;
        int high = this.size();
        // Starting at the last entry lets a run that lies past all others finish after a single
        // comparison.
        int mid = ((high != 0) ? (high - 1) : 0);
        while (low < high) {
            final int midOffset = this.offsetAt(mid);
            this.lengthAt(mid);
            // The strict comparison places a new run after any run with the same offset.
            if (midOffset > offset) {
                high = mid;
            }
            else {
                low = mid + 1;
            }
            mid = (high + low) / 2;
        }
        boolean coalesce = true;
        if (coalesce) {
            final int size = this.size();
            // Extend the preceding run when the new run starts where it ends.
            if (mid <= size && mid != 0) {
                final int prevOffset = this.offsetAt(mid - 1);
                final int prevLength = this.lengthAt(mid - 1);
                if (offset == prevOffset + prevLength) {
                    this.setEntry(mid - 1, prevOffset, prevLength + length);
                    final int mergedLength = prevLength + length;
                    if (mid < size) {
                        final int nextOffset = this.offsetAt(mid);
                        final int nextLength = this.lengthAt(mid);
                        if (nextOffset == prevOffset + mergedLength) {
                            this.setEntry(mid - 1, prevOffset, mergedLength + nextLength);
                            this.removeEntry(mid);
                        }
                    }
                    return;
                }
            }
            // Extend the following run when the new run ends where it starts.
            if (mid < size) {
                final int nextOffset = this.offsetAt(mid);
                final int nextLength = this.lengthAt(mid);
                if (nextOffset == offset + length) {
                    this.setEntry(mid, offset, length + nextLength);
                    return;
                }
            }
            this.insertEntry(mid, offset, length);
        }
        else {
            this.insertEntry(mid, offset, length);
        }
    }
}
