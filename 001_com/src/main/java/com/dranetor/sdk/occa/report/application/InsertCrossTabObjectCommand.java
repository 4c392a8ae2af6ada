/*
 * Inserts a cross-tab object into the report as an undoable action. The insert cross-tab request
 * id is its apply request and the delete report object request id is its revert request. Apply and
 * revert each call executeWithRollback with opposite flags derived from forward, then hand off to
 * InsertObjectAction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class InsertCrossTabObjectCommand extends InsertObjectAction
{

  InsertCrossTabObjectCommand()
  {
      this.applyRequestId = RequestID.insertCrossTabObjectRequest;
      this.revertRequestId = RequestID.deleteReportObjectRequest;
  }

  @Override
void applyProperties(PropertyBag pParms)
         throws ReportSDKException
  {
    // Sends the cross-tab's insert request to the report and copies the cross-tab format and size
    // from the result into the engine object.
    ResultInfo ri = executeWithRollback(!this.forward);
    // If the result holds no cross-tab, the engine object is left untouched and only the base
    // properties are applied.
    if(ri.getResultObj() instanceof ICrossTabObject)
    {
      ICrossTabObject resultObj = (ICrossTabObject)ri.getResultObj();
      ICrossTabObject pEngineObj = (ICrossTabObject)pParms.get("InsDelGeneric_Object");
      resultObj.getCrossTabFormat().copyTo(pEngineObj.getCrossTabFormat(), true);
      // Width and height come from the result, so the engine object takes the size that the
      // request returned.
      pEngineObj.setWidth(resultObj.getWidth());
      pEngineObj.setHeight(resultObj.getHeight());
    }

    super.applyProperties(pParms);
  }

  @Override
  void revertProperties(PropertyBag pParms)
         throws ReportSDKException
  {
    // Revert passes forward where apply passes !forward.
    executeWithRollback(this.forward);
    super.revertProperties(pParms);
  }
}
