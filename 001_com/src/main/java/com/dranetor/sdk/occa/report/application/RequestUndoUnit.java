package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.UndoUnitBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable action that sends its requests through the controller.
 */
abstract class RequestUndoUnit extends UndoUnitBase implements IRequestAction {   
    /**
     * Controller the requests are sent through.
     */
    protected ReportController controller = null;


    /**
     * Kind of request.
     */
    protected int requestKind = 0;


    public RequestUndoUnit() {
    }

    /** 
     * @return the request sent when not undoing. 
     * Subclasses should override this method
     */
    @Override
    public RequestBase getRequest() { return null; }

    /** 
     * @return the request sent when undoing. 
     * Subclasses should override this method
     */
    @Override
    public RequestBase getResponse() { return null; }
    

    /**
     * @return the action associated with unit
     * Derived class overrides this method
     */
    @Override
    public IRequestAction getAction() { return this; }


    /**
     * @return the kind of request being issued
     * Derived class overrides this method
     */
    public int getRequestKind() { return 0; }


    /**
     * Derived class overrides this method
     */
    @Override
    public void execute() throws ReportSDKException {}


    /**
     * Sets the controller the requests are sent through.
     */
    public void setController(ReportController controller) {
        this.controller = controller;
    }


    /**
     * The action is ignored; getAction always returns this unit itself.
     */
    @Override
    public void bindAction(IRequestAction action) {
    }


    /**
     * Cancel an action. Derived class overrides this method
     */
    @Override
    public void cancel() throws ReportSDKException {}


    /**
     * Sends the request (when undoing, the response) through the controller.
     * If a later step fails, the opposite request is sent and the exception rethrown.
     * @see RequestUndoUnit#getResponse
     * @see RequestUndoUnit#getRequest
     */

    ResultInfo executeRequest(boolean undo) 
    throws ReportSDKException {
        // Requests go only through a controller that is a ReportDocumentAction; a null
        // controller also fails this check and throws.
        if(!(controller instanceof ReportDocumentAction)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        int pendingId = 0;
        boolean requestProcessed = false;
        ReportDocumentAction urc = (ReportDocumentAction)controller;
 
        try {	
            RequestBase request = null;
            // Opens a pending block. Every path below closes it with undoSteps, including the
            // failure path.
            pendingId = urc.executeAll();
            ResultInfo resultInfo=null;
            if(!undo) {
                request = this.getRequest();
            } else {
                request = this.getResponse();
            }
            resultInfo=urc.sendRequest(request);
            // Set only after the send succeeds. The catch then sends the opposite request only
            // when this one went through, which here means only undoSteps failed.
            requestProcessed = true;
            urc.undoSteps(pendingId);
            return resultInfo;
        } catch (ReportSDKException exc) {
            // Errors during the rollback are swallowed, so the caller always gets the original
            // exception.
            try {	
                if(requestProcessed) {
                    RequestBase request = null;
                    if(!undo) {
                        request = this.getResponse();
                    } else {
                        request = this.getRequest();
                    }
                    urc.sendRequest(request);
                }
                urc.undoSteps(pendingId);
            } catch (ReportSDKException exc2) {}
            throw exc;
        }
    }


    /**
     * Finishes an action. Derived class overrides this method
     */
    @Override
    public void complete() throws ReportSDKException {}
}
