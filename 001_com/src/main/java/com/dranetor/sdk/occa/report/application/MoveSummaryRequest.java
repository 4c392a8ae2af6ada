/*
 * Moves a crosstab summary field from one position to another in the crosstab held under
 * ModifyGeneric_NewObject in oldStateBag. It then builds a new bag that records the old and the
 * new index.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class MoveSummaryRequest extends CrossTabAction {
    MoveSummaryRequest(ICrossTabObject ctObject, int index, int newIndex) {
        super(ctObject);
        this.requestId = RequestID.moveCrossTabSummaryRequest;
        ICrossTabObject newCTObject = (ICrossTabObject) this.oldStateBag.get("ModifyGeneric_NewObject");
        ICrossTabSummary removed = newCTObject.getCrossTabDefinition().getSummaryFields().remove(index);
        // newIndex counts positions after the removal: moving 0 to 2 in [a,b,c,d] gives [b,c,a,d].
        newCTObject.getCrossTabDefinition().getSummaryFields().insertElementAt(removed, newIndex);
        PropertyBag newBag = buildBag(ctObject.getName(), null, -1);
        newBag.putIntValue("ModifyGeneric_OldIndex", index);
        newBag.putIntValue("InsDelGeneric_Index", newIndex);
        setBags(emptyBag, newBag);
    }
}
