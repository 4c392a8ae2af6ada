package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;

/**
 * Sends the summary index with the new cross-tab's name and no summary object.
 */
class RemoveCrossTabSummaryRequest extends CrossTabAction
{
    public RemoveCrossTabSummaryRequest(final ICrossTabObject crossTabObject, final ICrossTabObject newCrossTabObject, final int summaryIndex) {
        super(crossTabObject, newCrossTabObject);
        this.requestId = RequestID.removeCrossTabSummaryRequest;
        this.setBags(CrossTabAction.createStateBag(newCrossTabObject.getName(), null, summaryIndex), emptyState);
    }
}
