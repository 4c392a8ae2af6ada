/*
 * Modify command for table links. It reads and writes links by index on a DatabaseController and
 * uses the modify table link request id.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableLink;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableLinkModifier extends AbstractModifyCommand {
   TableLinkModifier() {
      super.type = 3;
      super.requestId = RequestID.modifyTableLinkRequest;
   }

   @Override
   Object getObject(int index) throws ReportSDKException {
      // Fails with a ReportSDKException when no controller is attached or it is not a
      // DatabaseController.
      if(super.controller == null || !(super.controller instanceof DatabaseController)) {
         ReportSDKException.throwReportSDKException(-2147215357, "");
      }

      return ((DatabaseController)super.controller).getTableLinkAt(index);
   }

   /**
    * Rejects a value that is not an ITableLink with IllegalArgumentException before the controller
    * is checked. It then writes the link at index through modifyTableLinkAt.
    */
   @Override
   void setObject(int index, Object value) throws ReportSDKException {
      if(!(value instanceof ITableLink)) {
         throw new IllegalArgumentException();
      } else {
         if(super.controller == null || !(super.controller instanceof DatabaseController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
         }

         ((DatabaseController)super.controller).modifyTableLinkAt(index, (ITableLink)value);
      }
   }
}
