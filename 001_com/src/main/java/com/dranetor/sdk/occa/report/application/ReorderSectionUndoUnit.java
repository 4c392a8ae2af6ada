/*
 * Makes moving a section within an area undoable. getItem reads the section at an index from the
 * area given to setArea. swapItems moves it through the ReportDefController's section controller,
 * and buildRequest turns the reorder request from FilterRequestAction into one that carries only
 * the name.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * An undoable action for ReorderSection
 */
class ReorderSectionUndoUnit extends FilterRequestAction {
    /**
     * Null until setArea is called; getItem throws while it is null.
     */
    private IArea area = null; 

    ReorderSectionUndoUnit() {
        this.status = 4;
        this.requestId = RequestID.reorderSectionRequest;
    }

    @Override
    RequestBase buildRequest(boolean oldReq) {
        ReorderObjectRequest req = (ReorderObjectRequest)super.buildRequest(oldReq);
        ISection sect = (ISection)req.getReqObject();
        // The section is taken out of the request and only its name is sent; the name is read from
        // the local reference after the request is cleared.
        req.setReqObject(null);
        String objName = sect.getName();
        req.setReqObjectName(objName);
        return req;
    }

    @Override
    Object getItem(int index) throws ReportSDKException {
        if (this.area == null) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return this.area.getSections().getSection(index);            
    }

    @Override
    int swapItems(int oldIndex, int newIndex) throws ReportSDKException {
        if(this.controller==null||!(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((ReportDefController)this.controller).getReportSectionController().moveSection(this.area, oldIndex, newIndex);    
    }
        
    void setArea(IArea a) {
        this.area = a;
    }
}
