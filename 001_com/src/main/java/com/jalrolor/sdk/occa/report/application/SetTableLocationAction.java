package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Base for set-table-location actions. perform and undo both delegate to applyTableLocation, and
 * only the boolean tells them apart.
 */
abstract class SetTableLocationAction extends UndoableAction {

    String reportName = "";
    ITable newTable = null;
    ITable currentTable = null;

    SetTableLocationAction() {
        super();
        // Uses type code 0.
        type = 0;
    }

    void copyTableInfo(ITable tableToCopyTo, ITable tableToCopyFrom)
    {
        // Copies the name, the qualified name and a clone of the connection information. The
        // source must have connection information, or the clone call throws NullPointerException.
        tableToCopyTo.setName(tableToCopyFrom.getName());
        tableToCopyTo.setQualifiedName(tableToCopyFrom.getQualifiedName());
        IConnectionInfo connInfoFrom = tableToCopyFrom.getConnectionInfo();
        tableToCopyTo.setConnectionInfo((IConnectionInfo)connInfoFrom.clone(true));
    }

    /**
     * Factory method to create set table location request object. 
     * @return the created set table location request.
     */
    @Override
    public RequestBase createRequest()
    {
        return buildTableLocationRequest(false, false);
    }

    RequestBase buildTableLocationRequest(boolean isUndo, boolean mergeConnInfo)
    {
        ITable oldTable = null;
        ITable tblNew = null;
        // For undo, the roles swap: the new table is sent as the current table, and the current
        // table as the new one.
        if(isUndo)
        {
            oldTable = (ITable)newTable.clone(false);
            tblNew = (ITable)currentTable.clone(false);
        }
        else
        {
            oldTable = (ITable)currentTable.clone(false);
            tblNew = (ITable)newTable.clone(false);
        }

        // The data fields are cleared on the clones, not on newTable or currentTable, so the
        // request carries only the table location.
        oldTable.setDataFields(null);
        tblNew.setDataFields(null);

        PropertyBag bag = new PropertyBag();
        bag.put("ReportName", reportName);
        bag.put("CurrentTable", oldTable);
        bag.put("NewTable", tblNew);
        // Both shown callers pass false, so MergeConnection is always false in requests built
        // here.
        bag.putBooleanValue("MergeConnection", mergeConnInfo);

        GenericRequest req = new GenericRequest();
        req.setID(RequestID.setTableLocation);
        req.setObject(bag);
        return req;
    }

    /**
     * Factory method to create undo set table location request object. 
     * @return undo request.
     */
    @Override
    public RequestBase createUndoRequest()
    {
        return buildTableLocationRequest(true, false);
    }

    /**
     * Does the actual work of set table location.
     */
    @Override
    public void perform() throws ReportSDKException
    {
        applyTableLocation(false);
    }

    /**
     * Parameter b specifies if it is undo operation or not.
     */
    abstract void applyTableLocation(boolean b) throws ReportSDKException;

    /**
     * Does the actual work of undo set table location.
     */
    @Override
    public void undo() throws ReportSDKException
    {
        applyTableLocation(true);
    }
}
