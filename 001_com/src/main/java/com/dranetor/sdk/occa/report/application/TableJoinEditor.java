/*
 * Item handler that reads, inserts and removes table joins by index on the DatabaseController it
 * is given, with add and remove table-join request ids set for the base class.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableJoinEditor extends ItemHandler
{

   TableJoinEditor()
   {
      status = 3;
      addId = RequestID.addTableJoinRequest;
      removeId = RequestID.removeTableJoinRequest;
   }

   @Override
   Object getObjectAt(int i) throws ReportSDKException
   {
      // Any controller other than a DatabaseController, including none, raises a
      // ReportSDKException.
      if ((controller == null) || !(controller instanceof DatabaseController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      return ((DatabaseController)controller).getTableJoin(i);
   }

   @Override
   int insertObjectAt(int i, Object obj) throws ReportSDKException
   {
      // Only TableJoin values can be inserted; any other value raises IllegalArgumentException
      // before the controller check.
      if (!(obj instanceof TableJoin))
         throw new IllegalArgumentException();
      if ((controller == null) || !(controller instanceof DatabaseController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      // Returns the index that insertTableJoin reports.
      return ((DatabaseController)controller).insertTableJoin(i, (TableJoin)obj);
   }

   @Override
   void removeAt(int i) throws ReportSDKException
   {
      if ((controller == null) || !(controller instanceof DatabaseController))
         ReportSDKException.throwReportSDKException(-2147215357, "");
      ((DatabaseController)controller).removeTableJoin(i);
   }
}
