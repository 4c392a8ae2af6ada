/*
 * Points a report table at a new location. The do and undo requests both send setTableLocation
 * with a bag holding the report name, the current table and the new table, with the two tables
 * swapped for undo. Undo and redo hand the local change to a subclass's applyTables with opposite
 * flags.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.Procedure;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

abstract class SetTableLocationAction extends FieldMappingCopier
{
  String reportName;
  ITable newTable;
  ITable currentTable;

  SetTableLocationAction()
  {
    this.reportName = "";
    this.newTable = null;
    this.currentTable = null;
  }

  void copyTableSettings(ITable oldTable, ITable newTable)
  {
    // This is only checked when assertions are enabled; the casts below then rely on both tables
    // being the same kind.
    assert oldTable.getClass() == newTable.getClass();
    oldTable.setName(newTable.getName());
    oldTable.setQualifiedName(newTable.getQualifiedName());
    oldTable.setConnectionInfo((IConnectionInfo)newTable.getConnectionInfo().clone(true));
    if (oldTable instanceof IProcedure)
    {
      Procedure oldSp = (Procedure)oldTable;
      Procedure newSp = (Procedure)newTable;
      // Parameter formulas are copied twice, first with true and then with false as the second
      // argument.
      newSp.getParameterFormulas().copyTo(oldSp.getParameterFormulas(), true);
      newSp.getParameterFormulas().copyTo(oldSp.getParameterFormulas(), false);
      if (oldTable instanceof ICommandTable)
      {
        ((ICommandTable)oldTable).setCommandText(((ICommandTable)newTable).getCommandText());
      }
    }
  }

  @Override
  public RequestBase getDoRequest()
  {
    return buildTableRequest(false, false);
  }

  RequestBase buildTableRequest(boolean undoFlag, boolean mergeConnInfo)
  {
    PropertyBag tableBag = null;
    ITable oldTable;
    ITable newTable;
    if (undoFlag)
    {
      // Data fields are cleared on the clones rather than on the stored tables, so the request
      // carries no field lists.
      oldTable = (ITable)this.newTable.clone(false);
      newTable = (ITable)this.currentTable.clone(false);
    }
    else
    {
      oldTable = (ITable)this.currentTable.clone(false);
      newTable = (ITable)this.newTable.clone(false);
    }
    oldTable.setDataFields(null);
    newTable.setDataFields(null);
    tableBag = new PropertyBag();
    tableBag.put("ReportName", this.reportName);
    tableBag.put("CurrentTable", oldTable);
    tableBag.put("NewTable", newTable);
    // Both callers here pass false for the merge flag.
    tableBag.putBooleanValue("MergeConnection", mergeConnInfo);
    GenericRequest req = new GenericRequest();
    req.setID(RequestID.setTableLocation);
    req.setObject(tableBag);
    return req;
  }

  @Override
  public RequestBase getUndoRequest()
  {
    return buildTableRequest(true, false);
  }

  /**
   * Undo passes false and redo passes true; what the flag selects is defined by the subclass.
   */
  @Override
  public void undo()
    throws ReportSDKException
  {
    applyTables(false);
  }

  abstract void applyTables(boolean flag)
    throws ReportSDKException;

  @Override
  public void redo()
    throws ReportSDKException
  {
    applyTables(true);
  }
}
