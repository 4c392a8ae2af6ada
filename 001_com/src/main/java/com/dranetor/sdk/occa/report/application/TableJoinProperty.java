/*
 * Reads and replaces table joins by index through a DatabaseController. The constructor sets
 * status 3 and the modifyTableJoinRequest ID, and both accessors raise error -2147215357 when the
 * controller is missing or of another type.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.TableJoin;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class TableJoinProperty extends ParameterFieldRequestBase
{
    TableJoinProperty()
    {
        this.status = 3;
        this.requestId = RequestID.modifyTableJoinRequest;
    }

    @Override
    Object getObject(int joinIndex) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DatabaseController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DatabaseController)this.controller).getTableJoin(joinIndex);
    }

    @Override
    void setObject(int joinIndex, Object joinObj) throws ReportSDKException
    {
        // Only a TableJoin instance is accepted, and this is checked before the controller, so any
        // other object fails with IllegalArgumentException.
        if (!(joinObj instanceof TableJoin))
        {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DatabaseController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DatabaseController)this.controller).setTableJoin(joinIndex, (TableJoin)joinObj);
    }
}
