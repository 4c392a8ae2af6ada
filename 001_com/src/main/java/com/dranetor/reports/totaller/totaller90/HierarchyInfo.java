package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.dpom.IHierarchyInfo;

/**
 * Holds one group's start index, end index, level and record count. The values are fixed at
 * construction.
 */
public class HierarchyInfo
	implements IHierarchyInfo
{
	private int startIndex;
	private int endIndex;
	private int groupLevel;
	private int recordCount;

	public HierarchyInfo(int startIndex, int endIndex, int groupLevel, int recordCount)
	{
		this.startIndex = startIndex;
		this.endIndex = endIndex;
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
