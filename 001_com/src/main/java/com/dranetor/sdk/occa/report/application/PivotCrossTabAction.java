package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;

class PivotCrossTabAction extends ModifyCrossTabObject
{
   public PivotCrossTabAction(ICrossTabObject icrosstabobject, ICrossTabObject icrosstabobject1)
   {
      super(icrosstabobject1, icrosstabobject);
      requestId = RequestID.pivotRequest;
      // Stores a bag built from the second cross-tab's name, null and -1, paired with the shared
      // empty bag.
      setBags(buildBag(icrosstabobject1.getName(), null, -1), emptyBag);
   }
}
