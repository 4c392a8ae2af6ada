/*
 * Insert and remove undo unit for tables. It sets the add and remove table request ids and maps
 * the base class's item get, insert and delete steps onto the table list of a DatabaseController.
 * Any other controller makes each step raise the error code, and inserting anything that is not an
 * ITable throws IllegalArgumentException.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableRequestUndoUnit extends InsertRemoveCommand {
   TableRequestUndoUnit() {
      this.actionKind = 2;
      this.addRequestId = RequestID.addTableRequest;
      this.removeRequestId = RequestID.removeTableRequest;
   }

   @Override
   Object getItem(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DatabaseController) {
         return ((DatabaseController)this.controller).getTableAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return null;
      }
   }

   @Override
   int insertItemAt(int index, Object item) throws ReportSDKException {
      if (!(item instanceof ITable)) {
         throw new IllegalArgumentException();
      } else if (this.controller != null && this.controller instanceof DatabaseController) {
         // Returns whatever index insertTableCopy reports for the inserted table.
         return ((DatabaseController)this.controller).insertTableCopy(index, (ITable)item);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
         return -1;
      }
   }

   @Override
   void deleteAt(int index) throws ReportSDKException {
      if (this.controller != null && this.controller instanceof DatabaseController) {
         ((DatabaseController)this.controller).removeTableAt(index);
      } else {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

   }
}
