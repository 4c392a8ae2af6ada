package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.AddObjectRequest;
import com.jalrolor.proxy.remoteagent.RemoveObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** adds or removes objects
 *
 **/
abstract class AddRemoveObjectAction
    extends ReportAction
{
    /** the index of the item added or removed
     **/
    int position = -1;

    /** the item added or removed
     **/
    IClone         item             = null;

    /** true if this action adds the object
     **/

    boolean isAdd = true;

    /** the request ID used for the add object request
     **/
    RequestID addRequestID = RequestID.lastID;

    /** the request ID used for the remove object request
     **/
    RequestID removeRequestID = RequestID.lastID;

    /** records the changes made by this action
     **/
    ControllerRequestRouter undoRecorder = null;

    /* -------------------------------------------------------------------------
     * ReportAction methods
     * -------------------------------------------------------------------------
     */
    /** adds the object to the collection
     *
     * The change is recorded before and after the item is inserted.
     **/
    void addItem()
            throws ReportSDKException
    {
        // The recorder sees the requested position before the insert. After the insert, notifyAdded gets
        // the index that insertItem returned, which may differ.
        undoRecorder.notifyAdding(this.type, position, item);
        // Overwriting position makes any request built after perform carry the actual index.
        position=this.insertItem(position, item);
        undoRecorder.notifyAdded(this.type, position, item);
    }

    /** creates the request for an add action.
     **/

    RequestBase createAddRequest()
    {
        AddObjectRequest request = new AddObjectRequest();

        request.setID(addRequestID);
        request.setReqObject(item);
        // The item and position are read at call time. Building the request after perform gives
        // the updated position.
        request.setPosition(position);

        return request;
    }

    /** creates the request for a remove action.
     **/
    RequestBase createRemoveRequest()
    {
        RemoveObjectRequest request = new RemoveObjectRequest();
        request.setID(removeRequestID);
        request.setReqObject(item);
        request.setPosition(position);
        return request;
    }

    /** creates the add request if this is an add action, the remove request otherwise.
     **/
    public RequestBase createRequest()
    {
        // The forward request and the undo request always carry the same item and position and
        // differ only in kind.
        return this.isAdd ? this.createAddRequest() : this.createRemoveRequest();
    }

    /** creates the remove request if this is an add action, the add request otherwise.
     **/

    public RequestBase createUndoRequest()
    {
        return this.isAdd ? this.createRemoveRequest() : this.createAddRequest();
    }

    /** gets the object from the collection at a specific index.
     * @Note
     * <li> This is an abstract method that is overridden by specific
     *      implementations.
     **/
    abstract Object getItem(int index)
            throws ReportSDKException;

    /** returns the index of the item if this is an add action.
     **/

    int getPosition()
    {
        // Only add actions have a meaningful result position. Remove actions throw.
        if (!isAdd)
            throw new IllegalArgumentException();

        return position;
    }

    /** adds an object to a specific collection at a particular index
     * @Note
     * <li> This is an abstract method that is overridden by specific
     *      implementations.
     **/
    abstract int insertItem(int index, Object item)
            throws ReportSDKException;

    /** executes the action.
     **/

    public void perform()
           throws ReportSDKException
    {
        // perform and undo are mirror images, so undoing an add removes and undoing a remove adds.
        if (this.isAdd)
            addItem();
        else
            removeObject();
    }

    /** removes an object from the collection
     * @Note
     * <li> This is an abstract method that is overridden by specific
     *      implementations.
     **/
    abstract void  removeAt(int index)
            throws ReportSDKException;

    /** removes the object from the specific collection
     *
     * The change is recorded before and after the item is removed.
     **/
    void removeObject()
            throws ReportSDKException
    {
        // Get the item
        Object userInterfaceObject = getItem(position);

        // Record it
        undoRecorder.notifyRemoving(this.type, position, userInterfaceObject);

        // Remove it
        removeAt(position);

        // Record it
        undoRecorder.notifyRemoved(this.type, position, userInterfaceObject);
    }

    /** sets the controller and creates the recorder for it
     **/
    public void setController(ControllerBase controller)
    {
        super.setController(controller);
        // A new recorder is bound at every call. addItem and removeObject need setController
        // first, or the null recorder throws.
        undoRecorder = new ControllerRequestRouter(this.controller);
    }

    /**
     * This is for remove actions only. It stores the position and a clone of the current item, and
     * a null item leaves the previously stored item unchanged.
     */
    void loadItem(int position)
            throws ReportSDKException
    {
        if (isAdd)
            throw new IllegalArgumentException();

        this.position = position;

        IClone object = (IClone) getItem(position);

        if (object != null)
            item = (IClone)(object.clone(true));
    }

    /**
     * This is for add actions only. The position must be at least -1 and the item a non-null
     * IClone. The clone is kept, not the argument.
     */
    void restoreItem(int position, Object item)
    {
        if (!isAdd)
            throw new IllegalArgumentException();

        if (position < -1)
            throw new IllegalArgumentException();

        if (item == null || !(item instanceof IClone))
            throw new IllegalArgumentException();

        this.position = position;

        this.item = (IClone)(((IClone)item).clone(true));
    }

    /** executes the undo action.
     **/
    public void undo()
            throws ReportSDKException
    {
        // undo does the opposite of perform, using the position and item stored on the action.
        if (isAdd)
            removeObject();
        else
            addItem();
    }
}
