/*
 * Cross-tab action that inserts a summary field at an index. The request bag carries the cross-tab
 * name, a clone of the summary and the index, and is paired with the empty state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabSummary;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

class InsertCrossTabSummaryAction extends CrossTabAction
{

    public InsertCrossTabSummaryAction(ICrossTabObject oldCrossTabObj, ICrossTabSummary summary, int index)
    {
        super(oldCrossTabObj);
        requestId = RequestID.insertCrossTabSummaryRequest;
        ICrossTabObject crossTabObject = (ICrossTabObject)newState.get("ModifyGeneric_NewObject");
        // Unlike the group insert, this constructor also inserts the summary at that index into
        // the copy held in newState, so the new-state cross-tab already contains it.
        crossTabObject.getCrossTabDefinition().getSummaryFields().add(index, summary);
        PropertyBag bag = CrossTabAction.createStateBag(crossTabObject.getName(), summary.clone(true), index);
        setBags(bag, emptyState);
    }
}
