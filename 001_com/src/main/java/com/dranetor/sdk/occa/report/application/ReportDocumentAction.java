package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.IRequestAction;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.proxy.remoteagent.UndoUnit;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKServerException;
import com.dranetor.undomanager.IUndoManager;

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
            unit.setAction(action);
        }
        
        unit.setRemoteAgent(this.getRemoteAgent());
        unit.setDocument(this.reportDocument);
        unit.setUndoable(undoable);
        unit.run(this.undoManager);
        
    }


    void setUndoManager(IUndoManager mgr)
    {
        undoManager = mgr;
    }


    //loop the request queue and execute each required request
    int executeAll() throws ReportSDKException
    {
        if (getRemoteAgent() == null)
        {
            ReportSDKServerException.throwReportSDKServerException(-2147217387, 
                    SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));
        }
    
        int count = 0;
        // The count is read once before the loop, so requests queued while running are not
        // executed and are dropped by clearQueue.
        for (int num = getRemoteAgent().getCount(); count < num; count++)
        {
            getRemoteAgent().runNext();
        }
        getRemoteAgent().clearQueue();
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
        // Pending requests are discarded before undoing, so queued work is not run after the steps
        // are rolled back; zero or negative steps undo nothing.
        getRemoteAgent().clearQueue();
        for (int i = numOfSteps; i > 0; i--)
        {
            getRemoteAgent().undoNext();
        }
    }


    ResultInfo sendRequest(RequestBase req) throws ReportSDKException
    {
        return (dispatch(req.getID().value(), req.getOptions(), req));
    }

}
