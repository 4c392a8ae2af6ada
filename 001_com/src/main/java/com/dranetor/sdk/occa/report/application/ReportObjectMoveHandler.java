/*
 * Moves a report object as a PropertyBagAction with status 5 and the move request ID: validate
 * checks that the controller is a ReportDefController, raising ReportSDKException otherwise, then
 * hands the bag to its ReportObjectController.
 */
package com.dranetor.sdk.occa.report.application;

class ReportObjectMoveHandler extends PropertyBagAction
{

    ReportObjectMoveHandler()
    {
        status = 5;
        requestId = com.dranetor.proxy.remoteagent.RequestID.moveReportObjectRequest;
    }

    @Override
    void validate(com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        ((ReportDefController)controller).getReportObjectController().moveObjectFromBag(bag);
    }
}
