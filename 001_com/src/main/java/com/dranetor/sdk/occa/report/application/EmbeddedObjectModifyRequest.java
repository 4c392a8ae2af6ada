package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Builds a modify request for an embedded object at index -1; the revert bag is the shared
 * empty bag.
 */
class EmbeddedObjectModifyRequest extends CrossTabAction {
    public EmbeddedObjectModifyRequest(ICrossTabObject ctObject, IReportObject reportObject) {
        super(ctObject);
        this.requestId = RequestID.modifyEmbeddedObjectRequest;
        PropertyBag newBag = buildBag(ctObject.getName(), reportObject, -1);
        setBags(emptyBag, newBag);
    }
}
