/*
 * Runs a section change in either direction: forward adds newProperties and removes oldProperties,
 * and backward swaps the two bags. After preparing with the removed bag and sending the request,
 * it applies and commits the bag the request returned. When no result comes back, it falls back to
 * the local bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReportBagApplier
extends ModifySectionCommand {
    @Override
    void executeAction(boolean forward) throws ReportSDKException {
        PropertyBag addedBag = forward ? this.newProperties : this.oldProperties;
        PropertyBag removedBag = forward ? this.oldProperties : this.newProperties;
        this.prepare(this.status, -1, removedBag);
        PropertyBag resultBag = null;
        ResultInfo resultInfo = this.executeRequest(forward);
        if (resultInfo != null) {
            resultBag = (PropertyBag) resultInfo.getResultObj();
        }
        // prefer the bag returned by the server over the local one
        if (resultBag != null) {
            this.applyProperties(resultBag);
            this.commit(this.status, -1, resultBag);
        } else {
            this.applyProperties(addedBag);
            this.commit(this.status, -1, addedBag);
        }
    }
}
