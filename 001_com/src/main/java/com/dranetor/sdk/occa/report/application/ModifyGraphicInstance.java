/*
 * Sends a chart-change request with status 6, then applies the new chart object locally through
 * the ChartObjectController. The chart is found by the name stored in the bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyGraphicInstance extends PropertyBagAction
{
    public ModifyGraphicInstance()
    {
        super();
        requestId = RequestID.modifyGraphicInstanceRequest;
        status = 6;
    }


   @Override
   void validate(PropertyBag pb) throws ReportSDKException
   {
      // Both values come from the bag chosen by the caller.
      String targetName = pb.getStringValue("ModifyGeneric_OldName");
      Object newChartObj = pb.get("ModifyGeneric_NewObject");

      // The cast needs a ReportDefController. Any other controller type throws ClassCastException.
      ReportObjectController controller = ((ReportDefController) this.controller).getReportObjectController();
      ChartObjectController coc = controller.getChartObjectController();
      coc.applyVisualizationChange(targetName, newChartObj);
   }
    
}
