/*
 * Counts groups per subtotal level, with one counter per level of the totaller info. The counters
 * are changed by incrementCount and setCount and read back through the ITotallerStatistics
 * getters. The level value is stored apart from the counts.
 */
package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.totaller.ITotallerStatistics;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

class SubtotalStatistics implements ITotallerStatistics
{
    private TotallerInfo info = null;
    /**
     * Sized to the info's level count, so an index outside 0 to count - 1 throws.
     */
    private int[] counts;
    private int level = 0;

    SubtotalStatistics(TotallerInfo info) {
        this.info = info;
        this.counts = new int[this.info.getLevelCount()];
    }

    void incrementCount(int index) {
        ++this.counts[index];
    }

    void setCount(int index, int count) {
        this.counts[index] = count;
    }

    void setLevel(int level) {
        this.level = level;
    }

    public int getCount(int index) {
        return this.counts[index];
    }

    public int getTotal() {
        int total = 0;

        for(int i = 0; i < this.info.getLevelCount(); ++i) {
            total += this.counts[i];
        }

        return total;
    }

    /**
     * Weights each level's group count by its summary count. For example, counts 1 and 5 with 2
     * and 3 summaries give 2 + 15 = 17.
     */
    public int getWeightedTotal() {
        int total = 0;

        for(int i = 0; i < this.info.getLevelCount(); ++i) {
            SubtotalInfo subInfo = this.info.getSubtotalInfo(i);
            total += this.counts[i] * subInfo.getSummaryCount();
        }

        return total;
    }

    public int getLevel() {
        return this.level;
    }

    public int getValueCount(int index) {
        return this.getCount(index);
    }

    public int getTotalCount() {
        return this.getTotal();
    }

    /**
     * Groups are counted per level only; no null values are counted apart.
     */
    public int getNullCount() {
        return 0;
    }

    /**
     * Groups are counted per level only; no errors are counted apart.
     */
    public int getErrorCount() {
        return 0;
    }
}
