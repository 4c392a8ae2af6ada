package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            PropertyBagHandler, ReportDefController

class ReportSectionHandler extends PropertyBagHandler
{

    /**
     * Kind 4 together with the insert and delete section request IDs.
     */
    ReportSectionHandler()
    {
        objectKind = 4;
        insertRequestId = com.dranetor.proxy.remoteagent.RequestID.insertSection;
        deleteRequestId = com.dranetor.proxy.remoteagent.RequestID.deleteSection;
    }

    @Override
    void insert(com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Sections are reached through a ReportDefController. Insert reports "Programming Error."
        // as the message, while delete passes an empty one.
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        ((ReportDefController)controller).getReportSectionController().insertSection(bag);
    }

    @Override
    void delete(com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportSectionController().deleteSection(bag);
    }
}
