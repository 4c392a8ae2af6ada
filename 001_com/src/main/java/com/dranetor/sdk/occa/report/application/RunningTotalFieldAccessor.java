/*
 * Supplies the running-total field operations of an ObjectUpdateRequest: reading, inserting and
 * removing a field at a position. Each goes through the RunningTotalFieldController of the
 * DataDefController in controller. The constructor sets status 10 and the add and remove request
 * IDs. Each method repeats the controller check itself instead of sharing a helper.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RunningTotalFieldAccessor extends ObjectUpdateRequest {
    RunningTotalFieldAccessor() {
        status = 10;
        addRequestId = RequestID.addRunningTotalFieldRequest;
        removeRequestId = RequestID.removeRunningTotalFieldRequest;
    }

    @Override
    Object loadObject(int pos) throws ReportSDKException {
        // A null controller, or one that is not a DataDefController, raises the SDK error before
        // the cast below.
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        return ((DataDefController) controller).getRunningTotalFieldController().getFieldAt(pos);
    }

    @Override
    int insertObject(int pos, Object elt) throws ReportSDKException {
        // The element type is checked before the controller, so a null element or one that is not
        // an IRunningTotalField throws IllegalArgumentException first.
        if (!(elt instanceof IRunningTotalField))
            throw new IllegalArgumentException();

        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        // Returns the value that insertRunningTotalField reports for the insertion at pos.
        return ((DataDefController) controller).getRunningTotalFieldController().insertRunningTotalField(pos, (IRunningTotalField) elt);
    }

    @Override
    void removeAt(int pos) throws ReportSDKException {
        if ((controller == null) || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }

        ((DataDefController) controller).getRunningTotalFieldController().removeFromFields(pos);
    }
}
