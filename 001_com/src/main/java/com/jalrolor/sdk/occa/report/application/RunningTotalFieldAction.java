/*
 * An add and remove action for running total fields, with type 10 and a request ID for each
 * direction. getItem, insertItem and removeAt reach the running total field controller of the data
 * definition controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RunningTotalFieldAction extends AddRemoveObjectAction
{
    RunningTotalFieldAction() {
        this.type = 10;
        this.addRequestID = RequestID.addRunningTotalFieldRequest;
        this.removeRequestID = RequestID.removeRunningTotalFieldRequest;
    }
    
    @Override
    Object getItem(final int index) throws ReportSDKException {
        // Each of the three methods requires a DataDefController and reports a missing or
        // different controller through throwReportSDKException.
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getRunningTotalFieldController().getAt(index);
    }
    
    @Override
    int insertItem(final int index, final Object o) throws ReportSDKException {
        // The value is checked before the controller, so a value that is not a running total field
        // fails with IllegalArgumentException first.
        if (!(o instanceof IRunningTotalField)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // Returns the index that insertAt reports for the inserted field, not necessarily the
        // index that was asked for.
        return ((DataDefController)this.controller).getRunningTotalFieldController().insertAt(index, (IRunningTotalField)o);
    }
    
    @Override
    void removeAt(final int index) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController)this.controller).getRunningTotalFieldController().removeFromFields(index);
    }
}
