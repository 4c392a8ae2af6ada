package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Replaces one row or column group of a cross-tab on the working copy held in the undo bag.
 */
class ModifyCrossTabGroupOperation extends ModifyCrossTabObject
{
    public ModifyCrossTabGroupOperation(ICrossTabObject oldObject, boolean isRow, IGroup newGroup, int index)
    {
        super(oldObject);
        this.requestId = RequestID.modifyCrossTabGroupRequest;
        //get the crosstab object to be modified
        ICrossTabObject ctObj = (ICrossTabObject)this.undoBag.get("ModifyGeneric_NewObject");

        //modify the group
        Groups groups = isRow ? ctObj.getCrossTabDefinition().getRowGroups() : ctObj.getCrossTabDefinition().getColumnGroups();
        // The caller's group object itself is set here. The bag below carries a clone of it.
        groups.set(index, newGroup);

        //create the bag and store the bags
        PropertyBag bag2 = buildBag(ctObj.getName(),
            newGroup.clone(true), index);
        //to know if we need to modify a row group or a column group
        bag2.putBooleanValue("IsRow", isRow);
        // The IsRow flag in bag2 tells the handler which group list to change. The second bag is
        // empty.
        setBags(bag2, emptyBag);
    }
}
