/*
 * Makes moving a report object within one section undoable. getItem reads the object at an index
 * from the section given to setSection. swapItems moves it through the ReportDefController's
 * report object controller, and buildRequest adds the object's name to the reorder request from
 * FilterRequestAction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * An undoable action for reordering a report object
 */
class ReorderReportObjectUndoUnit extends FilterRequestAction {
    /**
     * Null until setSection is called; getItem throws while it is null.
     */
    private ISection section = null; 

    ReorderReportObjectUndoUnit() {
        this.status = 5;
        this.requestId = RequestID.reorderObjectRequest;
    }

    @Override
    RequestBase buildRequest(boolean oldReq) {
        ReorderObjectRequest req = (ReorderObjectRequest)super.buildRequest(oldReq);
        // The report object stays in the request; only its name is added alongside it.
        String objName = ((IReportObject)req.getReqObject()).getName();
        req.setReqObjectName(objName);
        return req;
    }

    @Override
    Object getItem(int index) throws ReportSDKException {
        if (this.section == null) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return this.section.getReportObjects().getReportObject(index);            
    }
    
    @Override
    int swapItems(int oldIndex, int newIndex) throws ReportSDKException {
        if(this.controller==null||!(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // Returns whatever moveObjectWithinSection returns.
        return ((ReportDefController)this.controller).getReportObjectController().moveObjectWithinSection(this.section, oldIndex, newIndex);    
    }
         
    void setSection(ISection sec) {
        this.section = sec;
    }    
}
