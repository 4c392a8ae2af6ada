/*
 * Moves a group area pair by handing the property bag state straight to the report definition
 * controller. The command is tagged as type 2 with the moveGroupAreaPair request ID.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This command moves a group area pair.
 */
class MoveGroupAreaCommand extends ControllerAction
{

    MoveGroupAreaCommand()
    {
        this.type = 2;
        this.requestId = RequestID.moveGroupAreaPair;
    }


    @Override
    void applyState(PropertyBag state) throws ReportSDKException
    {
        // A null controller or any controller other than a ReportDefController raises code
        // -2147215357, which keeps the cast below from failing.
        if(this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }

        ReportDefController controller = (ReportDefController)this.controller;
        controller.moveGroupAreaPair(state);
    }

}
