package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.FlagArray;
import com.dranetor.reports.totaller.TotalsFlags;

/**
 * Flags to stamp onto a contiguous range of indices. apply writes them into a TotalsFlags for each
 * index inside that range.
 */
class PendingSegment {

    private GroupPath source = null;
    private int startIndex = -1; // first index covered by this segment
    private int startOffset = -1; // count assigned to the first index
    private int length = 0; // no. of indices covered
    private int firstValue = 0; // state for the first index or -1
    private int lastValue = 0; // index value for the last index or -1
    private boolean modified = false; // if the individual flags are allocated
    private FlagArray deltas = null; // individual flags
    private ColumnWidths valueAdjust = ColumnWidths.EMPTY; // value adjusts

    /**
     * Indices outside the range are left untouched and the method returns false. Until setRange is
     * called, the length is 0, so nothing applies.
     */
    boolean apply(int index, TotalsFlags flags) {
        // if index out of range then don't apply
        if (index < startIndex || index >= startIndex + length) {
            return false;
        }
        // These are cleared first so that enabled and sorted come only from the first-index and
        // last-index checks below.
        flags.setVisibleFlag(false);
        flags.setEnabled(false);
        flags.setSorted(false);
        flags.setArea(source);
        if (index == startIndex && firstValue != -1) {
            flags.setEnabled(true);
            flags.setState(firstValue);
        }
        if (index == startIndex + length - 1 && lastValue != -1) {
            flags.setSorted(true);
            flags.setIndexValue(lastValue);
        }
        // set the individual flags
        for (int i = 0; modified && i < deltas.size(); i++) {
            flags.setFlag(i, deltas.get(i));
        }
        // now offset for start index
        flags.setCount(startOffset + (index - startIndex));
        // Range positions start at 1 here.
        for (int i = 1; i <= valueAdjust.size(); i++) {
            flags.setRange(i, valueAdjust.get(i));
        }
        return true;
    }

    /**
     * A new source drops any delta flags, since their array is sized from the source depth.
     */
    void setSource(GroupPath source) {
        this.source = source;
        modified = false;
    }

    /**
     * Set or unset the delta flag. If a flag is turned on then 
     * allocate a flag array as necessary. Turning a flag off before
     * the array has been allocated has no effect.
     * @param i the index in the flag array
     * @param b set on=true, or off=false
     */
    void setDelta(int i, boolean b) {
        if (b) {
            if (!modified) {
                modified = true;
                // Sized from the source depth, so setSource must come before the first delta is
                // set.
                deltas = new FlagArray(source.getGroupLevel());
            }
            deltas.set(i);
        } else if (modified) {
            deltas.clear(i);
        }
    }

    /**
     * Set the state applied to the first index of this segment.
     * @param i the state, or -1 to leave it unset
     */
    void setFirstValue(int i) {
        firstValue = i;
    }

    /**
     * Set the index value applied to the last index of this segment.
     * @param i the value, or -1 to leave it unset
     */
    void setLastValue(int i) {
        lastValue = i;
    }

    void setRange(int start, int offset, int length) {
        this.startIndex = start;
        this.startOffset = offset;
        this.length = length;
    }

    /**
     * Records one value adjust; apply writes every recorded adjust.
     */
    void adjust(int index, int adjust) {
        valueAdjust = valueAdjust.with(index, adjust);
    }
}
