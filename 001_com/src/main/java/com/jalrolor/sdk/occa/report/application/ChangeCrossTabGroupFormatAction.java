package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

/**
 * Changes the format of one row or column group of a cross-tab. The format is copied into the
 * group format of the copy held under ModifyGeneric_NewObject (the cross-tab format has no setter
 * for group formats), and the request bag carries the name, a clone of the format, the group
 * index and IsRow.
 */
class ChangeCrossTabGroupFormatAction extends CrossTabAction
{
    ChangeCrossTabGroupFormatAction(ICrossTabObject crossTab, ICrossTabGroupFormat format, boolean rowGroup, int index)
    {
        super(crossTab);
        requestId = RequestID.modifyCrossTabGroupFormatRequest;
        ICrossTabObject crossTabObject = (ICrossTabObject)newState.get("ModifyGeneric_NewObject");
        ICrossTabGroupFormat target = rowGroup ? crossTabObject.getCrossTabFormat().getRowFormat(index)
                                               : crossTabObject.getCrossTabFormat().getColumnFormat(index);
        if (target != null)
        {
            format.copyTo(target, true);
        }
        PropertyBag bag = CrossTabAction.createStateBag(crossTabObject.getName(), format.clone(true), index);
        bag.putBooleanValue("IsRow", rowGroup);
        setBags(bag, emptyState);
    }
}
