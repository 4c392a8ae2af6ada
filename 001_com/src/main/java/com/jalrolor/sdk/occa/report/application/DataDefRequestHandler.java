package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DataDefRequestHandler extends RequestHandlerBase {
   DataDefRequestHandler() {
      super.kind = 1;
      super.requestId = RequestID.nullServerAction;
   }

   @Override
   RequestBase createRequest(boolean local) {
      GenericRequest request = new GenericRequest();
      request.setID(super.requestId);
      return request;
   }

   @Override
   Object getResultField(int index) throws ReportSDKException {
      // Requires a DataDefController target. Any other or missing target raises an SDK error.
      if(super.target == null || !(super.target instanceof DataDefController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      return ((DataDefController)super.target).getResultFieldController().getResultField(index);
   }

   @Override
   int setResultFieldValue(int rfId, int value) throws ReportSDKException {
      if(super.target == null || !(super.target instanceof DataDefController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      ((DataDefController)super.target).getResultFieldModifier().setResultFieldValue(rfId, value);
      // Returns the caller's value as given, not a value read back from the modifier.
      return value;
   }
}
