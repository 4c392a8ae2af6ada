/*
 * Replaces the options of one cross-tab group as a grid-object change command. create turns a
 * 1-based group number into a 0-based index, and the constructor keeps its own copy of the
 * options. validate checks the index and the condition field. applyGridChange builds report-bound
 * GroupOptions from the copy and installs them on the row or column side.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

public class ChangeCrossTabGroupCommand extends ChangeGridObjectCommand
{
    public static Command create(final CrossTabObject crossTabObject, final IGroupOptions groupOptions, final int groupNumber, final boolean isInsert, final boolean aggregate) {
        assert crossTabObject != null && groupOptions != null;
        // Group number 0 has no 0-based index and is refused; group number 2 becomes index 1, and
        // negative numbers are left to validateGroupIndex.
        if (groupNumber == 0) {
            throw new GeneralException("JRC00000926", "", ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(groupNumber));
        }
        // On the column side, options carrying both Top N information and a non-empty list of
        // group index pairs are refused.
        if (!isInsert && groupOptions.getTopNInfo() != null && groupOptions.getGroupIndexPairs() != null && groupOptions.getGroupIndexPairs().size() > 0) {
            throw new IllegalArgumentException();
        }
        final ChangeGridObjectCommand changeGridObjectCommand = new ChangeCrossTabGroupCommand(crossTabObject, groupOptions, groupNumber - 1, isInsert, aggregate);
        changeGridObjectCommand.validate();
        return changeGridObjectCommand;
    }
    
    private ChangeCrossTabGroupCommand(final CrossTabObject crossTabObject, final IGroupOptions groupOptions, final int groupIndex, final boolean isInsert, final boolean aggregate) {
        super(crossTabObject.getReportDocument(), "ChangeCrossTabGroupCommand", crossTabObject, aggregate);
        // The copy's group type follows the side, row when isInsert is true and column otherwise,
        // and its group-name field is cleared.
        final GroupOptionsDescription groupOptions2 = new GroupOptionsDescription(groupOptions);
        groupOptions2.setGroupType(isInsert ? GroupType.ROW_GROUP_TYPE : GroupType.COL_GROUP_TYPE);
        groupOptions2.setGroupNameFieldDefinition((GroupNameFieldDefinition)null);
        this.groupOptions = groupOptions2;
        this.isInsert = isInsert;
        this.groupIndex = groupIndex;
    }
    
    /**
     * Runs the base checks, then the index on the chosen side, then whether the condition field is
     * a kind a cross-tab group accepts; the error text uses the field's string form, which is
     * "null" for a missing field.
     */
    @Override
    protected void validate() {
        super.validate();
        ChangeGridObjectCommand.Validator.validateGroupIndex((CrossTabObject)this.getTargetObject(), this.groupIndex, this.isInsert);
        final FieldDefinition conditionField = this.groupOptions.getConditionField();
        if (!CrossTabGroupCondition.isValidConditionField(conditionField)) {
            throw new GeneralException("JRC00000928", "", ReportDefinitionResources.getFactory(), "InvalidFieldDefinitionTypeForCrossTabGroup", new Object[] { String.valueOf(conditionField) });
        }
    }
    
    @Override
    public void applyGridChange() {
        final CrossTabObject crossTabObject = (CrossTabObject)this.getTargetObject();
        // Fresh GroupOptions tied to the report definition are filled from the stored copy each
        // time the change is applied.
        final GroupOptions groupOptions = new GroupOptions(this.getReportDefinition());
        groupOptions.copyFromOptions(this.groupOptions);
        if (this.isInsert) {
            crossTabObject.setRowGroupOptions(this.groupIndex, groupOptions);
        }
        else {
            crossTabObject.setColumnGroupOptions(this.groupIndex, groupOptions);
        }
    }
    
    private IGroupOptions groupOptions;
    private boolean isInsert;
    private int groupIndex;
}
