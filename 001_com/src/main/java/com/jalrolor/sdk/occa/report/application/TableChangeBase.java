/*
 * Base for actions that change where a table points. It holds the original and modified tables and
 * builds setTableLocation requests whose property bag carries the report name, both tables without
 * data fields, and a MergeConnection flag. getRequest and getUndoRequest differ only in which
 * table is sent as current and which as new. Subclasses supply updateTables, which prepare calls
 * with false and execute calls with true.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

abstract class TableChangeBase extends Action {
  /**
   * Sent as "ReportName" in every request, and stays an empty string unless it is assigned.
   */
  String reportName = "";
  ITable originalTable = null;
  ITable modifiedTable = null;

  TableChangeBase() {
    this.actionKind = 0;
  }

  void copyTableInfo(ITable target, ITable source) {
    // The source must have connection info, because calling clone on a null getConnectionInfo()
    // result throws NullPointerException. The target receives a clone rather than the source's own
    // object.
    target.setName(source.getName());
    target.setQualifiedName(source.getQualifiedName());
    target.setConnectionInfo((IConnectionInfo)source.getConnectionInfo().clone(true));
  }

  @Override
  public RequestBase getRequest() {
    return this.createTableRequest(false, false);
  }

  RequestBase createTableRequest(boolean undo, boolean mergeConnection) {
    ITable currentTable = null;
    ITable newTable = null;
    // Forward sends original as current and modified as new; undo swaps them so the server moves
    // the table back.
    if (!undo) {
      currentTable = (ITable)this.originalTable.clone(false);
      newTable = (ITable)this.modifiedTable.clone(false);
    } else {
      currentTable = (ITable)this.modifiedTable.clone(false);
      newTable = (ITable)this.originalTable.clone(false);
    }

    // Data fields are set to null on the cloned tables before they go into the bag, so the request
    // carries tables without field lists.
    currentTable.setDataFields(null);
    newTable.setDataFields(null);
    PropertyBag bag = new PropertyBag();
    bag.put("ReportName", this.reportName);
    bag.put("CurrentTable", currentTable);
    bag.put("NewTable", newTable);
    // Both requests built by this class send MergeConnection as false; the getRequest and
    // getUndoRequest here never pass true.
    bag.putBooleanValue("MergeConnection", mergeConnection);
    GenericRequest request = new GenericRequest();
    request.setID(RequestID.setTableLocation);
    request.setObject(bag);
    return request;
  }

  @Override
  public RequestBase getUndoRequest() {
    return this.createTableRequest(true, false);
  }

  @Override
  public void prepare() throws ReportSDKException {
    // prepare passes false and execute passes true, and each subclass's updateTables decides what
    // those mean.
    this.updateTables(false);
  }

  abstract void updateTables(boolean undo) throws ReportSDKException;

  @Override
  public void execute() throws ReportSDKException {
    this.updateTables(true);
  }
}
