package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMGroupLevelInfo;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;

/**
 * Provides information for the group level.
 *
 * Wrapper for the subtotal information object
 */
class GroupLevelInfo implements IFCMGroupLevelInfo
{
    /**
     * The wrapped subtotal information object
     */
    final GroupSubtotalInfo subtotalInfo;

    /**
     * The group visibility flag
     */
    final boolean visible;

    /**
     * Constructs the group level information
     *
     * @param groupInfo Group and subtotal information
     * @param groupPair The area pair for the group level
     */
    public GroupLevelInfo(GroupSubtotalInfo groupInfo, AreaPair.GroupAreaPair groupPair)
    {
        subtotalInfo = groupInfo;
        // Visibility is captured once here. Later changes to the area pair's visibility are not
        // seen.
        visible = groupPair.isVisible();
    }

    /**
     * Returns whether the group is visible or not.
     *
     * @see IFCMGroupLevelInfo
     *
     * @return true if the group area pair is not hidden;
     * false otherwise
     */
    @Override
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Returns whether the child groups are hierarchical groups or not.
     *
     * @see IFCMGroupLevelInfo
     *
     * @return true if the group contents are hierarchical; false otherwise
     */
    @Override
    public boolean isHierarchical()
    {
        // This is read from the subtotal information on every call.
        return subtotalInfo.isHierarchical();
    }

    /**
     * Returns whether hierarchical groups which nest other groups can cause a
     * new query to be fired at the database server.
     *
     * @see IFCMGroupLevelInfo
     *
     * @return Always false
     */
    @Override
    public boolean newQueryNeededForChildren()
    {
        // This is a constant: false even when isHierarchical returns true.
        return false;
    }
}
