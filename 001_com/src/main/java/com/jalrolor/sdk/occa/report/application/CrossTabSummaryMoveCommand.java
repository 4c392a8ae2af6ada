/*
 * Records a move of one crosstab summary field. The constructor reorders the summary list of the
 * crosstab held under the new-object key of the inherited state. It then pairs a state bag holding
 * the crosstab name and both positions with the inherited empty state.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabSummary;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

class CrossTabSummaryMoveCommand extends CrossTabAction
{
   CrossTabSummaryMoveCommand(ICrossTabObject crosstabSummaries,
                              int crosstabIndex, int crosstabNewIndex)
   {
      super(crosstabSummaries);
      this.requestId = RequestID.moveCrossTabSummaryRequest;
      ICrossTabObject crossTabObject = (ICrossTabObject) oldState
         .get("ModifyGeneric_NewObject");
      // The removal runs before the insertion, so the new index counts slots in the shortened
      // list: with summaries A, B, C, moving 0 to 2 gives B, C, A.
      ICrossTabSummary summary = (ICrossTabSummary) crossTabObject
         .getCrossTabDefinition().getSummaryFields().remove(crosstabIndex);
      crossTabObject.getCrossTabDefinition().getSummaryFields().insertElementAt(
         summary, crosstabNewIndex);
      PropertyBag state = CrossTabAction.createStateBag(crosstabSummaries.getName(), null,
         -1);
      state.putIntValue("ModifyGeneric_OldIndex", crosstabIndex);
      state.putIntValue("InsDelGeneric_Index", crosstabNewIndex);
      setBags(state, emptyState);
   }
}
