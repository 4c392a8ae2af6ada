package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.totaller.summaries.TotalsBuilder;

/**
 * A small interface implemented by objects that have group IDs.
 */
public interface SummaryItem {

    /**
     * Gets the level of the item.
     * @return current level
     */
    public int getLevel();

    /**
     * Sets the level of the item.
     * @param level the level of the item
     */
    public void setLevel(int level);

    /**
     * Gets the group associated with the item.
     * @return group
     */
    public TotalsBuilder getGroup();
}
