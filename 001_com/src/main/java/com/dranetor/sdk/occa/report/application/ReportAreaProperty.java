/*
 * Applies area property changes. Status 3 and the modifyArea ID are fixed, and applyProperties
 * hands the bag to the ReportDefController's area controller through applyModifyGeneric.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReportAreaProperty extends ReportObjectRequestBase
{
    ReportAreaProperty()
    {
        this.status = 3;
        this.requestId = RequestID.modifyArea;
    }

    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException
    {
        ReportDefController controller = null;
        // Any other controller type is raised as error -2147215357 with the message "Programming
        // Error."
        if (this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }
        controller = (ReportDefController)this.controller;
        controller.getReportAreaController().applyModifyGeneric(bag);
    }
}
