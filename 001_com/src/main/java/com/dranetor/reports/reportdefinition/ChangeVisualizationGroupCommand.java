/*
 * Replaces the group options of one condition field in a visualization's detail grid. create
 * builds the command and requires a detail grid. perform checks the grid type again, finds the
 * index of the named condition field, copies the stored description into a new GroupOptions for
 * the report definition, and sets it at that index. Undo comes from the base class's grid
 * snapshot.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

public class ChangeVisualizationGroupCommand extends ChangeVisualizationObjectCommand {

    GroupOptionsDescription groupOptions = null;
    String groupField;
    int groupCondition;

    private ChangeVisualizationGroupCommand(VisualizationObject targetAnalysisObject,
            String commandName,
            GroupOptionsDescription groupOptionsDescription,
            String groupField,
            int groupCondition) {
        super(targetAnalysisObject.getReportDocument(), commandName, targetAnalysisObject);
        setTargetObject(targetAnalysisObject);
        this.groupField = groupField;
        this.groupCondition = groupCondition;
        // The command keeps its own GroupOptionsDescription built from the caller's, and perform
        // reads from that one.
        this.groupOptions = new GroupOptionsDescription(groupOptionsDescription);
    }

    public static Command create(VisualizationObject visualObject, GroupOptionsDescription groupOptionsDescription, String groupField, int groupCondition) {
        assert visualObject != null && groupOptionsDescription != null;
        ChangeVisualizationObjectCommand command = new ChangeVisualizationGroupCommand(
                visualObject,
                "ChangeVisualizationGroupCommand",
                groupOptionsDescription,
                groupField,
                groupCondition);

        command.validateTargetExists();

        return command;
    }

    @Override
    protected void validateTargetExists() {
        Validator.requireDetailGrid((VisualizationObject) getTargetObject());
    }

    @Override
    protected final void perform() {

        // Checking again at perform time turns a grid that is no longer a detail grid into a
        // GeneralException, instead of a ClassCastException from the cast below.
        validateTargetExists();

        // set grouping
        VisualizationObject targetObject = (VisualizationObject) getTargetObject();
        DetailValueGridDefinition detailValueGrid = (DetailValueGridDefinition) targetObject.getAnalysisDefinition().getValueGridDefinition();
        // The index comes from the grid's condition fields by name, and perform passes it on
        // unchecked.
        int conditionIndex = detailValueGrid.getConditionFieldIndex(groupField);

        GroupOptions changed_go = new GroupOptions(getReportDefinition());
        changed_go.copyFromOptions(groupOptions);

        detailValueGrid.setGroupOption(conditionIndex, changed_go);
    }
}
