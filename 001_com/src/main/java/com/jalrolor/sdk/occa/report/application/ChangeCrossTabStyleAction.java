package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabStyle;

/**
 * Applies a new style to a cross-tab. The style is set on the copy held under
 * ModifyGeneric_NewObject, and the request bag carries the cross-tab's name and the style.
 */
class ChangeCrossTabStyleAction extends CrossTabAction
{
    ChangeCrossTabStyleAction(ICrossTabObject crossTab, ICrossTabStyle style)
    {
        super(crossTab);
        requestId = RequestID.modifyCrossTabFormatRequest;
        ICrossTabObject crossTabObject = (ICrossTabObject)newState.get("ModifyGeneric_NewObject");
        crossTabObject.getCrossTabFormat().setCrossTabStyle(style);
        setBags(CrossTabAction.createStateBag(crossTabObject.getName(), style, -1), emptyState);
    }
}
