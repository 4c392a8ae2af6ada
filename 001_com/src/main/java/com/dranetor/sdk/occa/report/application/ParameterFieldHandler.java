package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            ParameterFieldController, DataDefController, ItemHandler

class ParameterFieldHandler extends ItemHandler
{

    /**
     * Kind 6 together with the add and remove request IDs for parameter fields.
     */
    ParameterFieldHandler()
    {
        objectKind = 6;
        addRequestId = com.dranetor.proxy.remoteagent.RequestID.addParameterFieldRequest;
        removeRequestId = com.dranetor.proxy.remoteagent.RequestID.removeParameterFieldRequest;
    }

    @Override
    Object getItem(int index)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        return resolveParameterFieldController().getParameterFieldAt(index);
    }

    @Override
    int addItem(int id, Object obj)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (!(obj instanceof com.dranetor.sdk.occa.report.data.IParameterField))
            throw new IllegalArgumentException();
        else
            return resolveParameterFieldController().addParameterFieldAt(id, (com.dranetor.sdk.occa.report.data.IParameterField)obj);
    }

    @Override
    void removeItem(int index)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        resolveParameterFieldController().removeParameterFieldAt(index);
    }

    /**
     * Shared by get, add and remove: a missing controller, or one that is not a DataDefController,
     * raises SDK error -2147215357.
     */
    ParameterFieldController resolveParameterFieldController()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DataDefController)controller).getParameterFieldController();
    }
}
