/*
 * Defines a report action that inserts a generic report object when applied and removes it from
 * the bag when reverted. The constructor sets status 5 and pairs the insert request id with the
 * delete request id. Both directions go through the report-object controller of the action's
 * controller.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ObjectRequestHandler
extends ReportAction {
    ObjectRequestHandler() {
        this.status = 5;
        this.applyRequestId = RequestID.insertReportObjectRequest;
        this.revertRequestId = RequestID.deleteReportObjectRequest;
    }

    @Override
    void applyProperties(PropertyBag propertyBag) throws ReportSDKException {
        // The type check comes before the cast, so a missing or wrong controller raises an SDK
        // error with an empty message instead of a cast or null failure.
        if (this.controller == null || !(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((ReportDefController)this.controller).getReportObjectController().insertGenericObject(propertyBag);
    }

    @Override
    void revertProperties(PropertyBag propertyBag) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((ReportDefController)this.controller).getReportObjectController().removeInsertedObjectFromBag(propertyBag);
    }
}
