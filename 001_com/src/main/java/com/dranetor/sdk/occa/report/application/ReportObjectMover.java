package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves report objects, type code 5, described by a property bag.
 */
class ReportObjectMover extends ReportObjectRequestBase {
    ReportObjectMover() {
        status = 5;
        requestId = RequestID.moveReportObjectRequest;
    }
    
    /**
     *		Moves the specified report object to a new position.
     * @param ro The property bag of the report object we wish to move.
     */
    @Override
    void applyProperties(PropertyBag ro) throws ReportSDKException{
        // Only a ReportDefController can move objects; anything else throws with "Programming
        // Error.".
        if (controller==null || !(controller instanceof ReportDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }
        
        ((ReportDefController)controller).getReportObjectController().moveObjectFromBag(ro);
    }

}
