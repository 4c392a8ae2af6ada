package com.dranetor.reports.datalayer;

/**
 * Read-only flags describing a data source's data, as returned by IDLDataSource.getStatus.
 */
public interface IDLDataStatus
{

    /**
     * Shows if data for a dataset has matched selection criteria
     */
    public boolean isSelectionMatched();

    /**
     * Shows if this node's data has more than 1 group.
    */
    public boolean hasMultipleGroups();

    /**
     * whether the data source is summarized
     */
    public boolean isSummarized();

    /**
     * Shows if dataset contains stored data.
     */
    public boolean hasStoredData();

}
