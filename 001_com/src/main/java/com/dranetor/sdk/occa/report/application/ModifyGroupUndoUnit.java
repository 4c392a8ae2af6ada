/*
 * Makes a group change undoable on a DataDefController's group controller. getObject and setObject
 * read and replace the group at an index. createModifyRequest sends copies of the two stored
 * groups, ordered by the undo flag. validateModify records a conflict when the condition field or
 * the date condition differs between the two groups.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IDateGroupOptions;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IGroupOptions;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable action for modifying a group
 */
class ModifyGroupUndoUnit extends IndexedRequestAction {
    
    ModifyGroupUndoUnit() {
        this.status = 2;
        this.requestType = RequestID.modifyGroupRequest;
    }
    
    
    @Override
    Object getObject(int index) throws ReportSDKException {
        // A null or non-DataDefController controller throws; the same check guards setObject.
        if(this.controller==null||!(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getGroupController().getGroupAt(index);
    }

    /**
     * Sets the group stored at an index
     */
    @Override
    void setObject(int index, Object group) throws ReportSDKException {
        // A null or non-IGroup argument is rejected before the controller is checked.
        if(!(group instanceof IGroup)) {
            throw new IllegalArgumentException();
        }
        if(this.controller==null||!(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController)this.controller).getGroupController().updateGroupAt(index, (IGroup)group);
    }

    @Override
    RequestBase createModifyRequest(boolean undo) {
        ModifyObjectRequest req = new ModifyObjectRequest();
        req.setID(this.requestType);
        // The old group goes first and the new one second: undo sends [undoObject, redoObject],
        // redo sends [redoObject, undoObject]. Both are copied through the Group constructor, so
        // each stored object must be a Group.
        Group oldGroup = new Group(undo ? (Group)this.undoObject : (Group)this.redoObject);
        Group newGroup = new Group(undo ? (Group)this.redoObject : (Group)this.undoObject);
        Groups groups = new Groups();
        groups.add(oldGroup);
        groups.add(newGroup);
        req.setReqObject(groups);
        return req;
    }

    @Override
    void validateModify(boolean undo) throws ReportSDKException {
        super.validateModify(undo);
        IGroup newGroup = (IGroup)this.redoObject;
        IGroup oldGroup = (IGroup)this.undoObject;
     
        // A changed condition field yields conflict 9 and skips the date check, so this method
        // never adds both conflicts.
        if(!newGroup.getConditionField().hasContent(oldGroup.getConditionField())) {
            // the condition field has changed
            this.addConflict(9,
                       0, 
                       newGroup);                    
        } else {
            IGroupOptions newOpt = newGroup.getOptions();
            IGroupOptions oldOpt = oldGroup.getOptions();
            // Date conditions are compared only when both groups use date options; otherwise no
            // conflict is added for the options.
            if(newOpt instanceof IDateGroupOptions 
            && oldOpt instanceof IDateGroupOptions) {
                if(((IDateGroupOptions)newOpt).getDateCondition() 
                != ((IDateGroupOptions)oldOpt).getDateCondition()) {
                    // the date condition has changed
                    this.addConflict(12,
                               0, 
                               newGroup);                    
                }
            }
        }
    }

}
