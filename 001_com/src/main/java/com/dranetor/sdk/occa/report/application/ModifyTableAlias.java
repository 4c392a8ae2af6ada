/*
 * Renames a table alias or a field alias, both on the remote agent and in the local database
 * definition, with undo support. A caller first stores the table, field, indexes and both aliases
 * through setTableAliasState or setFieldAliasState. A null field selects the table path. execute
 * and undo run the same steps with the aliases in opposite roles: prepare, send the request, set
 * the alias on the DatabaseController, queue a rename event, then commit.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyTableAlias extends RequestAction
{
   private ITable table = null;
   private IDBField field = null;
   private int tableIndex = 0;
   private int fieldIndex = 0;
   private String oldAlias = "";
   private String newAlias = "";

   ModifyTableAlias()
   {
      super();
      // Status 0 holds until a state setter sets 2 for a table or 4 for a field.
      status = 0;
   }


   //build the alias request for the remote agent; for undo the
   // old and new aliases are swapped. A field alias is sent when a
   // field is set, a table alias otherwise
   RequestBase buildAliasRequest(boolean redo)
   {
      ModifyAliasRequest alias = new ModifyAliasRequest();
      alias.setID(RequestID.modifyAliasRequest);
      // For undo the two aliases trade places, so the server renames back from the new alias to
      // the old.
      alias.setNewAlias(redo ? newAlias : oldAlias);
      alias.setOldAlias(redo ? oldAlias : newAlias);
      if (field == null)
      {
         // Option 1 marks a table alias. Option 2 marks a field alias and carries the field
         // itself.
         alias.setOptions(1);
      }
      else
      {
         alias.setOptions(2);
         // The cast needs the field to be a DBField instance.
         alias.setReqObject((DBField) field);
      }

      return alias;
   }
   @Override
   public RequestBase getDoRequest()
   {
      return buildAliasRequest(true);
   }

   @Override
   public RequestBase getUndoRequest()
   {
      return buildAliasRequest(false);
   }
   @Override
   public void execute() throws ReportSDKException
   {
      // prepare and commit use kind 2 with the table, even for a field rename. Only the queued
      // rename event uses kind 4 and the field index.
      prepare(2, tableIndex, table);
      executeWithRollback(false);
      if (field != null)
      {
         ((DatabaseController) controller).setFieldAlias(table, field, fieldIndex, newAlias);
         queueNamedEvent(4, fieldIndex, field, oldAlias, newAlias);
      }
      else
      {
         ((DatabaseController) controller).setTableAlias(tableIndex, newAlias);
         queueNamedEvent(2, tableIndex, table, oldAlias, newAlias);
      }
      commit(2, tableIndex, table);

   }
   @Override
   public void undo() throws ReportSDKException
   {
      DatabaseController dbController = (DatabaseController) controller;
      prepare(2, tableIndex, table);
      // The true flag is the reverse of execute's false, matching getUndoRequest.
      executeWithRollback(true);
      if (field != null)
      {
         dbController.setFieldAlias(table, field, fieldIndex, oldAlias);
         queueNamedEvent(4, fieldIndex, field, newAlias, oldAlias);
      }
      else
      {
         dbController.setTableAlias(tableIndex, oldAlias);
         queueNamedEvent(2, tableIndex, table, newAlias, oldAlias);
      }
      commit(2, tableIndex, table);

   }
   void setFieldAliasState(ITable table, int index, IDBField field, int fieldIndex, String oldAlias, String newAlias)
   {
      status = 4;
      storeState(table, index, field, fieldIndex, oldAlias, newAlias);
   }

   void setTableAliasState(ITable table, int index, String oldAlias, String newAlias)
   {

      status = 2;
      // A null field and a field index of -1 mark a table rename.
      storeState(table, index, null, -1, oldAlias, newAlias);
   }

   void storeState(ITable table, int index, IDBField field, int fieldIndex, String oldAlias, String newAlias)
   {
      this.table = table;
      this.field = field;
      this.tableIndex = index;
      this.fieldIndex = fieldIndex;
      this.oldAlias = oldAlias;
      this.newAlias = newAlias;
   }
}
