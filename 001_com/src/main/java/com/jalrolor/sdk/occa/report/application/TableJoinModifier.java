/*
 * Modify command for table joins. It reads and writes joins by index on a DatabaseController and
 * uses the modify table join request id.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableJoinModifier extends AbstractModifyCommand {
   TableJoinModifier() {
      super.type = 3;
      super.requestId = RequestID.modifyTableJoinRequest;
   }

   @Override
   Object getObject(int index) throws ReportSDKException {
      // Fails with a ReportSDKException when no controller is attached or it is not a
      // DatabaseController.
      if(super.controller == null || !(super.controller instanceof DatabaseController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      return ((DatabaseController)super.controller).getTableJoinAt(index);
   }

   /**
    * Rejects a value that is not an ITableJoin with IllegalArgumentException before the controller
    * is checked. It then stores the join at index through setTableJoin.
    */
   @Override
   void setObject(int index, Object value) throws ReportSDKException {
      if(!(value instanceof ITableJoin)) {
         throw new IllegalArgumentException();
      } else {
         if(super.controller == null || !(super.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
         }

         ((DatabaseController)super.controller).setTableJoin(index, (ITableJoin)value);
      }
   }
}
