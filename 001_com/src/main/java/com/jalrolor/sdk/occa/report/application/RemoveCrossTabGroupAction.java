/*
 * Builds the request that removes a group from a cross-tab. Its state bag holds the second
 * object's name, the int argument and an IsRow flag, and is paired with an empty state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

public class RemoveCrossTabGroupAction extends CrossTabAction
{
    public RemoveCrossTabGroupAction(ICrossTabObject icrosstabobject, ICrossTabObject icrosstabobject1, boolean flag, int i)
    {
        super(icrosstabobject, icrosstabobject1);
        requestId = RequestID.removeCrossTabGroupRequest;
        PropertyBag propertybag = CrossTabAction.createStateBag(icrosstabobject1.getName(), null, i);
        propertybag.putBooleanValue("IsRow", flag);
        setBags(propertybag, emptyState);
    }
}
