package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ExceptionHelper;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultCode;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Changes a report object (section, area, options, summary info...) described by a property bag.
 * The old and the new bag are kept; the subclass applies either one through applyProperties.
 */
abstract class ReportObjectRequestBase extends RequestAction
{
    RequestID requestId = RequestID.lastID;
    PropertyBag oldProperties = null;
    PropertyBag newProperties = null;

    ReportObjectRequestBase()
    {
    }

    abstract void applyProperties(PropertyBag bag) throws ReportSDKException;

    /**
     * Keeps copies of the bag before and after the change.
     */
    void setBags(PropertyBag oldBag, PropertyBag newBag)
    {
        if (oldBag == null || newBag == null)
        {
            throw new IllegalArgumentException();
        }
        this.oldProperties = (PropertyBag) oldBag.clone(true);
        this.newProperties = (PropertyBag) newBag.clone(true);
    }

    RequestBase createModifyRequest(boolean undo)
    {
        GenericRequest request = new GenericRequest();
        request.setID(this.requestId);
        request.setObject(undo ? this.oldProperties : this.newProperties);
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

    /**
     * Sends the do or undo request and returns its result; a failed result is thrown as an exception.
     */
    ResultInfo executeRequest(boolean undo) throws ReportSDKException
    {
        ResultInfo resultInfo = executeWithRollback(undo);
        if (ResultCode.FAILED(resultInfo.getResultCode()))
        {
            ExceptionHelper.throwResultInfoException(resultInfo, this.controller.getLocale());
        }
        return resultInfo;
    }

    /**
     * Sends the request, then applies the old bag for undo or the new bag otherwise, with the
     * change events around it.
     */
    void executeAction(boolean undo) throws ReportSDKException
    {
        PropertyBag applied = undo ? this.oldProperties : this.newProperties;
        PropertyBag replaced = undo ? this.newProperties : this.oldProperties;
        executeRequest(undo);
        prepare(this.status, -1, replaced);
        applyProperties(applied);
        commit(this.status, -1, applied);
    }

    @Override
    public void execute() throws ReportSDKException
    {
        executeAction(false);
    }

    public void redo() throws ReportSDKException
    {
        executeAction(false);
    }

    public void undo() throws ReportSDKException
    {
        executeAction(true);
    }
}
