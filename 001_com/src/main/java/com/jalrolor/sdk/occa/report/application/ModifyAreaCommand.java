/*
 * Applies an area change held in a property bag by passing it through the report definition
 * controller to its area controller. The constructor tags the command as type 3 with the
 * modifyArea request ID.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This command changes properties on an area.
 */
class ModifyAreaCommand extends ControllerAction
{

    ModifyAreaCommand()
    {
        this.type = 3;
        this.requestId = RequestID.modifyArea;
    }


    @Override
    void applyState(PropertyBag state) throws ReportSDKException
    {
        // The controller must be a ReportDefController. Otherwise code -2147215357 is thrown
        // before the cast below, so the cast cannot fail.
        if(this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }

        ReportDefController controller = (ReportDefController)this.controller;
        ReportAreaController areaController = controller.getReportAreaController();
        areaController.modifyGeneric(state);
    }

}
