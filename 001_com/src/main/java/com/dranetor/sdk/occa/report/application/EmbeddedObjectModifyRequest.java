package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Builds a modify request for an embedded object at index -1; the controller then sets the bags
 * of the old and the new object.
 */
class EmbeddedObjectModifyRequest extends CrossTabAction {
    public EmbeddedObjectModifyRequest(ICrossTabObject ctObject, IReportObject reportObject) {
        super(ctObject);
        this.requestId = RequestID.modifyEmbeddedObjectRequest;
        PropertyBag newBag = buildBag(ctObject.getName(), reportObject, -1);
        setBags(emptyBag, newBag);
    }

    /** Undo sends the old embedded object (the bag the controller sets), not the cross-tab as a whole. */
    @Override
    public RequestBase getUndoRequest() {
        return createModifyRequest(true);
    }
}
