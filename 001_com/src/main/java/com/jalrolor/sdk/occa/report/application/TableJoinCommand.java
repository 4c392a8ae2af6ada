package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ITableJoin;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Table Join Command. The command modifies a table join.
 */
class TableJoinCommand extends AbstractModifyCommand
{

    /**
     * Creates a new table join command.
     */
    TableJoinCommand()
    {
        this.type = 3;
        this.requestId = RequestID.modifyTableJoinRequest;
    }


    /**
     * Returns item at index
     *
     * @param index index to get object at
     * @return item at index
     * @throws ReportSDKException if the action cannot be performed.
     */
    @Override
    Object getObject(int index) throws ReportSDKException
    {
        // Only a DatabaseController holds table joins. Any other controller, or none, gets this
        // error code.
        if(this.controller == null || !(this.controller instanceof DatabaseController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DatabaseController controller = (DatabaseController)this.controller;
        return controller.getTableJoinAt(index);
    }


    /**
     * Sets item at index
     *
     * @param index index to set the object at.
     * @throws ReportSDKException if the action cannot be performed.
     */
    @Override
    void setObject(int index, Object object) throws ReportSDKException
    {
        // The object type is checked before the controller, so a wrong object throws
        // IllegalArgumentException even when no controller is set.
        if(!(object instanceof ITableJoin))
        {
            throw new IllegalArgumentException();
        }
        if(this.controller == null || !(this.controller instanceof DatabaseController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DatabaseController controller = (DatabaseController)this.controller;
        // The join is passed on as given, not cloned.
        controller.setTableJoin(index, (ITableJoin)object);
    }

}
