package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyAliasRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.DBField;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ModifyAliasCommand extends RequestAction
{
  private ITable table = null;
  private IDBField dbField = null;
  private int tableIndex = 0;
  private int fieldIndex = 0;
  private String oldAlias = "";
  private String newAlias = "";

  ModifyAliasCommand()
  {
    super();
    status = 0;
  }

  /**
   * Creates a ModifyAlias Request.
   */
  @Override
  public RequestBase getDoRequest()
  {
    return buildAliasRequest(false);
  }

  /**
   * The forward request renames from newAlias to oldAlias and the undo request swaps them; execute
   * applies oldAlias locally to match.
   */
  RequestBase buildAliasRequest(boolean bUndo)
  {
    ModifyAliasRequest pRequest = new ModifyAliasRequest();
    pRequest.setID(RequestID.modifyAliasRequest);
    pRequest.setNewAlias(bUndo ? newAlias : oldAlias);
    pRequest.setOldAlias(bUndo ? oldAlias : newAlias);

    // a field alias when a DB field is set, otherwise a table alias
    if (dbField == null)
    {
      // Option 1 marks a table rename and option 2 a field rename, the latter carrying the field,
      // which must be a DBField for the cast.
      pRequest.setOptions(1);
    }
    else
    {
      pRequest.setOptions(2);
      pRequest.setReqObject((DBField) dbField);
    }

    return pRequest;
  }

  /**
   * Creates a ModifyAlias Undo Request.
   */
  @Override
  public RequestBase getUndoRequest()
  {
    return buildAliasRequest(true);
  }

  /**
   * Sets the alias to oldAlias locally and notifies the change.
   * @throws ReportSDKException
   */
  @Override
  public void execute() throws ReportSDKException
  {
    DatabaseController dbController = (DatabaseController) controller;

    // The change is bracketed with type 2 and the table even for a field rename, so listeners see
    // one table-level change.
    super.prepare(2, tableIndex, table);

    // The request is sent before the local rename, so a failed request leaves the local model
    // unchanged.
    super.executeWithRollback(false);

    // Setup Database Field
    if (dbField != null)
    {
      dbController.setFieldAlias(table, dbField, fieldIndex, oldAlias);
      // Notified as a rename from newAlias to oldAlias, matching the alias written just above.
      super.queueNamedEvent(4, fieldIndex, dbField, newAlias, oldAlias);
    }
    else
    {
      dbController.setTableAlias(tableIndex, oldAlias);
      super.queueNamedEvent(2, tableIndex, table, newAlias, oldAlias);
    }

    super.commit(2, tableIndex, table);
  }

  /**
   * Overloaded Prepare method for Fields.
   */
  void prepareDbFieldChange(ITable Table, int tableIndex,
                                IDBField dbField, int fieldIndex,
                                String oldAlias, String newAlias)
  {
    // The field variant records type 4 and the table variant type 2; this must agree with whether
    // dbField is null.
    status = 4;
    setParameters(Table, tableIndex, dbField, fieldIndex, oldAlias, newAlias);
  }

  /**
   * Overloaded Prepare method for Tables. Sets the DbField Object to null.
   */
  void prepareTableChange(ITable Table, int tableIndex,
                             String oldAlias, String newAlias)
  {
    status = 2;
    // Field index -1 and a null field make execute and redo rename the table.
    setParameters(Table, tableIndex, null, -1, oldAlias, newAlias);
  }

  /**
   * Setup the parameters we need.
   */
  void setParameters(ITable Table, int tableIndex,
                    IDBField dbField, int fieldIndex,
                    String oldAlias, String newAlias)
  {
    this.table = Table;
    this.dbField = dbField;
    this.tableIndex = tableIndex;
    this.fieldIndex = fieldIndex;
    this.oldAlias = oldAlias;
    this.newAlias = newAlias;
  }


  /**
   * Sets the alias to newAlias locally and notifies the change.
   * @throws ReportSDKException
   */
  @Override
  public void redo() throws ReportSDKException
  {
    super.prepare(2, tableIndex, table);

    // Redo sends the undo-side request, which renames to newAlias, and then applies newAlias
    // locally.
    super.executeWithRollback(true);

    // Setup Database Field
    if (dbField != null)
    {
        ((DatabaseController)controller).setFieldAlias(table, dbField, fieldIndex, newAlias);
        super.queueNamedEvent(4, fieldIndex, dbField, oldAlias, newAlias);
    }
    else
    {

        ((DatabaseController)controller).setTableAlias(tableIndex, newAlias);
        super.queueNamedEvent(2, tableIndex, table, oldAlias, newAlias);
    }

    super.commit(2, tableIndex, table);
  }
}
