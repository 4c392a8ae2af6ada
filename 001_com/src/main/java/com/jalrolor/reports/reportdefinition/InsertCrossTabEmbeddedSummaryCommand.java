/*
 * Changes a cross-tab grid by inserting a summary computed over a grid formula field. The command
 * stores the summary's field ID, the formula field and the target index. When the change is
 * applied, it looks the summary definition up by that ID and creates it if it is missing. It then
 * removes a placeholder summary if the grid has one, inserts the summary and lays the grid out
 * again.
 */
package com.jalrolor.reports.reportdefinition;

public class InsertCrossTabEmbeddedSummaryCommand extends ChangeGridObjectCommand {
    private SummaryFieldID summaryFieldId;
    private FormulaFieldDefinition formulaField;
    private int index;

    public static InsertCrossTabEmbeddedSummaryCommand create(CrossTabObject grid, SummaryFieldDefinitionBase summaryFieldDef, FormulaFieldDefinition formulaField, boolean awaitSync) {
        // Delegates with index -1.
        return create(grid, summaryFieldDef, formulaField, -1, awaitSync);
    }

    public static InsertCrossTabEmbeddedSummaryCommand create(CrossTabObject grid, SummaryFieldDefinitionBase summaryFieldDef, FormulaFieldDefinition formulaField, int index, boolean awaitSync) {
        // These are Java assertions, checked only when assertions are enabled; with them off, a
        // null grid fails at grid.getDocument() in the constructor.
        assert grid != null && summaryFieldDef != null;
        assert formulaField != null && formulaField instanceof GridFormulaFieldDefinition;
        return new InsertCrossTabEmbeddedSummaryCommand(grid, summaryFieldDef, formulaField, index, awaitSync);
    }

    private InsertCrossTabEmbeddedSummaryCommand(CrossTabObject grid, SummaryFieldDefinitionBase summaryFieldDef, FormulaFieldDefinition fd, int index, boolean awaitNotifications) {
        super(grid.getDocument(), "InsertCrossTabSummaryCommand", grid, awaitNotifications);
        // Only the ID is kept, so applyChange re-resolves the definition against the current field
        // manager.
        this.summaryFieldId = (SummaryFieldID) summaryFieldDef.getFieldID();
        this.formulaField = fd;
        this.index = index;
    }

    @Override
    public void applyChange() {
        CrossTabObject grid = (CrossTabObject) getReportObject();
        FieldDefinitionArchiver fieldDefinitionLoader = (FieldDefinitionArchiver) getCurrentReportDefinition().getFieldManager();
        SummaryFieldDefinition summaryFieldDef = fieldDefinitionLoader.getSummaryField(this.summaryFieldId);
        if (summaryFieldDef == null) {
            // Created from the stored formula field plus the operation, secondary type, summary
            // type and alerts index carried by the ID, with a null condition.
            summaryFieldDef = fieldDefinitionLoader.getOrAddCrossTabSummaryField(grid, this.formulaField, this.summaryFieldId.getSummaryOperation(), null, this.summaryFieldId.getSummarySecondaryType(), this.summaryFieldId.getSummaryType(), this.summaryFieldId.getSummaryAlertsIndex());
        }
        // A placeholder sitting at position 0 is removed before the real summary is inserted.
        if (grid.hasPlaceholderSummary()) {
            grid.removeSummary(0);
        }
        grid.insertSummary(summaryFieldDef, this.index);
        grid.layoutGrid();
    }
}
