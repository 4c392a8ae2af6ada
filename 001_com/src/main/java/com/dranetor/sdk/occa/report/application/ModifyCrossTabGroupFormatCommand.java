/*
 * Builds a cross-tab group format change as an empty old bag and a new bag for CrossTabAction.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

class ModifyCrossTabGroupFormatCommand extends CrossTabAction
{
  public ModifyCrossTabGroupFormatCommand(ICrossTabObject ctObj, ICrossTabGroupFormat value, boolean bRow, int groupId)
  {
  	super(ctObj);
    requestId = RequestID.modifyCrossTabGroupFormatRequest;

    // Reads the name from newStateBag, which super(ctObj) must have filled before this line runs.
    String name = ((ICrossTabObject)newStateBag.get("ModifyGeneric_NewObject")).getName();
    PropertyBag pParms = CrossTabAction.buildBag(name, value.clone(true), groupId);
    // IsRow tells whether the group is a row group or a column group.
    pParms.putBooleanValue("IsRow", bRow);

    setBags(emptyBag, pParms);
  }
}
