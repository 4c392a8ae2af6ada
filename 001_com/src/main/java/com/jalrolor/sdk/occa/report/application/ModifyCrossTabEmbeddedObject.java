/*
 * Cross-tab action that replaces an object embedded in a cross-tab area. Its state bag carries the
 * existing cross-tab's name, the new area object (not cloned) and index -1, and is paired with the
 * empty state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public class ModifyCrossTabEmbeddedObject extends CrossTabAction
{

    public ModifyCrossTabEmbeddedObject(ICrossTabObject oldCrossTabObj, IReportObject newAreaObject)
    {
        super(oldCrossTabObj);
        requestId = RequestID.modifyEmbeddedObjectRequest;
        PropertyBag bag = CrossTabAction.createStateBag(oldCrossTabObj.getName(), newAreaObject, -1);
        setBags(bag, emptyState);
    }

}
