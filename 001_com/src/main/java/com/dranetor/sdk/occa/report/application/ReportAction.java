/*
 * Base for actions stored as one property bag, whose apply and revert steps are given by
 * subclasses. The forward flag picks the direction: when it is true, redo and the do request apply
 * while undo and the undo request revert, and when it is false the roles swap. Requests carry the
 * same bag with the apply or the revert ID, or with the null-server-action ID when the action is
 * marked null. Local changes run inside prepare and commit notifications with the action's status
 * and index -1.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

abstract class ReportAction extends RequestAction {
    PropertyBag properties = null;
    RequestID applyRequestId = RequestID.lastID;
    RequestID revertRequestId = RequestID.lastID;
    boolean forward = true;
    private boolean nullAction = false;

    abstract void applyProperties(PropertyBag propertyBag) throws ReportSDKException;

    abstract void revertProperties(PropertyBag propertyBag) throws ReportSDKException;

    ReportAction() {
    }

    @Override
    public RequestBase getDoRequest() {
        if (this.forward) {
            return buildApplyRequest();
        }
        return buildRevertRequest();
    }

    @Override
    public RequestBase getUndoRequest() {
        if (this.forward) {
            return buildRevertRequest();
        }
        return buildApplyRequest();
    }

    RequestBase buildApplyRequest() {
        GenericRequest request = new GenericRequest();
        RequestID id = this.applyRequestId;
        // A null action keeps the bag but swaps the ID for the null server action; the revert
        // request does the same.
        if (isNullAction()) {
            id = RequestID.nullServerAction;
        }
        request.setID(id);
        request.setObject(this.properties);
        return request;
    }

    RequestBase buildRevertRequest() {
        GenericRequest request = new GenericRequest();
        RequestID id = this.revertRequestId;
        if (isNullAction()) {
            id = RequestID.nullServerAction;
        }
        request.setID(id);
        request.setObject(this.properties);
        return request;
    }

    @Override
    public void redo() throws ReportSDKException {
        if (this.forward) {
            applyChange();
        } else {
            revertChange();
        }
    }

    /**
     * Subclasses see the same bag in prepare, apply and commit.
     */
    void applyChange() throws ReportSDKException {
        prepare(this.status, -1, this.properties);
        applyProperties(this.properties);
        commit(this.status, -1, this.properties);
    }

    @Override
    public void undo() throws ReportSDKException {
        if (this.forward) {
            revertChange();
        } else {
            applyChange();
        }
    }

    void revertChange() throws ReportSDKException {
        prepare(this.status, -1, this.properties);
        revertProperties(this.properties);
        commit(this.status, -1, this.properties);
    }

    void setProperties(PropertyBag propBag) throws ReportSDKException {
        if (propBag != null) {
            // Keeps a copy made with clone(true) rather than the caller's bag; a null bag leaves
            // the current properties in place.
            this.properties = (PropertyBag) propBag.clone(true);
        }
    }

    boolean isNullAction() {
        return this.nullAction;
    }

    void setNullAction(boolean isNullAction) {
        this.nullAction = isNullAction;
    }
}
