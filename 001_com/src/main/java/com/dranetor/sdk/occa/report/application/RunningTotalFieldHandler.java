/*
 * Adds, reads and removes running total fields by index for ItemHandler, with status 10 and the
 * add and remove request IDs; each method checks that the controller is a DataDefController and
 * then calls its RunningTotalFieldController.
 */
package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            DataDefController, ItemHandler

class RunningTotalFieldHandler extends ItemHandler
{

    RunningTotalFieldHandler()
    {
        status = 10;
        addId = com.dranetor.proxy.remoteagent.RequestID.addRunningTotalFieldRequest;
        removeId = com.dranetor.proxy.remoteagent.RequestID.removeRunningTotalFieldRequest;
    }

    @Override
    Object getObjectAt(int formulaIndex)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // A missing controller, or one of another type, raises ReportSDKException with an empty
        // message; insertObjectAt and removeAt repeat the same check.
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DataDefController)controller).getRunningTotalFieldController().getFieldAt(formulaIndex);
    }

    @Override
    int insertObjectAt(int formulaIndex, Object obj)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // Only IRunningTotalField objects are accepted; the type is checked before the controller,
        // so a wrong object gives IllegalArgumentException even without a controller.
        if (!(obj instanceof com.dranetor.sdk.occa.report.data.IRunningTotalField))
            throw new IllegalArgumentException();
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DataDefController)controller).getRunningTotalFieldController().insertRunningTotalField(formulaIndex, (com.dranetor.sdk.occa.report.data.IRunningTotalField)obj);
    }

    @Override
    void removeAt(int formulaIndex)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        ((DataDefController)controller).getRunningTotalFieldController().removeFromFields(formulaIndex);
    }
}
