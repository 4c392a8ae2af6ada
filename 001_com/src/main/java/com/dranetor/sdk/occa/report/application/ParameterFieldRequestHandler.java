/*
 * Reads and replaces parameter fields by index for a request that modifies parameter field current
 * values, with status 8. getObject fetches a field and setObject replaces it, both through the
 * parameter field controller of a DataDefController. Both fail with a ReportSDKException when the
 * controller is missing or of another type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldRequestHandler extends ParameterFieldRequestBase {
    ParameterFieldRequestHandler() {
        this.status = 8;
        this.requestId = RequestID.modifyParameterFieldCurrentValuesRequest;
    }

    @Override
    Object getObject(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getParameterFieldController().getParameterField(n);
    }

    @Override
    void setObject(final int n, final Object o) throws ReportSDKException {
        // A non-parameter-field argument is rejected with IllegalArgumentException before the
        // controller is checked.
        if (!(o instanceof IParameterField)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController) this.controller).getParameterFieldController().replaceParameterField(n, (IParameterField) o);
    }
}
