/*
 * Moves a cross-tab group: the original bag carries the group name plus the source and target
 * axis, the positions and the swap flag, and the changed bag is empty.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class MoveCrossTabGroupAction extends ModifyCrossTabObject
{
  MoveCrossTabGroupAction(ICrossTabObject ico, ICrossTabObject copy, boolean wasRow, int from, boolean isRow, int to, boolean swap)
  {
    // The copy goes first and the original second, the reverse of this constructor's parameter
    // order.
    super(copy, ico);

    this.requestId = RequestID.moveCrossTabGroupRequest;

    // build groupName property bags
    PropertyBag bag = buildBag(ico.getName(), null, -1);
    bag.putBooleanValue("WasRow", wasRow);
    bag.putBooleanValue("IsRow", isRow);
    bag.putBooleanValue("Swap", swap);
    bag.putIntValue("From", from);
    bag.putIntValue("To", to);

    setBags(bag, emptyBag);
  }
}
