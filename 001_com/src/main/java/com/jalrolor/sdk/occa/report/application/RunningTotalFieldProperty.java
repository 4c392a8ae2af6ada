/*
 * Tracks a modify request for a running total field, fetching and updating it by index through the
 * DataDefController's running total field controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * This action keeps track of Modify RunningTotalField request.
 *  
 */
class RunningTotalFieldProperty extends AbstractModifyCommand {
    
    RunningTotalFieldProperty() {
        super();
        type = 10;
        requestId = RequestID.modifyRunningTotalFieldRequest;
    }
    @Override
    Object getObject(int index) throws ReportSDKException {
        // A null controller, or one that is not a DataDefController, raises the SDK exception
        // instead of reaching the cast below.
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        return((DataDefController)controller).getRunningTotalFieldController().getAt(index);
    }

    @Override
    void setObject(int index, Object obj) throws ReportSDKException {
        // The argument type is checked first, so a wrong object type yields
        // IllegalArgumentException even with no controller attached.
        if (!(obj instanceof IRunningTotalField)) {
            throw new IllegalArgumentException();
        }
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357,"");
        }
        ((DataDefController)controller).getRunningTotalFieldController().updateAt(index,(IRunningTotalField)obj);
    }
}
