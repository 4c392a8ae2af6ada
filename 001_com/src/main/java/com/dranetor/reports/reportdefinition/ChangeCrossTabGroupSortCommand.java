/*
 * Changes the sort pairs on one cross-tab row group's condition and can undo the change. The
 * create method checks its arguments and that the group exists before it builds the command. The
 * constructor keeps the requested pairs. prepare snapshots the condition's current pairs. execute
 * writes the new pairs and undo writes the snapshot back, so prepare must run before undo.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.collections.IntegerPairArray;

public class ChangeCrossTabGroupSortCommand extends ReportCommand
{
    private CrossTabObject crossTab;
    private boolean rowGroup;
    private int groupIndex;
    private IntegerPairArray oldSortOrder;
    private IntegerPairArray newSortOrder;

    public static ChangeCrossTabGroupSortCommand create(CrossTabObject crossTab, boolean rowGroup, int groupIndex, IntegerPairArray sortOrder)
    {
        // A false rowGroup is rejected here as well as null arguments, so only row groups get past
        // this check.
        if (crossTab == null || sortOrder == null || !rowGroup)
            throw new IllegalArgumentException();

        // Index 0 and any index above getRowGroupCount() are reported as a missing group. For
        // example, with 3 row groups, index 3 passes and index 4 throws.
        if (groupIndex == 0 || (rowGroup && groupIndex > crossTab.getRowGroupCount()))
            throw new GeneralException("JRC00000930", "", ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(groupIndex));

        return new ChangeCrossTabGroupSortCommand(crossTab, rowGroup, groupIndex, sortOrder);
    }

    private ChangeCrossTabGroupSortCommand(CrossTabObject crossTab, boolean rowGroup, int groupIndex, IntegerPairArray sortOrder)
    {
        super(crossTab.getReportDocument(), "ChangeCrossTabGroupSortCommand");
        this.crossTab = crossTab;
        this.rowGroup = rowGroup;
        this.groupIndex = groupIndex;
        // The stored pairs are built through the IntegerPairArray constructor from sortOrder; the
        // caller's reference is not kept.
        this.newSortOrder = new IntegerPairArray(sortOrder);
    }

    @Override
    protected void prepare()
    {
        super.prepare();
        // The condition is looked up again here, as in execute and undo, from the current cross
        // tab and index.
        CrossTabGroupCondition condition = (CrossTabGroupCondition) (rowGroup ? crossTab.getRow(groupIndex).getCondition() : crossTab.getColumn(groupIndex).getCondition());
        // The snapshot has to be taken here, before execute replaces the pairs; otherwise undo
        // would find oldSortOrder still null.
        oldSortOrder = new IntegerPairArray(((GroupOptions) condition.getGroupOptions()).getGroupIndexPairs());
    }

    @Override
    protected void execute()
    {
        CrossTabGroupCondition condition = (CrossTabGroupCondition) (rowGroup ? crossTab.getRow(groupIndex).getCondition() : crossTab.getColumn(groupIndex).getCondition());
        ((GroupOptions) condition.getGroupOptions()).setCrosstabDirectionIndexPairs(newSortOrder);
    }

    @Override
    protected void undo()
    {
        CrossTabGroupCondition condition = (CrossTabGroupCondition) (rowGroup ? crossTab.getRow(groupIndex).getCondition() : crossTab.getColumn(groupIndex).getCondition());
        ((GroupOptions) condition.getGroupOptions()).setCrosstabDirectionIndexPairs(oldSortOrder);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }
}
