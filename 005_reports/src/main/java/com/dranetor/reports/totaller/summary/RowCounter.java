/*
 * Tracks row counts per group level of a summary manager, in an array sized to the manager's level
 * count at construction. getCount() adds up the per-level counts, getMin() weights each level's
 * count by that level's cell count, and getMax() returns a separate total set through setTotal().
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.Dimensions;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;

/**
 * Manage number of rows for group levels
 */
class RowCounter implements Dimensions {
    private SummaryManager source = null;
    private int[] counts;
    private int total = 0;

    RowCounter(SummaryManager source) {
        this.source = source;
        counts = new int[this.source.getLevelCount()];
    }

    /**
     * Increase the row count of a particular group level.
     */
    void increment(int nGroup) {
        // nGroup must be below the level count given at construction, because the array never
        // grows.
        counts[nGroup]++;
    }

    /**
     * Set the row count of a particular group level
     */
    void setCount(int nGroup, int nRows) {
        counts[nGroup] = nRows;
    }

    void setTotal(int nRows) {
        total = nRows;
    }

    public int sizeAt(int nGroup) {
        return counts[nGroup];
    }

    public int getCount() {
        // Sums only the per-level counts; the total set through setTotal() plays no part here.
        int total = 0;
        for (int nGroup = 0; nGroup < source.getLevelCount(); nGroup++) {
            total += counts[nGroup];
        }
        return total;
    }

    public int getMin() {
        int min = 0;
        for (int nGroup = 0; nGroup < source.getLevelCount(); nGroup++) {
            SummaryBuilder section = source.getSection(nGroup);
            // Example: counts 2 and 3 with cell counts 4 and 1 give 2*4 + 3*1 = 11.
            min += counts[nGroup] * section.getCellCount();
        }
        return min;
    }

    public int getMax() {
        return total;
    }

}
