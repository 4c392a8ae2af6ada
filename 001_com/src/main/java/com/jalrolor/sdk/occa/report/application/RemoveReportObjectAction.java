/*
 * An action that builds a RemoveObjectRequest with the removeReportObject request ID and the
 * report object given to setReportObject.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RemoveObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IReportObject;

class RemoveReportObjectAction extends Action
{
    RemoveReportObjectAction() {
        this.actionKind = 5;
        this.requestId = RequestID.removeReportObject;
    }
    
    @Override
    public RequestBase createRequest() {
        final RemoveObjectRequest removeObjectRequest = new RemoveObjectRequest();
        removeObjectRequest.setID(this.requestId);
        removeObjectRequest.setReqObject(this.reportObject);
        return removeObjectRequest;
    }
    
    void setReportObject(final IReportObject reportObject) {
        this.reportObject = reportObject;
    }
    
    /**
     * Field initializers run before the constructor body, so the constructor's removeReportObject
     * value replaces lastID.
     */
    private RequestID requestId = RequestID.lastID;
    /**
     * Calling createRequest before setReportObject sends a request whose object is null.
     */
    private IReportObject reportObject = null;
}
