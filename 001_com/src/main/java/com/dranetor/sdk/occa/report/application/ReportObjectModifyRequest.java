/*
 * Request that modifies a report object, with status 5 and the modify report object request ID.
 * applyProperties passes the property bag to the report object controller of a
 * ReportDefController. Any other controller, or none, raises a ReportSDKException with the message
 * "Programming Error.".
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReportObjectModifyRequest extends ReportObjectRequestBase {
    ReportObjectModifyRequest() {
        this.status = 5;
        this.requestId = RequestID.modifyReportObjectRequest;
    }

    @Override
    void applyProperties(final PropertyBag objectPropertyBag) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }
        ((ReportDefController) this.controller).getReportObjectController().modifyObjectFromBag(objectPropertyBag);
    }
}
