/*
 * Reorder action for the result fields of a data definition. It reads a result field by index
 * through the DataDefController's result field controller, and moves one by swapping result fields
 * through its report definition controller. Its request is a bare generic request carrying the
 * null server action id.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DataDefRequestHandler extends ReorderActionBase {
   DataDefRequestHandler() {
      super.actionKind = 1;
      super.requestId = RequestID.nullServerAction;
   }

   @Override
   RequestBase buildReorderRequest(boolean local) {
      GenericRequest request = new GenericRequest();
      request.setID(super.requestId);
      return request;
   }

   @Override
   Object getObjectAt(int index) throws ReportSDKException {
      // Fails with a ReportSDKException when no controller is attached or it is not a
      // DataDefController.
      if(super.controller == null || !(super.controller instanceof DataDefController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      return ((DataDefController)super.controller).getResultFieldController().getResultField(index);
   }

   @Override
   int moveObject(int rfId, int value) throws ReportSDKException {
      if(super.controller == null || !(super.controller instanceof DataDefController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      ((DataDefController)super.controller).getReportDefController().swapResultFields(rfId, value);
      // Returns value, the target position given by the caller, once the swap is done.
      return value;
   }
}
