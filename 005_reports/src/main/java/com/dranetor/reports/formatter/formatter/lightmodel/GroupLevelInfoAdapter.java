/*
 * Exposes one totaller group level to the content model. A level counts as visible unless it is
 * trailing, its hierarchical flag is the level's hidden flag, and no new query is ever requested
 * for its children.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMGroupLevelInfo;
import com.dranetor.reports.totaller.context.GroupSummary;

public class GroupLevelInfoAdapter implements IFCMGroupLevelInfo
{
	final GroupSummary groupLevel;
	
	public GroupLevelInfoAdapter(GroupSummary groupLevel)
		{
		this.groupLevel = groupLevel;
		}

	public boolean isVisible()
		{
		return !(groupLevel.isTrailing());
		}

	public boolean isHierarchical()
		{
		return groupLevel.isHidden();
		}

	public boolean newQueryNeededForChildren()
		{
		return false;
		}
}
