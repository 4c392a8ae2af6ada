package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class InsertCrossTabGroupCommand extends CrossTabAction
{
    /**
     * pcg itself is inserted with add at groupIndex in the cached cross-tab copy, while the bag
     * receives pcg.clone(true).
     */
    public InsertCrossTabGroupCommand(ICrossTabObject crossTabObject, boolean isRow, IGroup pcg, int groupIndex)
        {
            super(crossTabObject);
    // Inserting a cross-tab group is sent as a modify cross-tab group request.
            requestId = RequestID.modifyCrossTabGroupRequest;
            // The cached cross-tab is the object under "ModifyGeneric_NewObject" in oldStateBag.
            // isRow picks row or column groups.
            ICrossTabObject oldCrossTabObject = (ICrossTabObject) oldStateBag.get("ModifyGeneric_NewObject");
            Groups groups = isRow ? oldCrossTabObject.getCrossTabDefinition().getRowGroups() : oldCrossTabObject.getCrossTabDefinition().getColumnGroups();
            groups.add(groupIndex, pcg);

            PropertyBag bag = CrossTabAction.buildBag(oldCrossTabObject.getName(), pcg.clone(true), groupIndex);
            bag.putBooleanValue("IsRow", isRow);

            // Only the forward bag is filled; the reverse side is emptyBag.
            setBags(bag, emptyBag);

        }
}
