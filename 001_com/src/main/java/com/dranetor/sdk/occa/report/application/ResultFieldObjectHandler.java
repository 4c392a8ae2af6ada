package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            PropertyBagHandler, ReportDefController

class ResultFieldObjectHandler extends PropertyBagHandler
{
    /**
     * Shares kind 5 with report object moves; only the request IDs differ.
     */
    ResultFieldObjectHandler()
    {
        objectKind = 5;
        insertRequestId = com.dranetor.proxy.remoteagent.RequestID.insertResultFieldObjectRequest;
        deleteRequestId = com.dranetor.proxy.remoteagent.RequestID.deleteResultFieldObjectRequest;
    }

    @Override
    void insert(
        com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Needs a ReportDefController; a missing or different controller raises SDK error
        // -2147215357 with an empty message.
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().insertResultFieldObject(bag);
    }

    @Override
    void delete(
        com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportObjectController().deleteResultFieldObject(bag);
    }
}
