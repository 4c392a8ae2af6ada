package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ReorderObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This class is the base class for the reorder command. It captures what it needs
 * to be able to undo or redo the action.
 */
abstract class ReorderCommand extends ReportAction
{

    private IClone movedItem = null;


    /**
     * Both indexes stay -1 until captureMove sets them.
     */
    private int sourceIndex = -1;


    private int targetIndex = -1;


    RequestID requestId = RequestID.lastID;


    private ControllerRequestRouter changeLog = null;


    /**
     * This is used to create request when sending to the server.
     */
    @Override
    public RequestBase createRequest()
    {
        return buildRequest(false);
    }


    RequestBase buildRequest(boolean isUndo)
    {
        ReorderObjectRequest request = new ReorderObjectRequest();
        request.setID(this.requestId);
        // This is the clone taken in captureMove. It is null if no item was found there.
        request.setReqObject(movedItem);
        // Undo swaps the positions. A move from 2 to 5 is undone by a request from 5 to 2.
        if(isUndo)
        {
            request.setSourcePosition(this.targetIndex);
            request.setTargetPosition(this.sourceIndex);
        }
        else
        {
            request.setSourcePosition(this.sourceIndex);
            request.setTargetPosition(this.targetIndex);
        }
        return request;
    }


    @Override
    public RequestBase createUndoRequest()
    {
        return buildRequest(true);
    }


    abstract Object getItem(int index) throws ReportSDKException;


    abstract int moveItem(int index, int to) throws ReportSDKException;


    /**
     * Executes the move of the data.
     * <p/>
     * The change recorder is notified before and after the move.
     *
     * @throws ReportSDKException If the operation is not valid.
     */
    @Override
    public void perform() throws ReportSDKException
    {
        // The item is read at the source before moving, so both recorder notifications describe
        // the same object.
        Object movedObject = getItem(this.sourceIndex);
        this.changeLog.notifyMoving(this.type, this.sourceIndex, this.targetIndex, movedObject);
        // The target is replaced by the position moveItem reports, so undo and the undo request
        // start from where the item actually landed.
        this.targetIndex = moveItem(this.sourceIndex, this.targetIndex);
        this.changeLog.notifyMoved(this.type, this.sourceIndex, this.targetIndex, movedObject);
    }


    /**
     * Connects this command to the controller.
     *
     * @param controller The controller to connect this action to.
     * @see ReportAction
     */
    @Override
    public void setController(ControllerBase controller)
    {
        this.controller = controller;
        // This must be called before perform or undo, or the recorder is null. Each call makes a
        // new recorder bound to this controller.
        this.changeLog = new ControllerRequestRouter(this.controller);
    }


    void captureMove(int from, int to) throws ReportSDKException
    {
        this.sourceIndex = from;
        this.targetIndex = to;
        // The item must implement IClone. It is deep-cloned, so later edits to the live item do
        // not change what the request sends.
        movedItem = (IClone)getItem(from);
        if (movedItem != null)
        {
            movedItem = (IClone) movedItem.clone(true);
        }
    }


    /**
     * Executes the move of the data to return to the original position.
     * <p/>
     * The change recorder is notified before and after the move.
     *
     * @throws ReportSDKException If the operation is not valid.
     */
    @Override
    public void undo() throws ReportSDKException
    {
        Object movedObject = getItem(this.targetIndex);
        this.changeLog.notifyMoving(this.type, this.targetIndex, this.sourceIndex, movedObject);
        // The source is updated to where the item ended up, so a later redo starts from the actual
        // position.
        this.sourceIndex = moveItem(this.targetIndex, this.sourceIndex);
        this.changeLog.notifyMoved(this.type, this.targetIndex, this.sourceIndex, movedObject);
    }

}
