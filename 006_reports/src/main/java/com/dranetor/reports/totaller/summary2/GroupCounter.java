package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.FormatterException;
import com.dranetor.reports.totaller.summaries.GroupTree2;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;

/**
 * <p>
 * Keeps one count per level of a group tree, plus a separately set total.
 * </p>
 */
class GroupCounter implements FormatterException {

    /**
     * GroupTree object this class is operating on (for generating counts)
     */
    private GroupTree2 dimensions = null;

    /**
     * Count information.
     */
    private int[] counts;

    private int total = 0;

    /**
     * One count per level, sized once from the tree; level indexes must lie in 0 to levelCount -
     * 1.
     */
    GroupCounter(GroupTree2 tree) {
        dimensions = tree;

        counts = new int[dimensions.getLevelCount()];
    }

    /**
     * Increment the counter associated with the specified level index.
     * 
     * @param level
     */
    void increment(int level) {
        counts[level]++;
    }

    void setCount(int i, int count) {
        counts[i] = count;
    }

    /**
     * The total is set independently and is not the sum that getTotalCount computes.
     */
    void setTotal(int x) {
        total = x;
    }

    /**
     * Get the count of entries associated with the specified level.
     * 
     * @param element a valid element level index.
     * @return the count.
     */
    public int getCount(int element) {
        return counts[element];
    }

    /**
     * Get the (unweighted) sum total for all levels.
     * 
     * @return the sum of all level counts
     */
    public int getTotalCount() {
        int ret = 0;
        for (int i = 0; i < dimensions.getLevelCount(); i++) {
            ret += counts[i];
        }
        return ret;
    }

    /**
     * Get the weighted total: each level's count multiplied by that level's entry count.
     * 
     * @return the weighted total size of this tree
     */
    public int getWeightedTotal() {
        int ret = 0;
        for (int i = 0; i < dimensions.getLevelCount(); i++) {
            TotalsBuilder detail = dimensions.getLevelTotals(i);

            // Each level counts once per entry, e.g. counts 2 and 3 with entry counts 4 and 1 give
            // 11.
            ret += counts[i] * detail.getEntryCount();
        }
        return ret;
    }

    public int getTotal() {
        return total;
    }
}
