/*
 * Insert and remove undo unit for table joins. It sets the add and remove join request ids and
 * maps the base class's item get, insert and delete steps onto the join list of a
 * DatabaseController. Any other controller makes each step raise the error code, and inserting
 * anything that is not an ITableJoin throws IllegalArgumentException.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableJoinUndoUnit extends InsertRemoveCommand {
   TableJoinUndoUnit() {
      this.actionKind = 3;
      this.addRequestId = RequestID.addTableJoinRequest;
      this.removeRequestId = RequestID.removeTableJoinRequest;
   }

   @Override
   Object getItem(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DatabaseController) {
         return ((DatabaseController)this.controller).getTableJoinAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return null;
      }
   }

   @Override
   int insertItemAt(int index, Object item) throws ReportSDKException {
      if (!(item instanceof ITableJoin)) {
         throw new IllegalArgumentException();
      } else if (this.controller != null && this.controller instanceof DatabaseController) {
         // Returns whatever index insertTableJoinCopy reports for the inserted join.
         return ((DatabaseController)this.controller).insertTableJoinCopy(index, (ITableJoin)item);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return -1;
      }
   }

   @Override
   void deleteAt(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DatabaseController) {
         ((DatabaseController)this.controller).removeTableJoinAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

   }
}
