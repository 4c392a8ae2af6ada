package com.dranetor.sdk.occa.report.application;

import java.util.ArrayList;
import java.util.List;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Replaces one item of an indexed collection (group, sort, field, alert, table join...).
 * The subclass reaches the collection through getObject/setObject; this class keeps a copy of
 * the item before and after the change, applies either one and builds the modify request.
 */
abstract class IndexedRequestAction extends RequestAction
{
    RequestID requestType = RequestID.lastID;
    int index = -1;
    IClone undoObject = null;
    IClone redoObject = null;
    List conflicts = new ArrayList();

    IndexedRequestAction()
    {
    }

    abstract Object getObject(int index) throws ReportSDKException;

    abstract void setObject(int index, Object value) throws ReportSDKException;

    /**
     * Records the item now at index and the value that replaces it; both are copied.
     */
    void setModifyInfo(int index, Object value) throws ReportSDKException
    {
        if (index < 0 || !(value instanceof IClone))
        {
            throw new IllegalArgumentException();
        }
        this.index = index;
        Object current = getObject(index);
        if (current instanceof IClone)
        {
            this.undoObject = (IClone) ((IClone) current).clone(true);
        }
        this.redoObject = (IClone) ((IClone) value).clone(true);
    }

    RequestBase createModifyRequest(boolean undo)
    {
        ModifyObjectRequest request = new ModifyObjectRequest();
        request.setID(this.requestType);
        IClone data = undo ? this.undoObject : this.redoObject;
        if (data instanceof IXMLSerializable)
        {
            request.setReqObject((IXMLSerializable) data);
        }
        return request;
    }

    @Override
    public RequestBase getDoRequest()
    {
        return createModifyRequest(false);
    }

    @Override
    public RequestBase getUndoRequest()
    {
        return createModifyRequest(true);
    }

    void validateModify(boolean undo) throws ReportSDKException
    {
    }

    void addConflict(int code, int position, Object item)
    {
        this.conflicts.add(new Object[] { Integer.valueOf(code), Integer.valueOf(position), item });
    }

    /**
     * Puts the saved copy (the old one for undo, the new one otherwise) back at index.
     */
    void commit(boolean undo) throws ReportSDKException
    {
        validateModify(undo);
        IClone value = undo ? this.undoObject : this.redoObject;
        prepare(this.status, this.index, getObject(this.index));
        setObject(this.index, value);
        commit(this.status, this.index, value);
    }

    @Override
    public void execute() throws ReportSDKException
    {
        commit(false);
    }

    public void redo() throws ReportSDKException
    {
        commit(false);
    }

    public void undo() throws ReportSDKException
    {
        commit(true);
    }
}
