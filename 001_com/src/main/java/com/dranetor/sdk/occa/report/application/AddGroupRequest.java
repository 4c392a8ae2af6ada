package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * AddGroupRequest creates a group and an area pair.
 */
class AddGroupRequest extends ReportAction
{
    /**
     * Constructor. Override default definition.
     */
    AddGroupRequest()
    {
        // Status 2 and the add/remove pair ids make undo send a removeGroupAreaPair request for an
        // add.
        status = 2;
        this.applyRequestId = RequestID.addGroupAreaPair;
        this.revertRequestId = RequestID.removeGroupAreaPair;

    }

    /**
     * Validate owning controller and call specific handler in
     * ReportDefController.
     * @param constructorData Group and area pair data objects.
     * @throws ReportSDKException
     */
    @Override
    void applyProperties(PropertyBag constructorData) throws ReportSDKException
    {
        // Adding goes through restoreGroup, so the bag must hold the full group and area data
        // saved earlier.
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        ((ReportDefController)controller).restoreGroup(constructorData);
    }

    /**
     *
     * Validate owning controller and call specific handler in
     * ReportDefController.
     * @param constructorData Group and area pair data objects.
     * @throws ReportSDKException
     */
    @Override
    void revertProperties(PropertyBag constructorData) throws ReportSDKException
    {
        // Removal goes through undoAddGroup. The owner check matches the add path, only without a
        // message.
        if (controller == null || !(controller instanceof ReportDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        ((ReportDefController)controller).undoAddGroup(constructorData);
    }
}
