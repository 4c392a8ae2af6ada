/*
 * Extends the advanced data source so debugging code can read its BDPProcessingState.
 */
package com.dranetor.reports.basicdataengine;

import com.dranetor.reports.saveddata.bdpstate.BDPProcessingState;

public interface IDebugBDPDataSource extends IAdvancedBDPDataSource
{
    public BDPProcessingState getProcessingState();
}
