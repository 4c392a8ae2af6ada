package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;

/**
 * Sends the summary index with the new cross-tab's name and a null summary under the summary key.
 */
class RemoveCrossTabSummaryRequest extends CrossTabSummaryRequest
{
    public RemoveCrossTabSummaryRequest(final ICrossTabObject crossTabObject, final ICrossTabObject newCrossTabObject, final int summaryIndex) {
        super(crossTabObject, newCrossTabObject);
        this.requestType = RequestID.removeCrossTabSummaryRequest;
        this.addArgument(CrossTabSummaryRequest.buildSummaryInfo(newCrossTabObject.getName(), null, summaryIndex), this.summaryKey);
    }
}
