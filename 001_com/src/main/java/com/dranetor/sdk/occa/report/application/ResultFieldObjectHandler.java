/*
 * Inserts and removes result field objects described by a PropertyBag as a ReportAction with
 * status 5: applyProperties calls insertFieldFromBag and revertProperties calls removeFieldFromBag
 * on the ReportObjectController, paired with the insert and delete request IDs.
 */
package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            PropertyBagHandler, ReportDefController

class ResultFieldObjectHandler extends ReportAction
{
    ResultFieldObjectHandler()
    {
        status = 5;
        applyRequestId = com.dranetor.proxy.remoteagent.RequestID.insertResultFieldObjectRequest;
        revertRequestId = com.dranetor.proxy.remoteagent.RequestID.deleteResultFieldObjectRequest;
    }

    @Override
    void applyProperties(
        com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Each method checks that the controller is a ReportDefController and raises
        // ReportSDKException with an empty message when it is missing or of another type.
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().insertFieldFromBag(bag);
    }

    @Override
    void revertProperties(
        com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().removeFieldFromBag(bag);
    }
}
