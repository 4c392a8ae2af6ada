/*
 * Cross-tab action that replaces the row or column group at an index with a new grid condition,
 * updating the new-state copy as well as building the request bag.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IGridCondition;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public class ModifyCrossTabGroupAction extends CrossTabAction
{

    public ModifyCrossTabGroupAction(ICrossTabObject oldCrossTabObj, boolean rowGroup, IGridCondition condition, int index)
    {
        super(oldCrossTabObj);
        requestId = RequestID.modifyCrossTabGroupRequest;
        // The condition is set into the row or column group list of the new-state copy, chosen by
        // rowGroup. A clone of it, the index and the IsRow flag then go into the request bag.
        ICrossTabObject crossTabObject = (ICrossTabObject)newState.get("ModifyGeneric_NewObject");
        (rowGroup ? crossTabObject.getCrossTabDefinition().getRowGroups() : crossTabObject.getCrossTabDefinition().getColumnGroups())
                .set(index, condition);
        PropertyBag bag = CrossTabAction.createStateBag(crossTabObject.getName(), condition.clone(true), index);
        bag.putBooleanValue("IsRow", rowGroup);
        setBags(bag, emptyState);
    }

}
