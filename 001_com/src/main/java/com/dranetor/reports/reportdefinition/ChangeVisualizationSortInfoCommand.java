/*
 * Sets or clears the top sort field of one of the two group levels in a visualization's detail
 * grid. The constructor reduces the given SortField to a summary field ID and a direction, and
 * checks for a detail grid right away, so create fails before any command is returned. perform
 * rebuilds the SortField from the ID against the current report definition. It then chooses the
 * primary sort list when the named field is condition index 0, or the secondary list when it is
 * index 1. Field usage is refreshed afterwards, and undo comes from the base class's grid
 * snapshot.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.SortDirection;

public class ChangeVisualizationSortInfoCommand extends
        ChangeVisualizationObjectCommand {

    /**
     * A null summary field stands for "no sort", which makes perform clear the chosen sort list.
     */
    SummaryFieldID summaryField = null;
    SortDirection sortDirection = null;
    String fieldName = null;
    int index = -1;

    private ChangeVisualizationSortInfoCommand(VisualizationObject targetAnalysisObject, String commandName,
            SortField sortField, String fieldName, int conditionValue) {
        super(targetAnalysisObject.getReportDocument(), commandName,
                targetAnalysisObject);

        if (sortField != null) {
            this.sortDirection = sortField.getSortDirection();
            FieldDefinition fieldDef = sortField.getField();

            // fieldDef NULL means None
            if (fieldDef == null) {
                this.summaryField = null;
            } else {
                // The sort's field must carry a SummaryFieldID, or this cast throws while the
                // command is being constructed.
                this.summaryField = (SummaryFieldID) fieldDef
                        .getFieldID();
            }
        } else {
            this.summaryField = null;
        }

        this.fieldName = fieldName;
        this.index = conditionValue;

        // Validating in the constructor means create never returns a command for a non-detail
        // grid.
        validateTargetExists();
    }

    @Override
    protected void validateTargetExists() {
        Validator.requireDetailGrid((VisualizationObject) this.getTargetObject());
    }

    public static Command create(VisualizationObject targetAnalysisObject, SortField sortObj, String fieldName, int conditionValue) {
        assert targetAnalysisObject != null;

        // The command is registered under the name ChangeChartSortInfoCommand.
        return new ChangeVisualizationSortInfoCommand(targetAnalysisObject,
                "ChangeChartSortInfoCommand", sortObj, fieldName, conditionValue);
    }

    @Override
    protected final void perform() {

        VisualizationObject visuObj = (VisualizationObject) getTargetObject();
        VisualizationDefinition visuObjDef = visuObj.getAnalysisDefinition();
        ValueGridDefinition vgDef = visuObjDef.getValueGridDefinition();

        if(vgDef instanceof DetailValueGridDefinition) {
            final DetailValueGridDefinition detailVgDef = (DetailValueGridDefinition) vgDef;

            // The field's position among the grid's condition fields picks the level: 0 for the
            // outer group, 1 for the inner group.
            int fk = vgDef.getConditionFieldIndex(fieldName);

            // Stays null when no summary field was given, which routes each branch below to
            // clearing the list.
            SortField sortField = null;
            if (summaryField != null) {
                SummaryFieldDefinition summaryFieldDef = this.summaryField
                        .toSummaryFieldDefinition(getReportDefinition());
                sortField = new SortField(summaryFieldDef,
                        sortDirection);
            }

            // Example: with fieldName at index 0 and a summary sort given, an empty primary list
            // gets the field added, and a list holding two sorts has only entry 0 replaced, while
            // entry 1 is kept.
            if (fk == 0) {
                // this group sort belongs to the graph
                if (sortField == null) {
                    // null, for a none SortField remove the SortField
                    detailVgDef.clearPrimarySortFields();
                } else {
                    if (detailVgDef.getPrimarySortFieldCount() == 0) {
                        // no sort yet
                        detailVgDef.addPrimarySortField(sortField);
                    } else {
                        // replace top sort
                        detailVgDef.setPrimarySortField(0, sortField);
                    }
                }
            } else if (fk == 1) {
                // this group sort belongs to the subgraph
                if (sortField == null) {
                    // For a none SortField remove the SortField
                    detailVgDef.clearSecondarySortFields();
                } else {
                    // Same add-or-replace rule as the primary list, applied to the secondary sort
                    // list.
                    if (detailVgDef.getSecondarySortFieldCount() == 0) {
                        // no sort yet
                        detailVgDef.addSecondarySortField(sortField);
                    } else {
                        // replace top sort
                        detailVgDef.setSecondarySortField(0, sortField);
                    }
                }
            } else if (sortField != null) {
                // For an index other than 0 or 1, a requested sort only triggers the assertion and
                // the grid is left unchanged; a "none" request for such an index is ignored
                // silently.
                CrystalAssert.ASSERT(false);
            }

            // Runs after every branch, including the ones that changed nothing, as long as the
            // grid is a detail grid.
            getReportDefinition().refreshFields();
        }
    }
}
