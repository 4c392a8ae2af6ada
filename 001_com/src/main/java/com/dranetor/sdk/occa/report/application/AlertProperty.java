/*
 * Bridges alert edits to the report's data definition. It reads and writes alerts by index through
 * the DataDefController's alert controller and builds a ModifyObjectRequest carrying the alert's
 * name. The constructor fixes status 17 and the modifyAlertRequest ID, and both accessors need the
 * bound controller to be a DataDefController.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.Alert;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class AlertProperty extends ParameterFieldRequestBase
{
    AlertProperty()
    {
        this.status = 17;
        this.requestId = RequestID.modifyAlertRequest;
    }

    @Override
    Object getObject(int alertIndex) throws ReportSDKException
    {
        // A missing or wrongly typed controller is raised as ReportSDKException code -2147215357
        // with an empty message, before the cast below is reached.
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getAlertController().getAlertAt(alertIndex);
    }

    @Override
    void setObject(int alertIndex, Object alertObj) throws ReportSDKException
    {
        // The argument type is checked before the controller, so a non-IAlert fails with
        // IllegalArgumentException even when no controller is bound.
        if (!(alertObj instanceof IAlert))
        {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController)this.controller).getAlertController().updateAlertAt(alertIndex, (IAlert)alertObj);
    }

    @Override
    RequestBase createRequest(boolean newVal)
    {
        // newVal picks the modified object, otherwise the original, and its name is added to the request. The
        // chosen value has to be an Alert here, while setObject accepts any IAlert.
        ModifyObjectRequest request = (ModifyObjectRequest) super.createRequest(newVal);
        Object o = newVal ? this.modifiedObject : this.originalObject;
        request.setObjectName(((Alert) o).getName());
        return request;
    }
}
