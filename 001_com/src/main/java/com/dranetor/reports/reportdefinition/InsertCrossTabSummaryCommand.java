package com.dranetor.reports.reportdefinition;

/**
 *  Inserts a summary into a cross tab object.
 */
public class InsertCrossTabSummaryCommand extends ChangeGridObjectCommand {
    /**
     * Only the ID is kept. Each time the change is applied, the definition is looked up again or
     * rebuilt from the ID's parts.
     */
    private SummaryFieldID summaryFieldId;
    /**
     * Index the summary is inserted at; -1 appends it.
     */
    private int position;
    
    /**
     * @param object Should be a cross tab object
     * @param summaryField the summary to insert
     * @return the command, inserting at the automatic position
     */
    public static InsertCrossTabSummaryCommand createSummary(CrossTabObject object,
        SummaryFieldDefinitionBase summaryField,
        boolean isGrandTotal) {
        return createSummaryAt(object, summaryField, -1, isGrandTotal);
    }

    /**
     * @param object Should be a cross tab object
     * @param summaryField the summary to insert
     * @param indexPosition -1 for auto
     * @return the command
     */
    public static InsertCrossTabSummaryCommand createSummaryAt(CrossTabObject object,
        SummaryFieldDefinitionBase summaryField, int indexPosition, boolean isGrandTotal) {

        assert object != null && summaryField != null;
        return new InsertCrossTabSummaryCommand(object, summaryField, indexPosition, isGrandTotal);
    }

    private InsertCrossTabSummaryCommand(CrossTabObject object,
        SummaryFieldDefinitionBase summaryField,
        int indexPosition, boolean isGrandTotal) {
        super(object.getReportDocument(), "InsertCrossTabSummaryCommand", object, isGrandTotal);
        // The cast requires the summary's ID to be a SummaryFieldID; any other ID type throws
        // ClassCastException.
        summaryFieldId = (SummaryFieldID) summaryField.getFieldID();
        position = indexPosition;
    }

    @Override
    public void applyGridChange() {
        CrossTabObject crossTabObject = (CrossTabObject) getTargetObject();

        FieldManagerBase fm = (FieldManagerBase) getReportDefinition().getFieldManager();
        SummaryFieldDefinition summaryField = fm.getSummaryField(summaryFieldId);
        // A summary missing from the field manager is recreated for this crosstab from the ID's
        // source and second fields, operation, parameter and both conditions.
        if (summaryField == null) {
            // Get the subfields
            FieldDefinition field1 = fm.getField(summaryFieldId.getSummarizedFieldID());
            FieldDefinition field2 = fm.getField(summaryFieldId.getSecondSummarizedFieldID());
            summaryField =
                fm.createCrossTabSummaryField(
                    crossTabObject,
                    field1,
                    summaryFieldId.getSummaryOperation(),
                    field2,
                    summaryFieldId.getSummaryOperationParameter(),
                    summaryFieldId.getPercentageSummaryType(),
                    summaryFieldId.getSecondGroupLevelForPercentage());
        }

        // The placeholder summary is replaced; any other summary stays, the new one going in at the
        // position (as InsertCrossTabEmbeddedSummaryCommand inserts).
        if (crossTabObject.hasDefaultSummary()) {
            crossTabObject.removeSummaryAt(0);
        }
        crossTabObject.addField(summaryField, position);
        // Recomputed after the summary is set, so the layout includes it.
        crossTabObject.updateLayout();
    }
}
