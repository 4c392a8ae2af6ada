/*
 * Removes one cross-tab group: the original bag holds the group name taken from the copy, the
 * group index and the row flag, and the changed bag is empty.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class RemoveCrossTabGroupAction extends ModifyCrossTabObject
{
  public RemoveCrossTabGroupAction(ICrossTabObject ico, ICrossTabObject copy, boolean row, int group)
  {
    super(copy, ico);

    this.requestId = RequestID.removeCrossTabGroupRequest;

    // build groupName property bags
    PropertyBag bag = buildBag(copy.getName(), null, group);
    bag.putBooleanValue("IsRow", row);

    setBags(bag, emptyBag);
  }
}
