/*
 * Changes a table's connection info as a table-location action. changeConnectionInfo puts the new
 * connection info on a clone of the table and records the original and changed tables through
 * captureTables. The forward and undo requests both come from buildTableLocationRequest with true
 * as the second argument.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;

class TableConnectionRequest extends TableAliasAction {
  @Override
  public RequestBase createRequest() {
    return this.buildTableLocationRequest(false, true);
  }

  @Override
  public RequestBase createUndoRequest() {
    return this.buildTableLocationRequest(true, true);
  }

  public void changeConnectionInfo(ITable table, IConnectionInfo connectionInfo) {
    // The new connection info is set on the clone, not on the passed table, so the passed table is
    // recorded as the state before the change.
    ITable changedTable = (ITable)table.clone(true);
    changedTable.setConnectionInfo(connectionInfo);
    this.captureTables(table, changedTable);
  }
}
