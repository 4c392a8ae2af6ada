package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/** adds or removes table joins
 *
 * This class is a specific case of AddRemoveObjectAction.  The type of
 *  object for this class is a table join.
 **/

class AddTableJoinAction
    extends AddRemoveObjectAction
{
    /**
     * Type 3 and the table join request IDs tell the inherited add/remove logic what to record and
     * send.
     */
    AddTableJoinAction()
    {
        super();
        this.type = 3;
        this.addRequestID = RequestID.addTableJoinRequest;
        this.removeRequestID = RequestID.removeTableJoinRequest;
    }

    /*override*/
    Object getItem(int index)
            throws ReportSDKException
    {
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        // The index is passed to the controller unchanged.
        return ((DatabaseController)controller).getTableJoinAt(index);
    }

    /*override*/
    int insertItem(int index, Object item)
            throws ReportSDKException
    {
        // The item type is checked before the controller, so a wrong item fails with
        // IllegalArgumentException even without a controller.
        if (! (item instanceof ITableJoin))
            throw new IllegalArgumentException();
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        // addItem stores the returned index as the position, and later requests use it.
        return ((DatabaseController)this.controller).insertTableJoinCopy(index, (ITableJoin) item);
    }

    /*override*/
    void removeAt(int index)
            throws ReportSDKException
    {
        // if the controller is null, or if the controller is not a database
        // controller, throw an exception.
        if (this.controller == null || !(this.controller instanceof DatabaseController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        ((DatabaseController)controller).removeTableJoinAt(index);
    }

}
