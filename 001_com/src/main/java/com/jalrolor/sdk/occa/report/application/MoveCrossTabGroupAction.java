/*
 * Records a cross-tab group move as an undoable action that is sent with the move request ID.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

class MoveCrossTabGroupAction extends CrossTabAction {
    MoveCrossTabGroupAction(ICrossTabObject oldObject, ICrossTabObject newObject,
            boolean wasRow,
            int oldPos,boolean isRow, int newPos, boolean swap ) {
        super(oldObject,newObject);

        requestId = RequestID.moveCrossTabGroupRequest;

        // oldObject must be non-null because its name keys the state bag. The bag pairs each row
        // flag with its position (WasRow with From, IsRow with To) and adds the Swap flag.
        PropertyBag newBag = CrossTabAction.createStateBag(oldObject.getName(), null, -1);
        newBag.putBooleanValue("WasRow", wasRow);
        newBag.putBooleanValue("IsRow", isRow);
        newBag.putBooleanValue("Swap", swap);
        newBag.putIntValue("From", oldPos);
        newBag.putIntValue("To", newPos);

        setBags(newBag,emptyState);
    }
}
