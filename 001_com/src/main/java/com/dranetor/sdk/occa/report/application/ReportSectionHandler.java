/*
 * Inserts and removes report sections from a PropertyBag as a ReportAction with status 4:
 * applyProperties inserts through the ReportSectionController and revertProperties removes, paired
 * with the insertSection and deleteSection request IDs.
 */
package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            PropertyBagHandler, ReportDefController

class ReportSectionHandler extends ReportAction
{

    ReportSectionHandler()
    {
        status = 4;
        applyRequestId = com.dranetor.proxy.remoteagent.RequestID.insertSection;
        revertRequestId = com.dranetor.proxy.remoteagent.RequestID.deleteSection;
    }

    @Override
    void applyProperties(com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Both methods need a ReportDefController; a missing or different controller raises
        // ReportSDKException, with the message "Programming Error." here and an empty one in
        // revertProperties.
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        ((ReportDefController)controller).getReportSectionController().doInsertSection(bag);
    }

    @Override
    void revertProperties(com.dranetor.sdk.occa.report.lib.PropertyBag bag)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof ReportDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).getReportSectionController().doRemoveSection(bag);
    }
}
