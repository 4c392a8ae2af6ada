/*
 * Undoable cross-tab pivot: CrossTabAction stores both states, the request ID becomes
 * pivotRequest, and setBags gets a bag holding the old name and index -1, plus the shared empty
 * bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;

/**
* An undoable action for pivoting a cross-tab.
*/

class PivotCrossTabUndoUnit extends CrossTabAction {
    
    public PivotCrossTabUndoUnit( ICrossTabObject newPivotObject, ICrossTabObject oldPivotObject )
    {
        super(newPivotObject, oldPivotObject);
        this.requestId = RequestID.pivotRequest;
        this.setBags(CrossTabAction.buildBag(oldPivotObject.getName(), null, -1 ), emptyBag);
        
    }
}
