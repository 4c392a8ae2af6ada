/*
 * Undoable action that removes one summary from a cross-tab. It sets the
 * removeCrossTabSummaryRequest ID and pairs an empty bag with a bag built from the temporary
 * cross-tab's name and the summary index.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class RemoveCrossTabSummaryAction extends CrossTabAction
{

    public RemoveCrossTabSummaryAction(ICrossTabObject crosstab, ICrossTabObject crossTabTemp, int summaryToRemove)
    {
        super(crosstab, crossTabTemp);
        requestId = RequestID.removeCrossTabSummaryRequest;
        PropertyBag bag = CrossTabAction.buildBag(crossTabTemp.getName(), null,
           summaryToRemove);
        setBags(emptyBag, bag);
    }
}
