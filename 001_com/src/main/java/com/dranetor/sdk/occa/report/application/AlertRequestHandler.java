/*
 * Connects the generic object update request to report alerts. The constructor sets status 17 and
 * the add and remove request IDs. The three overrides load, insert and remove an alert by index
 * through the alert controller of a DataDefController. Each one first checks that the controller
 * field holds a DataDefController and raises a ReportSDKException if it does not.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IAlert;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class AlertRequestHandler extends ObjectUpdateRequest {
    AlertRequestHandler() {
        this.status = 17;
        this.addRequestId = RequestID.addAlertRequest;
        this.removeRequestId = RequestID.removeAlertRequest;
    }

    @Override
    Object loadObject(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getAlertController().getAlertAt(n);
    }

    @Override
    int insertObject(final int n, final Object o) throws ReportSDKException {
        // The argument type is checked before the controller, so a non-alert object fails with
        // IllegalArgumentException even when no controller is set.
        if (!(o instanceof IAlert)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // The int returned by addAlertAt becomes the result, which the base request treats as the
        // object's position.
        return ((DataDefController) this.controller).getAlertController().addAlertAt(n, (IAlert) o);
    }

    @Override
    void removeAt(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController) this.controller).getAlertController().removeAlertAt(n);
    }
}
