/*
 * Changes a table's connection info with undo: changeConnectionInfo sets the new info on a deep
 * clone, leaving the given table as it is, and hands both to captureTables; the do and undo
 * requests differ only in the first flag passed to buildTableLocationRequest.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;

class TableConnectionCommand extends TableAliasAction
{
    @Override
    public RequestBase createRequest() {
        return buildTableLocationRequest(false, true);
    }

    @Override
    public RequestBase createUndoRequest() {
        return buildTableLocationRequest(true, true);
    }

    public void changeConnectionInfo(ITable oldTable,
            IConnectionInfo connectionInfo) {
        ITable newTable = (ITable) oldTable.clone(true);
        newTable.setConnectionInfo(connectionInfo);
        captureTables(oldTable, newTable);
    }
}
