package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.formattedcontentmodel.IFCMGroupLevelInfo;
import com.dranetor.reports.totaller.grouping.GroupLevel;

/**
 * This class adapts information for a group level.
 *
 */
public class GroupLevelInfoAdapter implements IFCMGroupLevelInfo
{

    /**
     * group to wrap around
     */
    final GroupLevel group;

    /**
     * Constructor initalizing members.
     *@param givenGroup - The group to model
     */
    public GroupLevelInfoAdapter(final GroupLevel givenGroup)
    {
        group = givenGroup;
    }

    /**
     * Whether the group level is visible
     * @return boolean - true if the group is not hidden, false otherwise
     */
    public boolean isVisible()
    {
        // Visibility is the inverse of the group's hidden flag; a null group at construction only
        // fails here.
        return !group.isHidden();
    }

    /**
     * Whether the group is hierarchical
     * @return boolean - true if group is hierarchical
     */
    public boolean isHierarchical()
    {
        return group.isHierarchical();
    }

    /**
     * Whether a new query will be required to expanded this level
     * @return false always
     */
    public boolean newQueryNeededForChildren()
    {
        // Every level is reported as already loaded, so callers never request a new query to
        // expand children.
        return false;
    }

}
