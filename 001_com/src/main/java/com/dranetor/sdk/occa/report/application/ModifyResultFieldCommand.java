/*
 * Modify command for result fields, with status 1. It reads and writes the field at an index
 * through the DataDefController's result field controller. For the server it builds a
 * ModifyResultFieldRequest from its undo and redo objects, and either direction can be produced by
 * one method.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

class ModifyResultFieldCommand extends IndexedRequestAction
{
    ModifyResultFieldCommand()
    {
        this.status = 1;
        this.requestType = RequestID.modifyResultFieldRequest;
    }

    @Override
    RequestBase createModifyRequest(boolean old)
    {
        ModifyResultFieldRequest base = new ModifyResultFieldRequest();

        base.setID(requestType);

        // When old is true, undoObject becomes the request object and redoObject the old object;
        // when false the two swap, so the same builder serves apply and revert.
        IClone obj = old ? undoObject : redoObject;

        // An object that is not IXMLSerializable, including null, is left unset on the request, so
        // a request may go out with either side empty.
        if( obj instanceof IXMLSerializable )
        {
            base.setReqObject((IXMLSerializable)obj);
        }

        obj = old ? redoObject : undoObject;

        if( obj instanceof IXMLSerializable )
        {
            base.setOldReqObject((IXMLSerializable)obj);
        }

        return base;
    }

    @Override
    Object getObject(int index) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        return ((DataDefController)this.controller).getResultFieldController().fieldAt(index);
    }

    @Override
    void setObject(int index, Object item) throws ReportSDKException
    {
        // As with formula fields, the item type is checked before the controller, so a non-IField
        // item fails with IllegalArgumentException whatever the controller state.
        if( ! (item instanceof IField) )
        {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        ((DataDefController)this.controller).getResultFieldController().updateField(index, (IField)item);
    }

}
