package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Reads and writes table joins by index on a DatabaseController target. Any other or missing
 * target raises an SDK error.
 */
class TableJoinModifier extends ObjectPropertyBase {
   TableJoinModifier() {
      super.kind = 3;
      super.requestId = RequestID.modifyTableJoinRequest;
   }

   @Override
   Object getItem(int index) throws ReportSDKException {
      if(super.target == null || !(super.target instanceof DatabaseController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      return ((DatabaseController)super.target).getTableJoin(index);
   }

   @Override
   void setItem(int index, Object value) throws ReportSDKException {
      // The value type is checked before the target, so a wrong value fails with
      // IllegalArgumentException even when no target is set.
      if(!(value instanceof ITableJoin)) {
         throw new IllegalArgumentException();
      } else {
         if(super.target == null || !(super.target instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
         }

         ((DatabaseController)super.target).setTableJoin(index, (ITableJoin)value);
      }
   }
}
