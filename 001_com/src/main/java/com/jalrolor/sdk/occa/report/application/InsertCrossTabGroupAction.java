/*
 * Cross-tab action that inserts a row or column group at an index. Its state bag holds the new
 * cross-tab's name, a clone of the grid condition, the index and an IsRow flag, and is paired with
 * the empty state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IGridCondition;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public class InsertCrossTabGroupAction extends CrossTabAction
{

    public InsertCrossTabGroupAction(ICrossTabObject oldCrossTabObj, ICrossTabObject newCrossTabObj, boolean rowGroup, IGridCondition condition, int index)
    {
        super(oldCrossTabObj, newCrossTabObj);
        requestId = RequestID.insertCrossTabGroupRequest;
        // Storing a clone keeps later edits to the caller's condition out of the recorded state.
        PropertyBag bag = CrossTabAction.createStateBag(newCrossTabObj.getName(), condition.clone(true), index);
        bag.putBooleanValue("IsRow", rowGroup);
        setBags(bag, emptyState);
    }
}
