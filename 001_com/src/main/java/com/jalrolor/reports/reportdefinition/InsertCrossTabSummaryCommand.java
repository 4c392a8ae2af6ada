/*
 * Changes a cross-tab grid by inserting a summary of a report field at a given index. create
 * rejects a null grid or summary definition and stores only the summary's field ID and the index.
 * When the change is applied, it resolves the summary by ID; if the summary is missing, it looks
 * up the summarised field and the condition field by their IDs and creates the summary. It then
 * removes a placeholder summary if the grid has one, inserts the summary and lays the grid out
 * again.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class InsertCrossTabSummaryCommand extends ChangeGridObjectCommand {
    private SummaryFieldID summaryFieldId;
    private int index;

    public static InsertCrossTabSummaryCommand create(final CrossTabObject grid, final SummaryFieldDefinitionBase summaryFieldDef, final boolean awaitSync) throws CrystalException {
        // Delegates with index -1.
        return create(grid, summaryFieldDef, -1, awaitSync);
    }

    public static InsertCrossTabSummaryCommand create(final CrossTabObject grid, final SummaryFieldDefinitionBase summaryFieldDef, final int index, final boolean awaitSync) throws CrystalException {
        // An explicit check that throws whether or not Java assertions are enabled.
        if (grid == null || summaryFieldDef == null) {
            throw new InvalidArgumentException();
        }
        return new InsertCrossTabSummaryCommand(grid, summaryFieldDef, index, awaitSync);
    }

    private InsertCrossTabSummaryCommand(final CrossTabObject grid, final SummaryFieldDefinitionBase summaryFieldDef, final int index, final boolean awaitNotifications) {
        super(grid.getDocument(), "InsertCrossTabSummaryCommand", grid, awaitNotifications);
        // Only the ID is kept, so applyChange re-resolves the summary against the current field
        // manager.
        this.summaryFieldId = (SummaryFieldID)summaryFieldDef.getFieldID();
        this.index = index;
    }

    @Override
    public void applyChange() {
        final CrossTabObject grid = (CrossTabObject)this.getReportObject();
        final FieldDefinitionArchiver fieldDefinitionLoader = (FieldDefinitionArchiver)this.getCurrentReportDefinition().getFieldManager();
        SummaryFieldDefinition summaryFieldDef = fieldDefinitionLoader.getSummaryField(this.summaryFieldId);
        if (summaryFieldDef == null) {
            // The summarised field and the group condition are both recovered from IDs carried
            // inside the summary ID.
            final FieldDefinition topLevelFieldDef = fieldDefinitionLoader.getFieldByID(this.summaryFieldId.getSummarizedFieldId());
            final FieldDefinition groupCondition = fieldDefinitionLoader.getFieldByID(this.summaryFieldId.getConditionFieldId());
            // The summary is rebuilt from those two fields plus the operation, secondary type,
            // summary type and alerts index stored in the ID.
            summaryFieldDef = fieldDefinitionLoader.getOrAddCrossTabSummaryField(grid, topLevelFieldDef, this.summaryFieldId.getSummaryOperation(), groupCondition, this.summaryFieldId.getSummarySecondaryType(), this.summaryFieldId.getSummaryType(), this.summaryFieldId.getSummaryAlertsIndex());
        }
        // A placeholder at position 0, such as the one a new cross-tab starts with, is removed so
        // the real summary replaces it.
        if (grid.hasPlaceholderSummary()) {
            grid.removeSummary(0);
        }
        grid.insertSummary(summaryFieldDef, this.index);
        // Lays the grid out after the summary list has changed.
        grid.layoutGrid();
    }
}
