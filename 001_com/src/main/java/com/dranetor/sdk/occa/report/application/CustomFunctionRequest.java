/*
 * Adapts the add/remove undo unit to custom functions. It sets the add and remove request IDs and
 * maps load, insert and remove by index onto the custom function controller.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ICustomFunction;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class CustomFunctionRequest extends ObjectUpdateRequest {
    CustomFunctionRequest() {
        this.addRequestId = RequestID.addCustomFunctionRequest;
        this.removeRequestId = RequestID.removeCustomFunctionRequest;
    }

    @Override
    Object loadObject(int index) throws ReportSDKException {
        // Each accessor raises error -2147215357 when the controller is missing or is not a custom
        // function controller.
        if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((CustomFunctionController) this.controller).getCustomFunctionAt(index);
    }

    @Override
    int insertObject(int index, Object val) throws ReportSDKException {
        // Any value that is not a custom function throws IllegalArgumentException, and this
        // happens before the controller is checked.
        if (val instanceof ICustomFunction) {
            ICustomFunction customFunction = (ICustomFunction) val;
            if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
            // Returns the index that the controller reports for the inserted function.
            return ((CustomFunctionController) this.controller).insertCustomFunction(index, customFunction);
        }
        throw new IllegalArgumentException();
    }

    @Override
    void removeAt(int i) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof CustomFunctionController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((CustomFunctionController) this.controller).removeCustomFunctionAt(i);
    }
}
