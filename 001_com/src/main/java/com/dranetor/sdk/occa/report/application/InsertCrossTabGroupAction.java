package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/*package*/
class InsertCrossTabGroupAction extends CrossTabAction
{
    /**
     * Actual constructor to take the parameters for this request.
     * @param oldCrossTab the controlling cross tab object
     * @param newCrossTab the new cross tab object
     * @param isRow whether the group is inserted as a row or as a column
     * @param newGroup new group object.
     * @param index index of new group needed to be inserted.
     */
    public InsertCrossTabGroupAction(ICrossTabObject oldCrossTab, 
            ICrossTabObject newCrossTab, boolean isRow, IGroup newGroup, int index)
    {
        super(oldCrossTab, newCrossTab);
        // Only the group is sent as an item bag; the new cross tab passed in is not changed here.
        this.requestId = RequestID.insertCrossTabGroupRequest;
        // build the modified generic data
        PropertyBag crossTabGroups = CrossTabAction.buildBag(
                newCrossTab.getName(), newGroup.clone(true), index);
        // The row or column choice travels in the item bag beside the cloned group and its index.
        crossTabGroups.putBooleanValue("IsRow", isRow);
        // add this property bag into the overall property of this action
        setBags(emptyBag, crossTabGroups);
    }
}
