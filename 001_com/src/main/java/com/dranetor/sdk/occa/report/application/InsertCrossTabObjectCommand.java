package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class InsertCrossTabObjectCommand extends InsertDeleteCommand
{

  InsertCrossTabObjectCommand()
  {
      this.insertRequestId = RequestID.insertCrossTabObjectRequest;
      this.deleteRequestId = RequestID.deleteReportObjectRequest;
  }

  @Override
void syncCrossTabFormat(PropertyBag pParms)
         throws ReportSDKException
  {
    // Sends the request for the opposite of the adding direction and copies the cross-tab format
    // and size from the result into the engine object.
    ResultInfo ri = processRequest(!this.adding);
    if(ri.getResultObj() instanceof ICrossTabObject)
    {
      ICrossTabObject resultObj = (ICrossTabObject)ri.getResultObj();
      ICrossTabObject pEngineObj = (ICrossTabObject)pParms.get("InsDelGeneric_Object");
      // The engine object is cast without a check, so the property bag must hold a cross-tab
      // object under this key.
      resultObj.getCrossTabFormat().copyTo(pEngineObj.getCrossTabFormat(), true);
      pEngineObj.setWidth(resultObj.getWidth());
      pEngineObj.setHeight(resultObj.getHeight());
    }

    super.syncCrossTabFormat(pParms);
  }

  @Override
  void applyAdded(PropertyBag pParms)
         throws ReportSDKException
  {
    // The request is sent before the base class applies the addition locally.
    processRequest(this.adding);
    super.applyAdded(pParms);
  }
}
