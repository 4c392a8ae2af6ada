package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/*package*/
class InsertCrossTabSummaryAction extends CrossTabAction
{
    /**
     * Actual constructor to take the parameters for this request.
     * @param crossTabObject the new cross tab object
     * @param newSummary new summary object.
     * @param index index of the new summary needed to be inserted.
     */
    public InsertCrossTabSummaryAction(ICrossTabObject crossTabObject, 
            ICrossTabSummary newSummary, int index)
    {
        super(crossTabObject);
        this.requestId = RequestID.insertCrossTabSummaryRequest;
        // build the modified generic data
        ICrossTabObject newCrossTab = (ICrossTabObject) this.oldStateBag.
                get("ModifyGeneric_NewObject");
        // The summary is also inserted at the same index into the local cross tab that
        // executeAction applies after the request (the oldStateBag's object), so the caller's
        // cross tab holds it too. Separate clones keep the caller's summary unshared.
        newCrossTab.getCrossTabDefinition().getSummaryFields().add(
                index, (ICrossTabSummary) (newSummary.clone(true)));

        // Each use gets its own clone, so neither the definition nor the bag shares state with
        // newSummary.
        PropertyBag crossTabSummaries = CrossTabAction.buildBag(newCrossTab.getName(), 
                newSummary.clone(true), index);
        // add this property bag into the overall property of this action
        setBags(emptyBag, crossTabSummaries);
    }
}
