/*
 * A property-bag action for inserting and deleting report objects. applyProperties adds the object
 * described by the bag and revertProperties removes it, both through the report object controller
 * of the report definition controller. performId is the insert request and undoId the delete
 * request.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ReportObjectInsertDeleteController extends PropertyBagAction
{
    ReportObjectInsertDeleteController() {
        this.type = 5;
        this.performId = RequestID.insertReportObjectRequest;
        this.undoId = RequestID.deleteReportObjectRequest;
    }
    
    @Override
    void applyProperties(final PropertyBag propertyBag) throws ReportSDKException {
        // The controller must be a ReportDefController; otherwise the error is reported through
        // throwReportSDKException.
        if (this.controller == null || !(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((ReportDefController)this.controller).getReportObjectController().addObjectInternal(propertyBag);
    }
    
    @Override
    void revertProperties(final PropertyBag propertyBag) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((ReportDefController)this.controller).getReportObjectController().removeObjectInternal(propertyBag);
    }
}
