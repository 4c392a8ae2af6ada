package com.dranetor.reports.saveddata.bdpstate;

import java.util.HashMap;
import java.util.Map;

/**
 * The counts of the record layout that BDPProcessingState and ContextProcessingState rebuild from
 * their offset managers: rows of the BDP record, in-place and record field slots of a context, and
 * the summary range of each group level. Derived data; it is not saved.
 */
final class RecordLayout
{
	private int rowCount = 0;
	private int inPlaceFieldCount = 0;
	private int recordFieldCount = 0;
	// level -> {start, count}
	private final Map<Integer, int[]> summaryRanges = new HashMap<Integer, int[]>();

	void reset()
	{
		this.rowCount = 0;
		this.inPlaceFieldCount = 0;
		this.recordFieldCount = 0;
		this.summaryRanges.clear();
	}

	int getRowCount()
	{
		return this.rowCount;
	}

	void setRowCount(int rowCount)
	{
		this.rowCount = rowCount;
	}

	int getInPlaceFieldCount()
	{
		return this.inPlaceFieldCount;
	}

	void setInPlaceFieldCount(int inPlaceFieldCount)
	{
		this.inPlaceFieldCount = inPlaceFieldCount;
	}

	int getRecordFieldCount()
	{
		return this.recordFieldCount;
	}

	void setRecordFieldCount(int recordFieldCount)
	{
		this.recordFieldCount = recordFieldCount;
	}

	void setSummaryRange(int level, int start, int count)
	{
		this.summaryRanges.put(Integer.valueOf(level), new int[] { start, count });
	}
}
