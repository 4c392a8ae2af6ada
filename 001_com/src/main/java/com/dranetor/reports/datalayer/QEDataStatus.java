package com.dranetor.reports.datalayer;

import com.dranetor.reports.basicdataengine.BDPDataStatus;

/**
 * Answers every flag from the wrapped BDPDataStatus and keeps no state of its own.
 */
public class QEDataStatus implements IDLDataStatus
{

    public QEDataStatus()
    {
        // Wraps a new default BDPDataStatus, so every flag takes that class's default.
        status = new BDPDataStatus();
    }

    public QEDataStatus(BDPDataStatus dataStatus)
    {
        // The given status is wrapped, not copied, so later changes to it show through. Null is
        // not checked, so it fails on the first flag read.
        status = dataStatus;
    }

    /**
     * whether the data source is summarized
     */
    @Override
    public boolean isSummarized() { return status.isSummarized(); }

    /**
     * Shows if dataset contains stored data.
     */
    @Override
    public boolean hasStoredData() { return status.hasStoredData(); }

    /**
     * Shows if data for a dataset has matched selection criteria
     */
    @Override
    public boolean isSelectionMatched() { return status.isSelectionMatched(); }

    /**
     * Shows if this node's data has more than 1 group.
    */
    @Override
    public boolean hasMultipleGroups() { return status.hasMultipleGroups(); }

    /**
     * Status
     */
    private BDPDataStatus status;

}
