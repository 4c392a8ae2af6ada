package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

/**
 * Abstracts the subtotal instance whose summaries are looked up in the {@link SummaryManager}:
 * its subtotal information picks the level's summary store, and its lookup key finds its
 * summaries within it.
 */
public interface ISummaryLookup
{
    /**
     * @return the subtotal information that picks the summary store.
     */
    SubtotalInfo getSubtotalInfo();

    /**
     * @return the key of this instance's summaries in the store.
     */
    int getLookupKey();

    /**
     * Sets the key of this instance's summaries in the store.
     */
    void setLookupKey(int key);
}
