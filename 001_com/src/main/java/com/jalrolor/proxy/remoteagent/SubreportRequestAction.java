/*
 * Decorates another request action so that the requests it creates address a subreport.
 * createRequest and createUndoRequest ask the inner action for its request, then wrap it in a
 * GenericRequest that carries the inner request's ID. perform and undo delegate to the inner
 * action unchanged. setAction must be called before any other method.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

// Wraps a request action so that its requests are addressed to a subreport.
public class SubreportRequestAction implements IRequestAction {
    
    public SubreportRequestAction () {
    }

    public RequestBase createRequest () {
        RequestBase request = this.action.createRequest();
        // The outer request reuses the inner request's ID, so an inner ID of 5 gives a wrapper
        // whose ID is from_int(5), and the inner request becomes the SDK_OBJECT payload.
        int requestID = request.getID().value();
        return SubreportRemoteAgent.createSubreportRequest( this.subreportName, requestID, request );
    }
    
    public RequestBase createUndoRequest () {
        RequestBase request = this.action.createUndoRequest();
        // Undo requests are wrapped the same way, so an undo also reaches the same subreport.
        int requestID = request.getID().value();       
        return SubreportRemoteAgent.createSubreportRequest( this.subreportName, requestID, request );
    }
    
    public void perform () throws ReportSDKException  {
        action.perform();
    }

    public void undo () throws ReportSDKException  {
        action.undo();
    }
    
    public void setAction ( IRequestAction action ) {
        this.action = action;
    }

    public void setSubreportName ( String name ) {
        this.subreportName = name;
    }
    
    IRequestAction action;
    String subreportName;
}
