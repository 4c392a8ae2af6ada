/*
 * Undo action for inserting a cross-tab object. Going forward it sends an insert-cross-tab
 * request, and in reverse it sends a delete-report-object request. Each direction then hands the
 * bag on to the base insert action.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class InsertCrossTabObjectAction extends ReportObjectInsertAction {
   InsertCrossTabObjectAction() {
      this.forwardID = RequestID.insertCrossTabObjectRequest;
      this.reverseID = RequestID.deleteReportObjectRequest;
   }

   @Override
   void doForward(PropertyBag bag) throws ReportSDKException {
      // When the result is a cross-tab, its format, width and height are copied onto the bag's
      // InsDelGeneric_Object, which must then also be a cross-tab. Any other result leaves that
      // object unchanged.
      ResultInfo info = this.executeRequest(!this.forward);
      if(info.getResultObj() instanceof ICrossTabObject) {
         ICrossTabObject resultObject = (ICrossTabObject)info.getResultObj();
         ICrossTabObject insertedObject = (ICrossTabObject)bag.get("InsDelGeneric_Object");
         resultObject.getCrossTabFormat().copyTo(insertedObject.getCrossTabFormat(), true);
         insertedObject.setWidth(resultObject.getWidth());
         insertedObject.setHeight(resultObject.getHeight());
      }

      super.doForward(bag);
   }

   @Override
   void doReverse(PropertyBag bag) throws ReportSDKException {
      this.executeRequest(this.forward);
      super.doReverse(bag);
   }
}
