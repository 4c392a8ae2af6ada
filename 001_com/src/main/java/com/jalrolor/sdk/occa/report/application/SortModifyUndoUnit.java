/*
 * Undo unit for editing one sort of a DataDefController, either a group sort or a record sort as
 * chosen at construction. The flag picks the request id and action kind, and in getValue and
 * setValue it picks which sort controller is read or updated. createRequest packs the value to
 * apply together with the stored index.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SortModifyUndoUnit extends ModifiableValueBase {
   /**
    * Fixed by the constructor; true routes each call to the group sort controller, false to the
    * record sort controller.
    */
   boolean groupSort = false;

   SortModifyUndoUnit(boolean isGroupSort) {
      this.groupSort = isGroupSort;
      if (isGroupSort) {
         this.requestId = RequestID.modifyGroupSortRequest;
         this.actionKind = 13;
      } else {
         this.requestId = RequestID.modifyRecordSortRequest;
         this.actionKind = 14;
      }

   }

   @Override
   Object getValue(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DataDefController) {
         DataDefController controller = (DataDefController)this.controller;
         return this.groupSort ? controller.getGroupSortController().getSort(index) : controller.getRecordSortController().getSortAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return null;
      }
   }

   @Override
   void setValue(int index, Object item) throws ReportSDKException {
      // A non-sort item is rejected before the controller is checked.
      if (!(item instanceof ISort)) {
         throw new IllegalArgumentException();
      } else if (this.controller != null && this.controller instanceof DataDefController) {
         DataDefController controller = (DataDefController)this.controller;
         if (this.groupSort) {
            controller.getGroupSortController().replaceSort(index, (ISort)item);
         } else {
            controller.getRecordSortController().updateSortAt(index, (ISort)item);
         }

      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }
   }

   @Override
   RequestBase createRequest(boolean undo) {
      // Only the target is sent: a deep clone of newValue for perform or of oldValue for undo
      // under ModifyGeneric_NewObject, with this unit's index under ModifyGeneric_OldIndex.
      ModifyObjectRequest requestObject = new ModifyObjectRequest();
      requestObject.setID(this.requestId);
      IClone baseObject;
      if (undo) {
         baseObject = (ISort)this.oldValue;
      } else {
         baseObject = (ISort)this.newValue;
      }

      PropertyBag parameters = new PropertyBag();
      parameters.put("ModifyGeneric_NewObject", baseObject.clone(true));
      parameters.putIntValue("ModifyGeneric_OldIndex", this.index);
      requestObject.setReqObject(parameters);
      return requestObject;
   }
}
