package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Adds or removes tables through the database controller. Type 2 and the two request IDs set here
 * tell the inherited add/remove logic what to record and send.
 */
class AddTableAction
    extends AddRemoveObjectAction
{
    AddTableAction()
    {
        super();
        this.type = 2;
        this.addRequestID = RequestID.addTableRequest;
        this.removeRequestID = RequestID.removeTableRequest;
    }

    /*override*/
    Object getItem(int index) throws ReportSDKException
    {
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        return ((DatabaseController)controller).getTableAt(index);
    }

    /*override*/
    int insertItem(int index, Object item) throws ReportSDKException
    {
        // The item type is checked before the controller. A wrong item therefore fails with
        // IllegalArgumentException even when no controller is set.
        if (! (item instanceof ITable))
            throw new IllegalArgumentException();
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        // addItem stores the returned index as the new position, so later records and requests use
        // the index the controller chose.
        return ((DatabaseController)this.controller).insertTableCopy(index, (ITable) item);
    }

    /*override*/
    void removeAt(int index) throws ReportSDKException
    {
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        ((DatabaseController)controller).removeTableAt(index);
    }

}
