package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyResultFieldRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

/**
 * Replaces one result field by index through the DataDefController's result field controller.
 */
class ModifyResultFieldOperation extends IndexedRequestAction
{
    /**
     * Constructor. Override default definition;
     */
    ModifyResultFieldOperation()
    {
        status = 1;
        requestType = RequestID.modifyResultFieldRequest;
    }

    /**
     * Constructs the appropriate request object for result fields. For result
     * fields, the request action to replace is the modifyResultField
     * request.
     * @param reverse whether the undo object is sent as the new object
     * @return RequestBase request to be executed.
     */
    @Override
    RequestBase createModifyRequest(boolean reverse)
    {
        ModifyResultFieldRequest request = new ModifyResultFieldRequest();
        request.setID(this.requestType);
        // With reverse set, the undo object is sent as the new object and the redo object as the
        // old one.
        IClone data = reverse ? this.undoObject : this.redoObject;
        // Data that is null or not IXMLSerializable leaves that slot of the request unset rather
        // than failing.
        if (data instanceof IXMLSerializable)
        {
            request.setReqObject(data);
        }
        data = reverse ? this.redoObject : this.undoObject;
        if (data instanceof IXMLSerializable)
        {
            request.setOldReqObject(data);
        }
        return request;
    }

    /**
     * Given an index, get a particular result field.
     * @param index Index of the result field.
     * @return Result Field object.
     * @throws ReportSDKException
     */
    @Override
    Object getObject(int index) throws ReportSDKException
    {
        // The controller is checked before the cast below, so a missing or foreign owner is
        // reported with an SDK error code instead of a ClassCastException.
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ResultFieldController rfController = ((DataDefController)controller).getResultFieldController();
        return rfController.fieldAt(index);
    }
    /**
     * Given an index and a result field object, replace the current
     * result field at that index with the object passed in.
     * @param index Index of the result field.
     * @param field Result Field object to replace.
     * @throws ReportSDKException
     */
    @Override
    void setObject(int index, Object field) throws ReportSDKException
    {
        // The type is checked before the controller, so a wrong object raises
        // IllegalArgumentException even when no controller is set.
        if (! (field instanceof IField))
             throw (new IllegalArgumentException());
        if (controller == null || !(controller instanceof DataDefController))
        {
            // A missing or foreign controller is a programming error.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ResultFieldController rfController = ((DataDefController)controller).getResultFieldController();
        rfController.updateField(index, (IField)field);
    }
}
