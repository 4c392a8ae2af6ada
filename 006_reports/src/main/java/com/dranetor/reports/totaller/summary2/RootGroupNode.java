package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupTree;
import com.dranetor.reports.totaller.grouping.RootTotalsBuilder;
import com.dranetor.reports.totaller.summaries.TotalsBuilder;

/**
 * Root node of a group tree.
 */
class RootGroupNode extends GroupNode
{
	RootGroupNode(AbstractEncapsulator context)
	{
		super(null, null);

		encapsulator = context;
		// totals must be set before setUp, because setUp reads getGroup() and getContext().
		totals = encapsulator.getSettings().createRootTotals();

		//Instantiate totals
		setUp();

		//Unique root
		sortIndex = 0;
		position = 0;
	}

	/**
	 * Get context associated with this node
	 */
	public AbstractEncapsulator getContext()
	{
		return (encapsulator);
	}

	/**
	 * Group definition.
	 */
	public TotalsBuilder getGroup()
	{
		return (totals);
	}

	/**
	 * GroupTree
	 */
	GroupTree getSortField()
	{
		return (totals.getGroupTree());
	}

	/**
	 * The root has no child level.
	 */
	GroupLevel2 newChild()
	{
		return (null);
	}

	/**
	 * Common interface: get displayable group name. Return an empty string.
	 */
	String getGroupName()
		throws TotallerException
	{
		// The root has no group value, so its displayable name is empty.
		return ("");
	}

	//Properties
	//Context
	AbstractEncapsulator encapsulator = null;

	//Group totals
	RootTotalsBuilder totals = null;
}
