package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.UndoUnitBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * <p>Base class for undoable actions that send do and undo requests.</p>
 *
 */ 
abstract class ModifiableObject extends UndoUnitBase implements IRequestAction
{
    protected ReportController controller = null;
    protected int status = 0;

    public ModifiableObject()
    {
    }

    /**
     * The base supplies no request. executeWithRollback sends whatever these return.
     */
    public RequestBase getDoRequest()
    {
        return null;
    }
    public RequestBase getUndoRequest()
    {
        return null;
    }

    @Override
    public IRequestAction getAction()
    {
        return this;
    }

    public int getState()
    {
        return 0;
    }

    public void beforeExecute()
      throws ReportSDKException
    {
    }

    public void setController(ReportController controller)
    {
        this.controller = controller;
    }

    @Override
    public void bindAction(IRequestAction action)
    {
    }

    /**
     * The agent sends getRequest to do the action and getResponse to undo it: the do and undo
     * requests of this action.
     */
    public RequestBase getRequest()
    {
        return getDoRequest();
    }

    public RequestBase getResponse()
    {
        return getUndoRequest();
    }

    /**
     * Applies the action locally. Subclasses override either this or redo.
     */
    public void execute() throws ReportSDKException
    {
        redo();
    }

    public void redo() throws ReportSDKException
    {
    }

    /**
     * The agent takes a local change back through cancel.
     */
    public void cancel() throws ReportSDKException
    {
        undo();
    }

    public void undo() throws ReportSDKException
    {
    }
    public void afterExecute() throws ReportSDKException
    {}

    public void cleanup() throws ReportSDKException
    {}
    
    //execute do or undo request; if a later step fails, the opposite request is sent
    ResultInfo executeWithRollback(boolean undo) throws ReportSDKException
    {
        int undoSteps = 0;
        boolean opResult = false;
        // Rollback needs a ReportDocumentAction. Any other controller, including null, throws
        // before anything is sent.
        if ( !(controller instanceof ReportDocumentAction) )
            ReportSDKException.throwReportSDKException(-2147215357, "");

        ReportDocumentAction documentController = (ReportDocumentAction)controller;

        ResultInfo resultInfo;
        try
        {
            undoSteps = documentController.executeAll();
            resultInfo = documentController.sendRequest(undo ? getUndoRequest():getDoRequest());
            // Set only after the request succeeds, so the opposite request is sent only for a
            // request that went through.
            opResult = true;
            // Steps applied by executeAll are undone on success as well. If this throws, opResult
            // is already true, so the opposite request is sent and the steps are undone again.
            documentController.undoSteps(undoSteps);
            return resultInfo;
        }
        catch (ReportSDKException exception)
        {
            //roll back the request if it was sent
            try
            {
                if ( opResult )
                    documentController.sendRequest(undo ? getDoRequest():getUndoRequest());
                documentController.undoSteps(undoSteps);
            }
            catch(ReportSDKException ignore){}
            // Rollback failures are ignored so the original exception reaches the caller.
            throw exception;
        }
    }
}
