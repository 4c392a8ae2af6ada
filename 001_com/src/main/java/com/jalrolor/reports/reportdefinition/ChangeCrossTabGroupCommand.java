package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Changes the groups around a <code>CrossTabObject</code>.
 * This command operates on a report object 
 *   that must be represented by an instance of <code>CrossTabObject</code>.
 */
public class ChangeCrossTabGroupCommand extends ChangeGridObjectCommand
{

    /**
     * Creates a ChangeCrossTabGroupCommand object.
     * @param crossTabObject the crossTab we are changing the group on.
     * @param description the options describing what the grouping should be.
     * @param groupIndex Which group on the axis to change. This is 1-indexed;
     *        0 is rejected.
     * @param add true for a row group, false for a column group (as validateGroupIndex reads it).
     * @param validateTarget whether the target of the command is validated.
     * @return the created command.
     * @throws InvalidArgumentException thrown if any parameter is out of range or invalid.
     */
    public static Command create(CrossTabObject crossTabObject,
            IGroupOptions description,
            int groupIndex,
            boolean add,
            boolean validateTarget)
            throws InvalidArgumentException
    {

        if (crossTabObject == null || description == null)
        {
            throw new InvalidArgumentException();
        }

        // Callers use 1-based indices; 0 is refused, and the value is shifted to 0-based before
        // the command is built.
        if (groupIndex == 0)
        {
            throw new InvalidArgumentException(ReportDefinitionResources
                    .getFactory(), "GroupNotExistError", new Integer(groupIndex));
        }

        if (add == false)
        {
            // A column group is rejected when it has a sort field together with a top-N count above
            // zero; row groups allow it.
            if (description.getSortField() != null
                    && description.getTopNInfo() != null
                    && description.getTopNInfo().getCount() > 0)
                throw new InvalidArgumentException();
        }

        Command command = new ChangeCrossTabGroupCommand(crossTabObject,
                description, groupIndex - 1, add, validateTarget);
        ((ChangeCrossTabGroupCommand) command).checkTargetExists();
        return command;
    }

    private ChangeCrossTabGroupCommand(CrossTabObject crossTabObject,
            IGroupOptions description, int groupIndex, boolean add, boolean validateTarget)
    {
        super(crossTabObject.getDocument(), "ChangeCrossTabGroupCommand", crossTabObject, validateTarget);
        // The options are copied, with the group type forced from the axis and the group-name
        // field cleared.
        GroupOptionsDescription d =new GroupOptionsDescription(description);
        d.setGroupType(add ? GroupType.ROW : GroupType.COLUMN);
        d.setGroupNameFieldId((GroupNameFieldDefinition) null);
        this.groupOptions = d;
        this.addGroup = add;
        this.groupIndex = groupIndex;
    }

    /**
     * Checks that the group index is valid and that the group field can be
     * used for a cross-tab group.
     * @throws InvalidArgumentException thrown if this command is checked and it is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        super.checkTargetExists();
        // The index is checked on the chosen axis, row when addGroup is true and column otherwise.
        ChangeGridObjectCommand.Validator.validateGroupIndex((CrossTabObject)this.getReportObject(), this.groupIndex, this.addGroup);

        FieldDefinition group = groupOptions.getGroupField();
        if (CrossTabGroupCondition.isSupportedGroupField(group) == false)
        {
            Object[] tmp = new Object[1];
            // The field text is put into the error so it shows which group field a cross-tab
            // cannot use.
            tmp[0] = String.valueOf(group);
            throw new InvalidArgumentException(
                ReportDefinitionResources.getFactory(),
                "InvalidFieldDefinitionTypeForCrossTabGroup",
                tmp);
        }
    }

    /**
     * Applies the group change to the cross-tab.
     */
    @Override
    public void applyChange()
    {
        CrossTabObject xtab = (CrossTabObject)this.getReportObject();

        // A fresh options object is built on each apply, so the stored description is never handed
        // to the cross-tab.
        GroupSortSpec options = new GroupSortSpec(this
            .getCurrentReportDefinition());
        options.applyOptions(this.groupOptions);

        if (this.addGroup)
        {
            xtab.initRow(this.groupIndex, options);
        }
        else
        {
            xtab.initColumn(this.groupIndex, options);
        }

    }

    /**
     * the group options to apply.
     */
    private IGroupOptions groupOptions;

    private boolean addGroup;
    private int groupIndex;

}
