/*
 * Command for the custom function rename request. Its local apply makes no change and only checks
 * the controller type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RenameCustomFunctionCommand extends ReportObjectRequestBase
{
  RenameCustomFunctionCommand()
  {
    super();
    status = 1;
    requestId = RequestID.renameCustomFunctionRequest;
  }

  @Override
  void applyProperties(PropertyBag pParms) throws ReportSDKException
  {
    // A controller that is missing or is not a CustomFunctionController reports code -2147215357.
    if(this.controller == null || this.controller instanceof CustomFunctionController == false)
    {
      ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
    }
  }
}
