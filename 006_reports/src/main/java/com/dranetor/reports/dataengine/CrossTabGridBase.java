/*
 * Shared base for cross-tab grid processors. The constructor builds the subclass's groups from the
 * supplied list once the superclass is set up, and restoreSummary is invoked after each
 * processGrid and each resetParentPosition. flattenUnique lets subclasses merge nested field
 * lists.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.LayoutElement;

import java.util.ArrayList;
import java.util.List;

abstract class CrossTabGridBase
extends GridDataProcessor {
    /**
     * buildGroups runs here, before subclass field initializers run. A subclass field that
     * buildGroups assigns must have no initializer, or the initializer would overwrite the value
     * afterwards.
     */
    CrossTabGridBase(ViewState viewState, GlobalFormulaState.Snapshot snapshot, boolean bl, LayoutElement layoutElement, List list, DataProcessor.PageBreakSnapshot pageBreakSnapshot, DataProcessor.ProcessorState processorState, DataProcessor dataProcessor) throws DataEngineException {
        super(viewState, snapshot, bl, layoutElement, pageBreakSnapshot, processorState, dataProcessor);
        this.buildGroups(list);
    }

    protected abstract void buildGroups(List list) throws DataEngineException;

    @Override
    void processGrid(ReportDataState reportDataState, DataContext dataContext, int n, int n2) throws DataEngineException {
        super.processGrid(reportDataState, dataContext, n, n2);
        this.restoreSummary();
    }

    @Override
    protected void resetParentPosition() throws DataEngineException {
        super.resetParentPosition();
        this.restoreSummary();
    }

    protected abstract void restoreSummary();

    /**
     * Merges a list of lists into one list without duplicates, keeping first-seen order by equals.
     * For example, [[a, b], [b, c]] gives [a, b, c].
     */
    protected List flattenUnique(List list) {
        ArrayList<FieldDefinition2> arrayList = new ArrayList<FieldDefinition2>();
        for (List group : (List<List>) list) {
            for (FieldDefinition2 fieldDefinition2 : (List<FieldDefinition2>) group) {
                if (arrayList.contains(fieldDefinition2)) continue;
                arrayList.add(fieldDefinition2);
            }
        }
        return arrayList;
    }
}
