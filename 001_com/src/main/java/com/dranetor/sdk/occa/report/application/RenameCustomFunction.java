package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RenameCustomFunction extends PropertyBagAction
{
   RenameCustomFunction()
   {
      super();
      actionKind = 1;
      requestId = RequestID.renameCustomFunctionRequest;
  }



  // only checks that the target is a CustomFunctionController
  @Override
  void validate(PropertyBag rs) throws ReportSDKException
  {
      // A null or wrong target ends in an exception; the bag contents are not checked.
      if (target == null || !(target instanceof CustomFunctionController))
         ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
      
  }

}
