package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnitBase;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** base class of the undoable report actions
 *
 * An action is performed or undone locally and can create the requests
 *  that carry it out on the server.
 **/

abstract class ReportAction
        extends UndoUnitBase
    implements IRequestAction
{
    /**
     * Set through setController. executeRequest needs it to be a ControllerBase, and the derived actions cast
     * it to their own controller type.
     */
    protected ControllerBase controller = null;
    /**
     * Each derived constructor sets this kind code. getType below does not read it and returns 0.
     */
    protected int type = 0;
    /**
     * False marks an action that is not to be undone (NoUndoCommand, NonUndoableCommand,
     * UnundoableCommand).
     */
    boolean undoable = true;

    public ReportAction()
    {}

    /** returns null.
     **/
    public RequestBase createRequest(){return null;}

    /** returns null.
     **/

    public RequestBase createUndoRequest(){return null;}

    /** returns the current instance.
     **/

    public IRequestAction getRequestAction(){return this;}

    /** returns 0.
     **/

    public int getType(){return 0;}

    /** performs the action.
     *
     * Does nothing here; derived classes override it.
     **/

    /*abstract*/public void perform()
        throws ReportSDKException
    {}

    /** sets the controller the action works on.
     **/

    public void setController(ControllerBase controller)
    {this.controller = controller;}

    /** does nothing.
     **/

    public void setRequestAction(IRequestAction requestAction){}

    /** undoes the action.
     *
     * Does nothing here; derived classes override it.
     **/

    /*abstract*/public void undo()
    throws ReportSDKException
    {}

    /** dispatches a request through the controller.
     *
     * @param typeOfRequest      true to dispatch the undo request, false to
     *                           dispatch the request.
     *
     * If a failure occurs after the request has been dispatched, the opposite
     *  request is dispatched to revert it, and the original exception is rethrown.
     **/

    ResultInfo executeRequest(boolean typeOfRequest) throws ReportSDKException
    {
        // A null controller also fails this check, because instanceof is false for null.
        if (! (controller instanceof ControllerBase))
            ReportSDKException.throwReportSDKException(-2147215357, "");

        ControllerBase undoController = this.controller;

        // If runRequests throws, this stays 0, and the catch then passes 0 to rollbackRequests.
        int prevItemCounts = 0;
        boolean success = false;

        try
        {
            prevItemCounts = undoController.runRequests();

            ResultInfo resultInfo = null;
            RequestBase request = null;

            // create request
            if (typeOfRequest == false)
                request = createRequest();
            else
                request = createUndoRequest();

            // dispatch request
            resultInfo = undoController.executeRequest(request);

            // From here on the request has been dispatched. A later exception, which can only come
            // from rollbackRequests, makes the catch send the opposite request.
            success = true;

            // rollbackRequests gets the count read before dispatch, on both the success and the failure path.
            undoController.rollbackRequests(prevItemCounts);

            return resultInfo;

        }
        catch (ReportSDKException e)
        {
            // Only ReportSDKException reaches this point. Runtime exceptions propagate without any
            // revert, and any failure during the revert is swallowed so the caller sees e.
            try
            {
                // revert a request that has already been dispatched
                if (success == true)
                {
                    RequestBase request = null;
                    if (typeOfRequest == false)
                        request = createUndoRequest();
                    else
                        request = createRequest();

                    undoController.executeRequest(request);
                }

                undoController.rollbackRequests(prevItemCounts);

            }
            catch (ReportSDKException e1)
            {
                // ignored so that the original exception is thrown
            }
            // rethrow the original exception from the original operation
            throw e;
        }
    }
}
