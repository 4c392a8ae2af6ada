/*
 * Base for undoable edits that replace one indexed object through subclass getObject and
 * setObject, such as custom functions. initialize must run first: it stores the index, a clone of
 * the object the controller holds now as modifiedObject, and a clone of the caller's object as
 * originalObject. The do request and redo send and set originalObject; the undo request and undo
 * use modifiedObject. Each local change is wrapped in prepare and commit notifications with the
 * subclass status.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

abstract class ParameterFieldRequestBase extends RequestAction {
    IClone originalObject = null;
    IClone modifiedObject = null;
    int index = -1;
    RequestID requestId = RequestID.lastID;

    abstract Object getObject(int i) throws ReportSDKException;

    abstract void setObject(int i, Object obj) throws ReportSDKException;

    ParameterFieldRequestBase() {
    }

    @Override
    public RequestBase getDoRequest() {
        return createRequest(false);
    }

    RequestBase createRequest(boolean modified) {
        ModifyObjectRequest request = new ModifyObjectRequest();
        request.setID(this.requestId);
        IClone val = modified ? this.modifiedObject : this.originalObject;
        // A value that is null or not XML-serializable leaves the request without a payload.
        if (val instanceof IXMLSerializable) {
            request.setReqObject((IXMLSerializable) val);
        }
        return request;
    }

    @Override
    public RequestBase getUndoRequest() {
        return createRequest(true);
    }

    @Override
    public void redo() throws ReportSDKException {
        applyChange(false);
    }

    /**
     * The target is read before setObject, so the prepare notification refers to the object from
     * before the replacement and the commit notification to the newly set object.
     */
    void applyChange(boolean apply) throws ReportSDKException {
        Object target = getObject(this.index);
        IClone val = apply ? this.modifiedObject : this.originalObject;
        prepare(this.status, this.index, target);
        setObject(this.index, val);
        commit(this.status, this.index, getObject(this.index));
    }

    void initialize(int index, Object origObject) throws ReportSDKException {
        // Null and non-IClone objects are rejected before the index is stored, so a failed call
        // leaves the fields unchanged.
        if (origObject == null || !(origObject instanceof IClone)) {
            throw new IllegalArgumentException();
        }
        this.index = index;
        IClone objClone = (IClone) getObject(index);
        // A null current object leaves modifiedObject null, so undo would set null.
        if (objClone != null) {
            this.modifiedObject = (IClone) objClone.clone(true);
        }
        if (origObject != null) {
            this.originalObject = (IClone) ((IClone) origObject).clone(true);
        }
    }

    @Override
    public void undo() throws ReportSDKException {
        applyChange(true);
    }
}
