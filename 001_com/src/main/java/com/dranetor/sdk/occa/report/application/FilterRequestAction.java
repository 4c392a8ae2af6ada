package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Provides for implementation of requests that reorder or reposition items within a
 * specific collection.
 * <p />
 * An item is reached through <code>getItem(int)</code> and moved through
 * <code>swapItems(int, int)</code>.
 * 
 * @see com.dranetor.proxy.remoteagent.ReorderObjectRequest
 */
abstract class FilterRequestAction extends RequestAction {
    /**
     * The null object and the -1 positions mark that setPositions has not run yet.
     */
    private IClone movedObject = null;
    private int fromIndex = -1;
    private int toIndex = -1;
    /**
     * Subclasses replace this ID in their constructors.
     */
    RequestID requestId = RequestID.lastID;

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestBase getDoRequest() {
        return buildRequest(false);
    }

    /**
     * Constructs and returns a request by which this action is serialized to the server.
     * 
     * @param swapped if <code>true</code>, the request yields an reorder action identical
     *        to this one, but with the two indexes swapped.
     * @return a new request, which is a command request.
     */
    RequestBase buildRequest(boolean swapped) {
        ReorderObjectRequest doRequest = new ReorderObjectRequest();
        doRequest.setID(this.requestId);
        doRequest.setReqObject(this.movedObject);
        // The undo request is the same move with source and target exchanged, so a move from 2 to
        // 5 is undone as 5 to 2.
        if (swapped) {
            doRequest.setSourcePosition(this.toIndex);
            doRequest.setTargetPosition(this.fromIndex);
        } else {
            doRequest.setSourcePosition(this.fromIndex);
            doRequest.setTargetPosition(this.toIndex);
        }
        return doRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RequestBase getUndoRequest() {
        return buildRequest(true);
    }

    /**
     * Reports the item at the stated index.
     * 
     * @param index offset into the collection
     * @return item object at <code>index</code>
     * @throws ReportSDKException
     */
    abstract Object getItem(int index) throws ReportSDKException;

    /**
     * Moves the item at <i>from</i> to <i>to</i> and returns the resulting target index.
     * 
     * @param from index of source item
     * @param to index of target item
     * @return the resulting target index
     * @throws ReportSDKException throws an exception if modifications to the controller
     *         fail.
     */
    abstract int swapItems(int from, int to) throws ReportSDKException;

    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws ReportSDKException {
        // The item is fetched before the move, because afterwards that index holds a different
        // item. The replace is queued before swapItems and the move after it, using the index that
        // swapItems returns.
        Object object = getItem(this.fromIndex);

        queueReplace(this.status, this.fromIndex, this.toIndex, object);
        // Keeps the actual resulting position, so later requests and undo use it rather than the
        // requested index.
        this.toIndex = swapItems(this.fromIndex, this.toIndex);
        queueMove(this.status, this.fromIndex, this.toIndex, object);
    }

    /**
     * Sets the positions <i>from</i> and <i>to</i> and then creates a clone of the object
     * currently at <i>from</i> for storage in {@link #movedObject}.
     * 
     * @param fromIndex source index
     * @param toIndex target index
     */
    void setPositions(int fromIndex, int toIndex) throws ReportSDKException {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;

        // Clone the object before swapping.
        this.movedObject = (IClone)getItem(fromIndex);
        // getItem may return null. Only a non-null item is cloned, and the clone is taken before
        // any move, so the request carries the item's state from before the move.
        if (this.movedObject != null) {
            this.movedObject = (IClone)this.movedObject.clone(true);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws ReportSDKException {
        // The mirror of redo: the item goes from the target back to the source, and fromIndex
        // takes the resulting position.
        Object object = getItem(this.toIndex);
        queueReplace(this.status, this.toIndex, this.fromIndex, object);
        this.fromIndex = swapItems(this.toIndex, this.fromIndex);
        queueMove(this.status, this.toIndex, this.fromIndex, object);
    }
}
