/*
 * Handles parameter fields for ItemHandler: the constructor sets status 6 and the add and remove
 * request IDs, and each override forwards its index to the ParameterFieldController obtained
 * through resolveParameterFieldController.
 */
package com.dranetor.sdk.occa.report.application;

// Referenced classes of package com.dranetor.sdk.occa.report.application:
//            ParameterFieldController, DataDefController, ItemHandler

class ParameterFieldHandler extends ItemHandler
{

    ParameterFieldHandler()
    {
        status = 6;
        addId = com.dranetor.proxy.remoteagent.RequestID.addParameterFieldRequest;
        removeId = com.dranetor.proxy.remoteagent.RequestID.removeParameterFieldRequest;
    }

    @Override
    Object getObjectAt(int index)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        return resolveParameterFieldController().getParameterField(index);
    }

    @Override
    int insertObjectAt(int id, Object obj)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // The type check runs before the controller is resolved, so a wrong object fails with
        // IllegalArgumentException even when no controller is set.
        if (!(obj instanceof com.dranetor.sdk.occa.report.data.IParameterField))
            throw new IllegalArgumentException();
        else
            return resolveParameterFieldController().insertField(id, (com.dranetor.sdk.occa.report.data.IParameterField)obj);
    }

    @Override
    void removeAt(int index)
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        resolveParameterFieldController().removeFromFields(index);
    }

    ParameterFieldController resolveParameterFieldController()
        throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // A missing controller, or one that is not a DataDefController, raises ReportSDKException
        // with an empty message; every operation here passes through this check.
        if (controller == null || !(controller instanceof DataDefController))
            com.dranetor.sdk.occa.report.lib.ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DataDefController)controller).getParameterFieldController();
    }
}
