package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.UndoUnit;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.IUndoManager;
import com.dranetor.undomanager.OpenParentState;

/**
 * The undo manager is null until setUndoManager is called, and recordAction passes it on as is.
 */
abstract class ReportDocumentAction extends ReportController
{
    private IUndoManager undoManager = null;
    
    protected final IReportClientDocument reportDocument;


    ReportDocumentAction(IReportClientDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }


    IUndoManager getUndoManager()
    {
        return undoManager;
    }


    // The undo manager to open an undo step in: none while it is disabled, which opens no step
    IUndoManager getEnabledUndoManager()
    {
        return undoManager != null && undoManager.getOpenParentState() == OpenParentState.DISABLED ? null : undoManager;
    }


    // recordAction as one undo step with the units recorded while the action runs (a section grown
    // for it); none is opened while the undo manager is disabled
    void recordActionAsOneUndoStep(IRequestAction action) throws ReportSDKException
    {
        IUndoManager undoManager = getEnabledUndoManager();
        boolean commit = true;
        if (undoManager != null)
            undoManager.beginUndoUnit(null);
        try
        {
            recordAction(action, true);
        }
        catch (ReportSDKException e)
        {
            commit = false;
            throw e;
        }
        finally
        {
            if (undoManager != null)
                undoManager.endUndoUnit(commit);
        }
    }


    //wraps the action in an undo unit (unless it already is one) and runs it
    void recordAction(IRequestAction action, boolean undoable) throws ReportSDKException
    {
        if (action == null)
            throw new IllegalArgumentException();

      UndoUnit unit = null;
        
        // An action that is already an undo unit is reused rather than wrapped again, and its
        // agent, document and undoable flag are overwritten.
        if (action instanceof UndoUnit)
            unit = (UndoUnit)action;
        
        else
        {
            unit = new UndoUnit();
            unit.bindAction(action);
        }
        
        unit.setAgent(this.getRemoteAgent());
        unit.setDocument(this.reportDocument);
        unit.setReversed(undoable);
        unit.execute(this.undoManager);
        
    }


    void setUndoManager(IUndoManager mgr)
    {
        undoManager = mgr;
    }


    //closes every open transaction level of the agent and sends the buffered requests
    int executeAll() throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, 
                    SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }
    
        int count = 0;
        // The agent's state is its open transaction depth: each level is closed, then the buffered
        // requests are sent; the returned count lets undoSteps reopen the same levels.
        for (int num = getRemoteAgent().getState(); count < num; count++)
        {
            getRemoteAgent().close();
        }
        getRemoteAgent().initialize();
        return count;
    }


    void undoSteps(int numOfSteps) throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(
                    -2147217387,
                    SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }
        // Buffered requests are sent first, then numOfSteps transaction levels are opened again;
        // zero or negative steps open none.
        getRemoteAgent().initialize();
        for (int i = numOfSteps; i > 0; i--)
        {
            getRemoteAgent().reset();
        }
    }


    ResultInfo sendRequest(RequestBase req) throws ReportSDKException
    {
        return (sendRequest(req.getID().value(), req.getOptions(), req));
    }

}
