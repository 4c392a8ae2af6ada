/*
 * Changes a cross-tab grid by inserting a group field, either as a row field or as a column field,
 * at a given index. create rejects a null grid and any index below 1, and runs validate before
 * returning the command. Only the field's ID is stored. getGroupDefinition re-resolves that ID
 * against the current report definition, both for validation and when the change is applied.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;

public class InsertCrossTabGroupCommand extends ChangeGridObjectCommand {
    private FieldID groupFieldId;
    private boolean insertBefore;
    private int groupIndex;

    public static AggregatableChangeObjectCommand create(CrossTabObject grid, FieldDefinition groupDef, int index, boolean insertBefore, boolean awaitSync) throws InvalidArgumentException {
        if (grid == null) {
            throw new InvalidArgumentException();
        }
        // For example, index 0 throws, while index 1 is accepted.
        if (index < 1) {
            throw new InvalidArgumentException();
        }
        // A null groupDef is allowed here and becomes a null ID; validate then judges the
        // resulting null definition.
        AggregatableChangeObjectCommand command = new InsertCrossTabGroupCommand(grid, groupDef == null ? null : groupDef.getFieldID(), index, insertBefore, awaitSync);
        command.validate();
        return command;
    }

    private InsertCrossTabGroupCommand(CrossTabObject grid, FieldID groupDefId, int index, boolean insertBefore, boolean awaitSync) {
        super(grid.getDocument(), "InsertCrossTabGroupCommand", grid, awaitSync);
        this.groupFieldId = groupDefId;
        this.insertBefore = insertBefore;
        this.groupIndex = index;
    }

    @Override
    public void validate() throws InvalidArgumentException {
        FieldDefinition groupDef = getGroupDefinition();
        if (!CrossTabGroupCondition.isSupportedGroupField(groupDef)) {
            Object[] extraArgs = {String.valueOf(groupDef)};
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidFieldDefinitionTypeForCrossTabGroup", extraArgs);
        }
    }

    /**
     * Returns null when no ID was stored; otherwise looks the ID up in the current field manager.
     */
    private FieldDefinition getGroupDefinition() {
        if (this.groupFieldId == null) {
            return null;
        }
        return getCurrentReportDefinition().getFieldManager().getFieldByID(this.groupFieldId);
    }

    @Override
    public void applyChange() {
        CrossTabObject grid = (CrossTabObject) getReportObject();
        FieldDefinition groupDef = getGroupDefinition();
        // true inserts a row field and false a column field, both at groupIndex.
        if (this.insertBefore) {
            grid.insertRowField(groupDef, this.groupIndex);
        } else {
            grid.insertColumnField(groupDef, this.groupIndex);
        }
    }
}
