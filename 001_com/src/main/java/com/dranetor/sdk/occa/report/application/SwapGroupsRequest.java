/*
 * Configures a property-bag action that identifies itself as a group-area-pair move, and when
 * validating a bag it requires a report definition controller and hands the bag to that
 * controller's undoGroupMove.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves a pair of group areas within the report definition.
 */
class SwapGroupsRequest extends PropertyBagAction {
    /**
     * Creates a new instance of <code>SwapGroupsRequest</code>.
     */
    SwapGroupsRequest() {
        this.status = 2;
        this.requestId = RequestID.moveGroupAreaPair;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    void validate(PropertyBag bag) throws ReportSDKException {
        if (this.controller == null
            || !(this.controller instanceof ReportDefController)) {
            // A missing controller, or one of another kind, raises an error here, before the cast
            // below could fail.
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }

        ReportDefController reportCntrl = (ReportDefController)this.controller;

        reportCntrl.undoGroupMove(bag);

    }
}
