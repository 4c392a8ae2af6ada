package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable action that sets a Sort object at a position
 */
class RecordSortUndoUnit extends ParameterFieldRequestBase { 
    
    RecordSortUndoUnit() {
        this.requestId = RequestID.modifyRecordSortRequest;
        this.status = 14;
    }
    
    @Override
    Object getObject(int index) throws ReportSDKException {
        // Sort access needs a DataDefController; null or any other controller throws.
        if(this.controller==null||!(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getRecordSortController().getSortAt(index);
    }

    /**
     * Sets the sort stored at an index
     */
    @Override
    void setObject(int index, Object sortO) throws ReportSDKException {
        // A value that is not an ISort is rejected before the controller is checked.
        if(!(sortO instanceof ISort)) {
            throw new IllegalArgumentException();
        }
        if(this.controller==null||!(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController)this.controller).getRecordSortController().updateSort(index, (ISort)sortO);    
    }

    /**
     * @return a request that is used to modify an object
     */
    @Override
    RequestBase createRequest(boolean undo) { 
        ModifyObjectRequest req = new ModifyObjectRequest();
        req.setID(this.requestId);
        // Only one sort is sent: modifiedObject when undoing, originalObject otherwise. It goes as
        // a clone(true) together with the index. Both stored objects must be ISort, or the cast
        // throws.
        IClone newObject = undo ? (ISort)this.modifiedObject : (ISort)this.originalObject;
        PropertyBag bag = new PropertyBag();
        bag.put("ModifyGeneric_NewObject", newObject.clone(true));
        bag.putIntValue("ModifyGeneric_OldIndex", this.index);
        req.setReqObject(bag);
        return req;
    }
}
