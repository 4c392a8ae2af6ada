package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.totaller.totallerinfo.SubtotalInfo;

/**
 * 
 * Interface which abstracts the current subtotal/summary in use for looking up the Summary.
 */
public interface ISummaryLookup
{

    /**
     * Get the {@link SubtotalInfo} that this summary info is using as a basis for looking up in
     * the {@link SummaryManager}
     * 
     * @return The subtotal information
     */
    SubtotalInfo getSubtotalInfo();

    /**
     * Get the current summary level being accessed.
     * 
     * @return the level
     */
    int getLevel();

    /**
     * Set the current summary level being accessed.
     * 
     * @param level the level to set.
     */
    void setLevel(int level);
}
