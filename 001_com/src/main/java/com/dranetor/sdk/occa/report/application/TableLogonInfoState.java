/*
 * Undoable change of one table's logon connection info. setTable records the table, its current
 * info and the new info. execute installs the new info and cancel puts the previous one back, each
 * between queueTryEvent and queueIfEvent calls for the table. getRequest and getResponse build the
 * matching SQL logon request for the forward and reverse direction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableLogonInfoState extends ReportControllerEventQueue
{
    private ITable table = null;
    private IConnectionInfo connectionInfo = null;
    private IConnectionInfo tableConnectionInfo = null;

    @Override
    public RequestBase getRequest()
    {
        return buildLogonRequest(false);
    }

    TableLogonInfoState()
    {
        this.requestKind = 0;
    }

    public RequestBase buildLogonRequest(boolean mode)
    {
        SQLLogonInfoRequest rb = new SQLLogonInfoRequest();

        rb.setID(RequestID.setSQLLogonInfoRequest);
        // setTable must have been called first, since the table's alias is read here.
        rb.setTableAlias(table.getAlias());
        // true sends the table's previous connection info, false the new one
        IConnectionInfo request = mode ? tableConnectionInfo : connectionInfo;
        rb.setConnectionInfo(request == null ? null : (IConnectionInfo) request.clone(true));

        return rb;
    }

    @Override
    public RequestBase getResponse()
    {
        return buildLogonRequest(true);
    }

    @Override
    public void execute() throws ReportSDKException
    {
        // The try event is queued before the table changes and the if event after it, both with
        // arguments 1 and -1.
        queueTryEvent(1, -1, this.table);
        if (null == this.connectionInfo)
        {
            this.table.setConnectionInfo(null);
        }
        else
        {
            this.table.setConnectionInfo((IConnectionInfo)this.connectionInfo.clone(true));
        }
        queueIfEvent(1, -1, this.table);
    }

    public void setTable(ITable table, IConnectionInfo connectionInfo)
    {
        this.table = table;
        // A table without connection info leaves the previous value null, so cancel then clears
        // the table's info. The new info is cloned without a null check, so it must not be null
        // here.
        IConnectionInfo oldConnectionInfo = table.getConnectionInfo();
        if (oldConnectionInfo != null)
        {
            this.tableConnectionInfo = (IConnectionInfo)oldConnectionInfo.clone(true);
        }
        this.connectionInfo = (IConnectionInfo)connectionInfo.clone(true);
    }

    @Override
    public void cancel() throws ReportSDKException
    {
        queueTryEvent(1, -1, this.table);
        if (null == this.tableConnectionInfo)
        {
            this.table.setConnectionInfo(null);
        }
        else
        {
            this.table.setConnectionInfo((IConnectionInfo)this.tableConnectionInfo.clone(true));
        }
        queueIfEvent(1, -1, this.table);
    }
}
