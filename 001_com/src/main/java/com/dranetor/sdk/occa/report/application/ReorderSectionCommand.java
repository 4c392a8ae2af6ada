/*
 * Undoable reorder of sections within one area, built on FilterRequestAction. Sections are read by
 * index from the area and moved through the ReportDefController's section controller. setArea must
 * be called before getItem, which otherwise throws; the request sent carries only the section's
 * name.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ReorderObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReorderSectionCommand extends FilterRequestAction
{
   private IArea area;

   ReorderSectionCommand()
   {
      area = null;
      status = 4;
      requestId = RequestID.reorderSectionRequest;
   }

   @Override
   RequestBase buildRequest(boolean flag)
   {
      ReorderObjectRequest reorderobjectrequest = (ReorderObjectRequest)super.buildRequest(flag);
      ISection isection = (ISection)reorderobjectrequest.getReqObject();
      // The section object is removed from the request, so only its name is sent.
      reorderobjectrequest.setReqObject(null);
      reorderobjectrequest.setReqObjectName(isection.getName());
      return reorderobjectrequest;
   }

   @Override
   Object getItem(int index) throws ReportSDKException
   {
      if (area == null)
         ReportSDKException.throwReportSDKException(-2147215357, "");
      return this.area.getSections().getSection(index);
   }

   @Override
   int swapItems(int item1, int item2) throws ReportSDKException
   {
      if (controller == null || !(controller instanceof ReportDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      // Any controller other than a ReportDefController, including none, raises a
      // ReportSDKException before the move.
      return ((ReportDefController)controller).getReportSectionController().moveSection(area, item1, item2);
   }

   void setArea(IArea iarea)
   {
      area = iarea;
   }
}
