/*
 * Undo unit that asks for a report object's removal. The constructor sets request kind 5 and the
 * removeReportObject ID, and getRequest wraps them with the object given to setReportObject.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IReportObject;

class RemoveReportObjectAction extends RequestUndoUnit
{
    private RequestID requestId = RequestID.lastID;
    private IReportObject reportObject = null;

    RemoveReportObjectAction()
    {
        this.requestKind = 5;
        this.requestId = RequestID.removeReportObject;
    }


    @Override
    public RequestBase getRequest()
    {
        RemoveObjectRequest request = new RemoveObjectRequest();
        request.setID(this.requestId);
        // Until setReportObject is called, the request object passed here is null.
        request.setReqObject(this.reportObject);
        return request;
    }

    void setReportObject(IReportObject rObj)
    {
        this.reportObject = rObj;
    }
}
