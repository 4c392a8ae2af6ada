/*
 * Replaces a report table, found by its alias, with a copy of a target table, and sends field
 * mappings with the request when any are given. setTableLocation or setTableCopies must run before
 * applyTables: it stores clones of the current and target tables and gives the target the current
 * alias. applyTables runs the request and picks the resulting table. When the two tables have the
 * same class, it copies the settings and fields into the existing table object. Otherwise it puts
 * a clone at the same index. The table is refreshed before and after the swap.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Tables;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ChangeTableLocation extends SetTableLocationAction
{
   private String alias = null;
   private FieldMappingInfos fieldMappings = null;

   ChangeTableLocation()
   {
   }

   @Override
   public void applyTables(boolean redo) throws ReportSDKException
   {
      DatabaseController dbcontroller = (DatabaseController) controller;
      Tables tables = dbcontroller.getDatabase().getTables();
      // The alias is null until setTableCopies runs. No match gives an index below 0 and an
      // IllegalArgumentException.
      int index = tables.findByAlias(alias);
      if (index < 0)
         throw new IllegalArgumentException();

      ITable changedTable = tables.getTable(index);
      prepare(2, -1, changedTable);

      ResultInfo ri = executeWithRollback(!redo);
      ITable newTable = null;
      // A table returned by the server is used first. Without one, redo falls back to the stored
      // currentTable and undo to the stored newTable.
      if (ri.getResultObj() instanceof ITable)
         newTable = (ITable) ri.getResultObj();
      else
         newTable = (redo ? currentTable : this.newTable);

      dbcontroller.refreshTable(changedTable);
      if (changedTable.getClass() == newTable.getClass())
      {
         copyTableSettings(changedTable, newTable);
         // The fields are the new location's: a command given a new text has that text's columns.
         changedTable.setDataFields((Fields<IField>) newTable.getDataFields().clone(true));
      }
      else
      {
         tables.set(index, (ITable) newTable.clone(true));
         changedTable = tables.getTable(index);
      }
      dbcontroller.refreshTable(changedTable);
      commit(2, -1, changedTable);

   }

   public void setTableCopies(ITable current, ITable target)
   {
      currentTable = (ITable) current.clone(true);
      newTable = (ITable) target.clone(true);
      alias = currentTable.getAlias();
      // The target takes the current alias, so findByAlias still finds the table after either
      // swap.
      newTable.setAlias(alias);
   }

   public void setTableLocation(ITable current, ITable target, FieldMappingInfos fieldMappings)
   {
      setTableCopies(current, target);
      // A null argument keeps any mappings set earlier.
      if (fieldMappings != null)
         this.fieldMappings = fieldMappings;

   }


   @Override
   RequestBase buildTableRequest(boolean redo, boolean pending)
   {
      GenericRequest request = (GenericRequest)super.buildTableRequest(redo, pending);
      
      // Only a non-empty mapping list changes the request ID. Otherwise the base request is
      // returned untouched.
      if (fieldMappings != null && fieldMappings.size() > 0)
      {
         PropertyBag bag = (PropertyBag)request.getObject();
         
         FieldMappingInfos mappings =  fieldMappings;
         
         //on redo, send a copy with source and target swapped
         if (redo)
          mappings = copyFieldMappings(fieldMappings);
         bag.put("FieldMappingInfos", mappings);

         request.setID(RequestID.setTableLocationFieldMapping);
      }
    return request;
   }

}
