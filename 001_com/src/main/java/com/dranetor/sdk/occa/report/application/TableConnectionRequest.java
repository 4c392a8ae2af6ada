/*
 * Changes a table's connection. setConnection clones the table, gives the clone the new connection
 * info, and passes the original and the clone to setTables. The do and undo requests come from
 * buildTableRequest with false and with true.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;

class TableConnectionRequest extends TableLocationCommand {
    TableConnectionRequest() {
    }

    @Override
    public RequestBase getDoRequest() {
        return buildTableRequest(false, true);
    }

    @Override
    public RequestBase getUndoRequest() {
        return buildTableRequest(true, true);
    }

    public void setConnection(ITable initialTable, IConnectionInfo newConn) {
        ITable modTable = (ITable) initialTable.clone(true);
        modTable.setConnectionInfo(newConn);
        setTables(initialTable, modTable);
    }
}
