/*
 * Builds one undoable report command that changes a group's options and the report's group sort
 * list together. It either installs a top/bottom N summary sort for a group or removes the group's
 * summary sorts. The static create method validates its arguments and builds a group options
 * description from the group's current options. It then edits the group sort field list and wraps
 * each result in its own sub-command. The compound command drives both sub-commands itself: setup
 * and execute handle the sort fields before the group options, while undo and redo handle the
 * group options first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.SortDirection;

import java.util.List;

/**
 * Command that combines a group options command with a sort fields command.
 * Used when adding or removing a top N group sort together with the
 * corresponding group options.
 */
public final class UnifiedGroupSortCommand extends ReportCommand
{
    /**
     * Both sub-commands are assigned only in create; the null checks in the lifecycle methods let
     * each one be skipped if it is absent.
     */
    private ReportCommand sortFieldsCommand;
    private ReportCommand groupOptionsCommand;

    /**
     * Private so that instances come only from create, which fills in both sub-commands after
     * validation.
     */
    private UnifiedGroupSortCommand(ReportDocument in_reportDoc)
    {
        super(in_reportDoc, "UnifiedGroupSortCommand");
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    protected void undo()
    {
        // The group options are reversed first and the sort fields second, the opposite of the
        // order execute applies them in.
        if (groupOptionsCommand != null)
            groupOptionsCommand.undo();

        if (sortFieldsCommand != null)
            sortFieldsCommand.undo();
    }

    /**
     * Sets up the sub-commands too, as they are run here and not through the command manager.
     */
    @Override
    protected void setup()
    {
        super.setup();
        if (sortFieldsCommand != null)
            sortFieldsCommand.setup();

        if (groupOptionsCommand != null)
            groupOptionsCommand.setup();
    }

    @Override
    protected void execute()
    {
        // The new sort field list is applied before the changed group options.
        if (sortFieldsCommand != null)
            sortFieldsCommand.execute();

        if (groupOptionsCommand != null)
            groupOptionsCommand.execute();
    }

    @Override
    protected void redo()
    {
        // The group options are reapplied first and the sort fields second.
        if (groupOptionsCommand != null)
            groupOptionsCommand.redo();

        if (sortFieldsCommand != null)
            sortFieldsCommand.redo();
    }

    public static ReportCommand create(ReportDocument in_reportDoc, int in_groupNumber, 
    		SortField in_sortField, ITopNGroupInfo in_topNGroupInfo) 
    																throws CrystalException
    {
        // A non-null in_topNGroupInfo selects the add mode and null selects the remove mode; any
        // bad argument, including a sort field that does not fit the chosen mode, raises
        // IllegalArgumentException before anything is changed.
        if ((in_reportDoc == null) || (in_groupNumber < 1) || (in_sortField == null))
            throw new IllegalArgumentException();

        ReportDefinitionModel reportDef = in_reportDoc.getReportDefinition();

        // Make sure group exists.
        if (ReportHelper.getGroupAreaPairs(reportDef).size() < in_groupNumber)
            throw new IllegalArgumentException();

        // Group numbers are 1-based while regions are 0-based, so group 2 reads region 1.
        IGroupRegion groupRegion = reportDef.getGroupRegion(in_groupNumber - 1);
        GroupOptionsDescription groupOptionsDesc = new GroupOptionsDescription(groupRegion.getGroupOptions());

        // In add mode the sort field must be a summary field, sorted ascending or descending, and
        // summarised at this very group level.
        if (in_topNGroupInfo != null)
        {
            // Check that in_sortField is a top/bottom N summary field
            if (!(in_sortField.getField() instanceof SummaryFieldDefinition && 
            		(in_sortField.getSortDirection() == SortDirection.ascendingOrder || 
            		                    in_sortField.getSortDirection() == SortDirection.descendingOrder)))
            {
                throw new IllegalArgumentException();
            }

            if (((SummaryFieldDefinition) in_sortField.getField()).getGroupLevel()
                                                        != in_groupNumber)
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            // Make sure that in_sortField is the condition field
            if (!in_sortField.getField().getFormulaForm().equals(groupOptionsDesc.getConditionField().getFormulaForm()))
            {
                throw new IllegalArgumentException();
            }
        }

        if (in_topNGroupInfo != null)
        {
            // The top N info goes into the description that feeds the group options command built
            // below.
            groupOptionsDesc.setTopNInfo(in_topNGroupInfo);
        }

        UnifiedGroupSortCommand cmd = 
        								new UnifiedGroupSortCommand(in_reportDoc);

        List<SortField> sortFields;
        // This list is edited in place below and then handed to the sort fields command.
        sortFields = reportDef.getGroupSortFields();

        // Replace the sort field with in_sortField
        if (in_topNGroupInfo != null)
        {
            // insertedNew stays true unless an existing entry for the group is replaced;
            // placeToInsert defaults to the end of the list.
            boolean insertedNew = true;
            int placeToInsert = sortFields.size();
            SummaryFieldDefinition summaryFieldDefinition;
            for (int i = 0; i < sortFields.size(); i++)
            {
                // Every group sort entry is expected to hold a SummaryFieldDefinition; any other
                // field type would throw ClassCastException here.
                summaryFieldDefinition = (SummaryFieldDefinition) (sortFields.get(i)).getField();
                if (summaryFieldDefinition.getGroupLevel() == in_groupNumber)
                {
                    // replace it
                    sortFields.set(i, in_sortField);
                    insertedNew = false;
                    break;
                }

                // Example: with entries at levels 1 and 3 and group 2, index 0 passes, and index 1
                // has level 3 > 2, so the new field goes in at index 1, giving levels 1, 2, 3.
                if (in_groupNumber < summaryFieldDefinition.getGroupLevel())
                {
                    // insert here to keep the sort fields sorted by group number
                    placeToInsert = i;
                    break;
                }
            }

            if (insertedNew)
                sortFields.add(placeToInsert, in_sortField);
        }
        else
        {
            // remove summary fields for the group
            SummaryFieldDefinition field;
            for (int i = 0; i < sortFields.size(); i++)
            {
                // Remove mode drops every entry at this group's level, not only the first one.
                field = (SummaryFieldDefinition) (sortFields.get(i)).getField();
                if (field.getGroupLevel() == in_groupNumber)
                {
                    sortFields.remove(i);
                    // Stepping back makes the entry that shifted into slot i after the removal get
                    // checked too.
                    --i;
                }
            }

            // Take over the sort field's direction unless the group uses specified order
            if (groupOptionsDesc.getSortDirection() != SortDirection.specifiedOrder)
                groupOptionsDesc.storeSortDirection(in_sortField.sortDirection);
        }

        // The region is cast to AreaPair.GroupAreaPair to read its repeat-header flag;
        // keep-together and the group level are passed on unchanged.
        cmd.groupOptionsCommand = ChangeGroupOptionsCommand
                    .createCommand(in_reportDoc, groupOptionsDesc,
                                   ((AreaPair.GroupAreaPair) groupRegion).isRepeatHeader(),
                                   groupRegion.isKeepTogether(), groupRegion.getGroupLevel());

        cmd.sortFieldsCommand = ChangeSortFieldsCommand.createGroupSort(in_reportDoc,
                sortFields);

        return cmd;
    }

}
