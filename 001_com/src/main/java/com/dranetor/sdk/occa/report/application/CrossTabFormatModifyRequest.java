package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Applies a new style to a crosstab; undo sets the crosstab back as a whole (CrossTabAction).
 */
class CrossTabFormatModifyRequest extends CrossTabAction {
    public CrossTabFormatModifyRequest(ICrossTabObject ctObject, ICrossTabStyle ctStyle) {
        super(ctObject);
        this.requestId = RequestID.modifyCrossTabFormatRequest;
        PropertyBag newBag = buildBag(ctObject.getName(), ctStyle, -1);
        setBags(emptyBag, newBag);
    }
}
