package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * Puts the default sort on a group's sort, as one undoable modify: a sort on the group's condition
 * field, with no sort for specified-group options and ascending otherwise (the sort
 * GroupSortController.buildDefaultGroupSort builds).
 */
class DefaultGroupSortCommand extends ModifySortAction
{
    DefaultGroupSortCommand(boolean isGroupSort)
    {
        super(isGroupSort);
    }

    /**
     * The controller must be set first: the group is read from its data definition, and the
     * current sort at the index is kept for undo.
     */
    void setGroupIndex(int groupIndex) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DataDefController))
            ReportSDKException.throwReportSDKException(-2147215357, "");
        IGroup group = ((DataDefController)this.controller).getDataDefinition().getGroups().getGroup(groupIndex);
        ISort sort = new Sort();
        sort.setSortField(group.getConditionField());
        if (group.getOptions() instanceof ISpecifiedGroupOptions)
            sort.setDirection(SortDirection.noSort);
        else
            sort.setDirection(SortDirection.ascendingOrder);
        setTarget(groupIndex, sort);
    }
}
