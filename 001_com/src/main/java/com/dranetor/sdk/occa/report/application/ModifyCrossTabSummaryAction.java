package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;

/**
 * Applies a summary field on a cross-tab object
 */
class ModifyCrossTabSummaryAction extends ModifyCrossTabObject {
    /**
     * Creates a new instance of <code>ModifyCrossTabSummaryAction</code>.
     * 
     * @param crossTab the cross-tab object prior to the modification
     * @param newCrossTab a clone of <code>crossTab</code> that is then manipulated in
     *        terms of the new property settings.
     * @param summary summary field to add or modify
     * @param index index where <code>summary</code> is to be inserted or where the
     *        modification occurs
     */
    public ModifyCrossTabSummaryAction(ICrossTabObject crossTab,
        ICrossTabObject newCrossTab, ICrossTabSummary summary, int index) {
        // The base class takes the modified clone first, then the original cross-tab.
        super(newCrossTab, crossTab);
        this.requestId = RequestID.modifyCrossTabSummaryRequest;

        // The summary is stored as a clone, keyed by the new cross-tab's name and the index. The
        // empty bag is passed as the second bag.
        setBags(buildBag(newCrossTab.getName(), summary.clone(true), index), this.emptyBag);
    }

}
