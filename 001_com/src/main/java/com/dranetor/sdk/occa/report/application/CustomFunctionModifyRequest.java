/*
 * Binds the modify request base to a custom function controller under the custom function modify
 * request ID. Reading returns the function at an index, and writing copies the given function into
 * that slot.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class CustomFunctionModifyRequest extends ParameterFieldRequestBase {
    CustomFunctionModifyRequest() {
        this.requestId = RequestID.modifyCustomFunctionRequest;
    }

    @Override
    protected Object getObject(int index) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
            // A missing controller, or one that is not a custom function controller, raises error
            // -2147215357.
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((CustomFunctionController) this.controller).getCustomFunctionAt(index);
    }

    @Override
    protected void setObject(int index, Object val) throws ReportSDKException {
        // Unlike getObject, this checks only for null, so a controller of another type ends in a
        // ClassCastException at the cast.
        if (this.controller == null) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((CustomFunctionController) this.controller).copyCustomFunctionTo(index, (ICustomFunction) val);
    }
}
