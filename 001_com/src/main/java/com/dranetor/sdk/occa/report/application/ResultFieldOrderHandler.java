/*
 * Reorders result fields as a FilterRequestAction with status 1 and the reorder request ID:
 * getItem reads a field by position and swapItems moves one from oldpos to newpos, both through
 * the ResultFieldController of a DataDefController.
 */
package com.dranetor.sdk.occa.report.application;

class ResultFieldOrderHandler extends FilterRequestAction
{

    ResultFieldOrderHandler()
    {
        status = 1;
        requestId = com.dranetor.proxy.remoteagent.RequestID.reorderResultFieldRequest;
    }

    @Override
    Object getItem(int id)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DataDefController)controller).getResultFieldController().fieldAt(id);
    }

    @Override
    int swapItems(int oldpos, int newpos)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        // Returns whatever int relocateField reports for the move; a missing controller, or one
        // that is not a DataDefController, raises ReportSDKException first.
        return ((DataDefController)controller).getResultFieldController().relocateField(oldpos, newpos);
    }
}
