/*
 * Command for the graphic instance modify request. Its local apply passes the bag's old graph name
 * and new object to the chart object controller.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyGraphicInstanceCommand extends ReportObjectRequestBase
{
    public ModifyGraphicInstanceCommand()
    {
        super();
        requestId = RequestID.modifyGraphicInstanceRequest;
        status = 6;
    }

    @Override
    void applyProperties(PropertyBag pParms) throws ReportSDKException
    {
        // The old name identifies which chart to change, and the new object carries the change.
        String sOldGraphName = pParms.getStringValue("ModifyGeneric_OldName");
        Object oNewObject = pParms.get("ModifyGeneric_NewObject");
        ((ReportDefController)controller).getReportObjectController().getChartObjectController().applyVisualizationChange(sOldGraphName, oNewObject);
    }
}
