/*
 * Records a cross-tab pivot. It switches the request ID to the pivot request, and its state bags
 * name only the new cross tab, with emptyState as the old state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;

public class PivotCrossTabAction extends CrossTabAction
{
   public PivotCrossTabAction(ICrossTabObject oldCrossTab, ICrossTabObject newCrossTab)
   {
      super(oldCrossTab, newCrossTab);
      this.requestId = RequestID.pivotRequest;
      this.setBags(createStateBag(newCrossTab.getName(), null, -1), emptyState);
   }
}
