package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.dpom.IHierarchyInfo;

/**
 * Holds one hierarchical group node's level, child count, descendant count and record count, in
 * the order every caller passes them (level first). The values are fixed at construction.
 * getLevel answers the level, getLastIndex the child count, getFirstIndex the descendant count and
 * getSpan the record count (node and descendants).
 */
public class HierarchyInfo
	implements IHierarchyInfo
{
	private int startIndex;
	private int endIndex;
	private int groupLevel;
	private int recordCount;

	public HierarchyInfo(int groupLevel, int nChildren, int nDescendants, int recordCount)
	{
		this.startIndex = nDescendants;
		this.endIndex = nChildren;
		this.groupLevel = groupLevel;
		this.recordCount = recordCount;
	}

	@Override
	public int getFirstIndex()
	{
		return startIndex;
	}

	@Override
	public int getLastIndex()
	{
		return endIndex;
	}

	@Override
	public int getLevel()
	{
		return groupLevel;
	}

	@Override
	public int getSpan()
	{
		return recordCount;
	}
}
