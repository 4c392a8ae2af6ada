package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Records a change to one record sort and sends it as a generic modify request along with the
 * sort's old index.
 */
class ModifySortCommand extends IndexedRequestAction
{
   ModifySortCommand()
   {
      requestType = RequestID.modifyRecordSortRequest;
      status = 14;
   }

   @Override
   Object getObject(int i) throws ReportSDKException
   {
      if (controller == null || !(controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      return ((DataDefController)controller).getRecordSortController().getSortAt(i);
   }

   @Override
   void setObject(int i, Object obj) throws ReportSDKException
   {
      // The type check runs before the controller check, so a non-sort always fails with
      // IllegalArgumentException.
      if (!(obj instanceof ISort))
         throw new IllegalArgumentException();
      if (controller == null || !(controller instanceof DataDefController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      ((DataDefController)controller).getRecordSortController().updateSort(i, (ISort)obj);
   }

   @Override
   RequestBase createModifyRequest(boolean flag)
   {
      ModifyObjectRequest modifyobjectrequest = new ModifyObjectRequest();
      modifyobjectrequest.setID(requestType);
      // Unlike the group modify, only one sort is sent: the undo object when flag (undo) is true, the
      // redo object otherwise. A clone(true) copy is sent rather than the held instance, and the old
      // index is sent in both cases.
      ISort isort = flag ? (ISort)undoObject : (ISort)redoObject;
      PropertyBag propertybag = new PropertyBag();
      propertybag.put("ModifyGeneric_NewObject", isort.clone(true));
      propertybag.putIntValue("ModifyGeneric_OldIndex", index);
      modifyobjectrequest.setReqObject(propertybag);
      return modifyobjectrequest;
   }
}
