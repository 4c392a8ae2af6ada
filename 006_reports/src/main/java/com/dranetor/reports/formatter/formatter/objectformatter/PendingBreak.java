/*
 * Tracks where a page break could go when a group value changes at a flagged level, for formatters
 * whose format context reports suppressed content. updateCache is called for each data position.
 * It drops a recorded break once the values it was taken at have changed, and detects a new change
 * against the previous position's values. For a new break it records the end position, handle,
 * values and level. Disabling hides the recorded break from the getters without clearing it, and a
 * change in values clears it and re-enables.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.formatter.formatter.FormatContext;

class PendingBreak {

    /**
     * Group values of the last position seen between top and bottom; null before the first one.
     */
    private GroupPath previousValues = null;

    private DataContext pendingRecord = null;

    private DataContext pendingHandle = null;

    private boolean enabled = true;

    private GroupPath pendingValues = null;

    /**
     * The group level of the recorded break; 0 when none is recorded.
     */
    private int pendingLevel = 0;

    private final FormatContext formatContext;

    PendingBreak(FormatContext formatContext) {
        this.formatContext = formatContext;
    }

    /**
     * Returns null while disabled, but the stored record survives, so setEnabled(true) makes it
     * visible again.
     */
    DataContext getPendingRecord() {
        if (this.enabled) {
            return this.pendingRecord;
        }
        return null;
    }

    DataContext getPendingHandle() {
        if (this.enabled) {
            return this.pendingHandle;
        }
        return null;
    }

    void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * A candidate needs a position not at the top, a group or detail section format, and a data
     * position in the composite.
     */
    private boolean isBreakCandidate(FormatterContext formatterContext, CompositeFormatter compositeFormatter) {
        DataContext position = formatterContext.getPosition();
        if (position.isAtTop()) {
            return false;
        }
        DataContext dataContext = compositeFormatter.findDataPosition(false, false);
        return (position.getFormat().isGroupSection() || position.getFormat().isDetailSection()) && (null != dataContext);
    }

    void updateCache(FormatterContext formatterContext, CompositeFormatter compositeFormatter) {
        if (!this.formatContext.hasSuppressed()) {
            return;
        }
        DataContext position = formatterContext.getPosition();
        // Top and bottom positions, and a null start range, leave all state untouched, including
        // previousValues.
        if (position.isAtTop() || position.isAtBottom()) {
            return;
        }
        GroupPath values = null;
        try {
            values = formatterContext.getStartRange();
        } catch (DataEngineException e) {
            CrystalAssert.check(false, e.getMessage());
        }
        if (values == null) {
            return;
        }
        // drop the pending break once the values it was recorded for have changed
        if (null != this.pendingHandle) {
            boolean changed = false;
            // If the current values are shallower than the recorded level, they cannot be compared
            // up to it and count as a change.
            if (this.pendingLevel <= values.getGroupLevel()) {
                try {
                    changed = LayoutAwareFormatter.differsUpToLevel(this.pendingValues, values, this.pendingLevel);
                } catch (IndexOutOfBoundsException e2) {
                    CrystalAssert.check(false);
                }
            } else {
                changed = true;
            }
            if (changed) {
                this.pendingHandle = null;
                this.pendingRecord = null;
                this.pendingValues = null;
                this.pendingLevel = 0;
                this.enabled = true;
            }
        }
        if (isBreakCandidate(formatterContext, compositeFormatter)) {
            boolean[] levelFlags = this.formatContext.getLevelFlags();
            boolean z = false;
            // find the first flagged level whose value differs from the previous record
            int i = 1;
            // Stops at the first flagged level i where the values differ from the previous ones,
            // or where no previous values reach level i, setting z. Reaching a flagged level
            // deeper than the current values, or running out of levels, ends with z false.
            while (true) {
                if (i <= levelFlags.length) {
                    if (levelFlags[i - 1]) {
                        if (values.getGroupLevel() < i) {
                            break;
                        }
                        if (null != this.previousValues && this.previousValues.getGroupLevel() >= i) {
                            try {
                                z = LayoutAwareFormatter.differsUpToLevel(this.previousValues, values, i);
                            } catch (IndexOutOfBoundsException e3) {
                                CrystalAssert.check(false);
                            }
                            if (z) {
                                break;
                            }
                        } else {
                            z = true;
                            break;
                        }
                    }
                    i++;
                } else {
                    break;
                }
            }
            if (z) {
                boolean replace = true;
                // An enabled break at a shallower level is kept; e.g. a break at level 1 stays
                // when a change is found at level 2, but a new level-1 change replaces it.
                if (null != this.pendingHandle && this.enabled && this.pendingLevel < i) {
                    replace = false;
                }
                if (replace) {
                    this.pendingRecord = findBreakEnd(compositeFormatter);
                    this.pendingHandle = position;
                    this.pendingValues = values;
                    this.pendingLevel = i;
                    this.enabled = true;
                }
            }
        }
        if (!position.isAtTop()) {
            this.previousValues = values;
        }
    }

    /**
     * Falls back to the second search when the first finds nothing or only the bottom position;
     * the result may still be null.
     */
    private DataContext findBreakEnd(CompositeFormatter compositeFormatter) {
        DataContext dataContext = compositeFormatter.findLastDataPositionFiltered(false, false);
        if (null == dataContext || dataContext.isAtBottom()) {
            dataContext = compositeFormatter.findLastDataPositionFiltered(true, false);
        }
        return dataContext;
    }

    /**
     * Holds two positions as one value; both fields are public and final.
     */
    static class PositionPair {

        public final DataContext first;

        public final DataContext second;

        PositionPair(DataContext dataContext, DataContext dataContext2) {
            this.first = dataContext;
            this.second = dataContext2;
        }
    }
}
