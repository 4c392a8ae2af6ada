/*
 * The modify command for parameter fields, with type 6 and the modifyParameterFieldRequest
 * request. getObject reads, and setObject replaces, the parameter field at an index through the
 * parameter field controller of the data definition controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldAction extends AbstractModifyCommand
{
    ParameterFieldAction() {
        this.type = 6;
        this.requestId = RequestID.modifyParameterFieldRequest;
    }
    
    @Override
    Object getObject(final int index) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getParameterFieldController().getParameterField(index);
    }
    
    @Override
    void setObject(final int index, final Object o) throws ReportSDKException {
        // The value is checked before the controller, so a value of the wrong type fails with
        // IllegalArgumentException even when no controller is set.
        if (!(o instanceof IParameterField)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController)this.controller).getParameterFieldController().replaceField(index, (IParameterField)o);
    }
}
