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
 * Base for commands that run requests on the remote agent and register undo units.
 */
abstract class UndoableRemoteCommand extends ReportController
{
  private IUndoManager undoManager = null;
  protected final IReportClientDocument document;

  UndoableRemoteCommand(IReportClientDocument document)
  {
    super();
    this.document = document;
  }

  IUndoManager getUndoManager()
  {
    return undoManager;
  }

  void recordUndo(IRequestAction request, boolean bUndo) throws ReportSDKException
  {
    if (request == null)
      throw new IllegalArgumentException();

    UndoUnit undo;
    // An action that is already an undo unit is reused; any other action is wrapped in a new unit.
    if (request instanceof UndoUnit)
    {
      undo = (UndoUnit) request;
    }
    else
    {
      undo = new UndoUnit();
      undo.bindAction(request);
    }
    undo.setAgent(getRemoteAgent());
    undo.setDocument(document);
    undo.setReversed(bUndo);
    // Adds to whatever manager is set, which stays null until setUndoManager is called.
    undo.execute(undoManager);
  }

  void setUndoManager(IUndoManager undoManager)
  {
    this.undoManager = undoManager;
  }

  /**
   * Processes every pending request on the remote agent and then
   * finishes the pending state.
   * @return the number of requests processed.
   * @throws ReportSDKException
   */
  int processPending() throws ReportSDKException
  {
    if (getRemoteAgent() == null)
       ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));

    int i;
    // The count is read once before the loop, so requests queued while processing are not
    // included.
    int count = getRemoteAgent().getState();

    // process each pending request
    for (i = 0; i < count; ++i)
    {
      getRemoteAgent().close();
    }

    // The pending state is finished only after every counted request has been processed.
    getRemoteAgent().initialize();

    // After the loop i equals count, so a count of 0 returns 0.
    return i;
  }

  /**
   * Finishes the pending state on the remote agent, then reverts the
   * given number of requests.
   * @param count the number of requests to revert
   * @throws ReportSDKException
   */
  void endPending(int count) throws ReportSDKException
  {
    if (getRemoteAgent() == null)
       ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", getLocale()));

    // Here the pending state is finished before reverting, the reverse order from processPending.
    getRemoteAgent().initialize();

    // revert once per counted request
    for (--count; count >= 0; --count)
    {
      getRemoteAgent().reset();
    }
  }

    ResultInfo sendRequest(RequestBase request)
        throws ReportSDKException
    {
        return sendRequest(request.getID().value(), request.getOptions(), request);
    }
}
