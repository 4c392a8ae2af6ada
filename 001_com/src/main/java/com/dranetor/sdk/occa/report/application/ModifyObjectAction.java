package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Undoable modification of one report object, described by two property bags: the changed bag
 * (ModifyGeneric_OldName + ModifyGeneric_NewObject that "do" applies) and the original bag that
 * undo applies. The do request carries the changed bag and the undo request the original one.
 * Applying a bag goes through the report object controller (modifyObjectFromBag). Subclasses
 * that send their own request (run as reversed undo units) override apply.
 */
class ModifyObjectAction extends RequestAction
{
    PropertyBag originalBag = null;
    PropertyBag changedBag = null;
    RequestID requestId = RequestID.modifyReportObjectRequest;
    boolean performanceHint = false;

    ModifyObjectAction()
    {
        this.status = 5;
    }

    void setPerformanceHint(boolean performanceHint)
    {
        this.performanceHint = performanceHint;
    }

    /**
     * Both bags are deep-cloned, so later changes by the caller do not reach the action.
     */
    void setPropertyBags(PropertyBag changed, PropertyBag original)
    {
        if (changed == null || original == null)
        {
            throw new IllegalArgumentException();
        }
        this.changedBag = (PropertyBag) changed.clone(true);
        this.originalBag = (PropertyBag) original.clone(true);
    }

    void setBags(PropertyBag changed, PropertyBag original)
    {
        setPropertyBags(changed, original);
    }

    RequestBase buildRequest(boolean redo)
    {
        GenericRequest request = new GenericRequest();
        request.setID(this.requestId);
        request.setObject(redo ? this.changedBag : this.originalBag);
        return request;
    }

    @Override
    public RequestBase getDoRequest()
    {
        return buildRequest(true);
    }

    @Override
    public RequestBase getUndoRequest()
    {
        return buildRequest(false);
    }

    @Override
    public void execute() throws ReportSDKException
    {
        apply(true);
    }

    @Override
    public void undo() throws ReportSDKException
    {
        apply(false);
    }

    /**
     * Applies the changed bag (redo) or the original bag (undo) locally, with the change events
     * around it.
     */
    void apply(boolean redo) throws ReportSDKException
    {
        PropertyBag bag = redo ? this.changedBag : this.originalBag;
        prepare(this.status, -1, bag);
        validate(bag);
        commit(this.status, -1, bag);
    }

    void validate(PropertyBag bag) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }
        ((ReportDefController) this.controller).getReportObjectController().modifyObjectFromBag(bag);
    }
}
