package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabSummary;

/**
 * The Modify Cross-Tab Summary commands are entered through this class.
 * <p/>
 * The new summary is cloned and embedded into the command.
 */
class ModifyCrossTabSummaryCommand extends CrossTabAction
{
    /**
     * @param crossTabDef The cross-tab object
     * @param gridObject The cross-tab object whose name identifies the summary owner
     * @param toAdd The new summary
     * @param index The index of the summary
     */
    public ModifyCrossTabSummaryCommand(ICrossTabObject crossTabDef, ICrossTabObject gridObject,
                                        ICrossTabSummary toAdd, int index)
    {
        super(crossTabDef, gridObject);
        this.requestId = RequestID.modifyCrossTabSummaryRequest;
        // The summary is deep-cloned, so later changes the caller makes to it do not alter the
        // recorded state. emptyState is passed as the second state. The grid object and the
        // summary must both be non-null.
        setBags(createStateBag(gridObject.getName(), toAdd.clone(true), index), emptyState);
    }
}
