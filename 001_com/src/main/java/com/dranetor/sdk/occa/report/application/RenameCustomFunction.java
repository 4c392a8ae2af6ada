package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RenameCustomFunction extends PropertyBagAction
{
   RenameCustomFunction()
   {
      super();
      status = 1;
      requestId = RequestID.renameCustomFunctionRequest;
  }



  // only checks that the controller is a CustomFunctionController
  @Override
  void validate(PropertyBag rs) throws ReportSDKException
  {
      // A null or wrong controller ends in an exception; the bag contents are not checked.
      if (controller == null || !(controller instanceof CustomFunctionController))
         ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
      
  }

}
