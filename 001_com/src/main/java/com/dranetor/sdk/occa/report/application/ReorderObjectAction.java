/*
 * Undoable reorder of report objects within one section, driven by the FilterRequestAction base
 * class. Items are read by index from the section's report objects and moved through the
 * ReportDefController's object controller. setSection must be called before use, or getItem
 * throws; the built request keeps the object and also carries its name.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReorderObjectAction extends FilterRequestAction
{
   private ISection section;

   ReorderObjectAction()
   {
      section = null;
      status = 5;
      requestId = RequestID.reorderObjectRequest;
   }

   @Override
   RequestBase buildRequest(boolean flag)
   {
      ReorderObjectRequest reorderobjectrequest = (ReorderObjectRequest)super.buildRequest(flag);
      IReportObject ireportobject = (IReportObject)reorderobjectrequest.getReqObject();
      // Unlike the section reorder, the object stays in the request next to its name.
      reorderobjectrequest.setReqObjectName(ireportobject.getName());
      return reorderobjectrequest;
   }

   @Override
   Object getItem(int index) throws ReportSDKException
   {
      if (section == null)
         ReportSDKException.throwReportSDKException(-2147215357, "");
      return this.section.getReportObjects().getReportObject(index);
   }

   @Override
   int swapItems(int index1, int index2) throws ReportSDKException
   {
      if (controller == null || !(controller instanceof ReportDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      // Any controller other than a ReportDefController raises a ReportSDKException first;
      // otherwise the result of moveObjectWithinSection for the two indexes is returned.
      return ((ReportDefController)controller).getReportObjectController().moveObjectWithinSection(section, index1, index2);
   }

   void setSection(ISection isection)
   {
      section = isection;
   }
}
