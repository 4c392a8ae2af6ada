/*
 * Records a change to a connection's logon info so it can be sent to the server and replayed
 * locally. setInfos must run first: it keeps the live target, a clone of the target's state before
 * the change, and a clone of the new state. The do and undo requests each carry a fresh clone of
 * the new or previous snapshot. Redo and undo copy that snapshot into the target between prepare
 * and commit notifications with code 1.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.proxy.remoteagent.SQLLogonInfoRequest;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ConnectionInfoRequest extends RequestAction {
    private IConnectionInfo target = null;
    private IConnectionInfo nextInfo = null;
    private IConnectionInfo previousInfo = null;

    ConnectionInfoRequest() {
        this.status = 0;
    }

    @Override
    public RequestBase getDoRequest() {
        return buildRequest(false);
    }

    RequestBase buildRequest(boolean revert) {
        SQLLogonInfoRequest request = new SQLLogonInfoRequest();
        request.setID(RequestID.setSQLLogonInfoRequest);
        IClone source = revert ? this.previousInfo : this.nextInfo;
        // A null snapshot gives a request with null connection info; otherwise each request gets
        // its own clone.
        request.setConnectionInfo(source == null ? null : (IConnectionInfo) source.clone(true));
        return request;
    }

    @Override
    public RequestBase getUndoRequest() {
        return buildRequest(true);
    }

    @Override
    public void redo() throws ReportSDKException {
        prepare(1, -1, this.target);
        if (this.nextInfo != null && this.target != null) {
            this.nextInfo.copyTo(this.target, true);
        }
        commit(1, -1, this.target);
    }

    void setInfos(IConnectionInfo target, IConnectionInfo next) {
        this.target = target;
        if (this.target != null) {
            // With a null target, previousInfo stays null and undo copies nothing; next must be
            // non-null, since it is cloned without a check.
            this.previousInfo = (IConnectionInfo) target.clone(true);
        }
        this.nextInfo = (IConnectionInfo) next.clone(true);
    }

    @Override
    public void undo() throws ReportSDKException {
        prepare(1, -1, this.target);
        if (this.previousInfo != null && this.target != null) {
            this.previousInfo.copyTo(this.target, true);
        }
        commit(1, -1, this.target);
    }
}
