/*
 * Wraps a Totaller so that rows are pulled from a record requester only as far as each query
 * needs. Rows arrive through processRow, which counts them, and finish marks the end. Queries
 * first call fetchRecords, fetchNextBatch or fetchUntilGroup, then delegate to the inner totaller.
 * These fetch loops keep calling the requester and end only once processRow has raised the record
 * count far enough or finish has been called, so the requester must drive those calls. When
 * fetchAll is set at construction, every fetch reads to the end.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.totaller.IFetchGroupName;
import com.dranetor.reports.totaller.IRequestMoreRecords;
import com.dranetor.reports.totaller.ITotaller;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.ITotallerStatistics;
import com.dranetor.reports.totaller.ITranslateRecord;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

public class OnDemandTotaller
	implements ITotaller
{
	/**
	 * Decides fetchAll. It is true with more than one group level when the flag is false, or
	 * whenever group sorts, deferred subtotals or secondary group subtotals exist. For example,
	 * two levels with flag true and none of those features give false.
	 */
	private static boolean shouldBuffer(TotallerInfo totallerinfo, boolean flag)
	{
		if(totallerinfo.getLevelCount() > 1 && !flag)
			return true;
		if(totallerinfo.hasGroupSorts() || totallerinfo.hasDeferredSubtotal() || totallerinfo.hasSecondaryGroupSubtotal())
			return true;
		else
			return false;
	}

	public boolean isFetchAll()
	{
		return fetchAll;
	}

	public boolean isFinished()
	{
		return finished;
	}

	OnDemandTotaller(TotallerInfo totallerinfo, boolean flag, GroupPath grouppath, IRequestMoreRecords irequestmorerecords, IFetchGroupName ifetchgroupname)
	{
		fetchAll = true;
		finished = false;
		recordCount = 0;
		totaller = new Totaller(totallerinfo, flag, grouppath, ifetchgroupname);
		// getInfo reads from the inner totaller, so fetchAll can only be decided after that
		// totaller is built.
		fetchAll = shouldBuffer(getInfo(), flag);
		moreRecordsRequester = irequestmorerecords;
	}

	@Override
	public TotallerInfo getInfo()
	{
		return totaller.getInfo();
	}

	IFetchGroupName getFetchGroupName()
	{
		return totaller.getFetchGroupName();
	}

	SummaryManager getSummaryManager()
	{
		return totaller.getSummaryManager();
	}

	GroupPath getTotallerPath()
	{
		return totaller.getGroupPath();
	}

	@Override
	public void processRow(IRow irow)
		throws TotallerException
	{
		totaller.processRow(irow);
		// fetchRecords compares requested indexes against recordCount, so every row must pass
		// through here.
		recordCount++;
	}

	@Override
	public void finish()
		throws TotallerException
	{
		totaller.finish();
		finished = true;
	}

	/**
	 * Fetches every remaining row, so all summaries hold their final values (before the totaller
	 * is spilled).
	 */
	public void cacheSummaries()
		throws TotallerException
	{
		while(!finished)
			fetchRecords(0x7fffffff);
	}

	/** Spills the summaries of every group, before the totaller is spilled. */
	void spillSummaries()
		throws TotallerException
	{
		totaller.spillSummaries();
	}

	public GroupPath getCurrentPath()
	{
		return totaller.getCurrentPath();
	}

	/**
	 * Ensures record index i has arrived. It loops while i is at or past the number of rows
	 * received, requesting batches of 100 rows, or everything (-1) under fetchAll. It returns the
	 * sum of what the requester reports. For example, with 10 rows received and i = 10, it
	 * requests until at least 11 rows are in.
	 */
	private int fetchRecords(int i)
		throws TotallerException
	{
		if(finished)
			return 0;
		if(fetchAll)
			i = 0x7fffffff;
		// Needing rows without a requester is a caller error, raised before any loop starts.
		if(i >= recordCount && moreRecordsRequester == null)
			throw new IllegalStateException("Programming error, cannot request more records!");
		int j = 0;
		while(!finished && i >= recordCount) 
		{
			try
			{
				j += moreRecordsRequester.requestRecords(fetchAll ? -1 : 100);
			}
			catch (CrystalException crystalexception)
			{
				throw new TotallerException("JRC00003599", "", crystalexception);
			}
		}
		return j;
	}

	private int fetchNextBatch()
		throws TotallerException
	{
		// Asks for 100 rows beyond those received. With 250 rows, i is 349, so fetching goes on
		// until at least 350 rows are in.
		int i = recordCount - 1 + 100;
		return fetchRecords(i);
	}

	/**
	 * Reads rows until the totaller's current group path has moved past the target group, or the
	 * totaller finishes, so the target group holds all its rows.
	 */
	private int fetchUntilGroup(GroupPath grouppath)
		throws TotallerException
	{
		if(finished)
			return 0;
		if(fetchAll)
			grouppath = GroupPath.ROOT_GROUP_PATH;
		int i = 0;
		do
		{
			if(finished)
				break;
			GroupPath grouppath1 = totaller.getCurrentPath();
			boolean flag = true;
			int j = grouppath.getGroupLevel();
			// Compares the two paths level by level, down to the target's level, and the first
			// differing index decides. If the current index is lower, or every level matches
			// (still inside the target), more rows are needed. For example, with target 1/3, a
			// current path of 1/2 keeps fetching and 1/4 stops.
			for(int k = 1; k <= j; k++)
			{
				int l = grouppath1.getGroupIndex(k);
				int i1 = grouppath.getGroupIndex(k);
				if(l != i1)
				{
					flag = l < i1;
					break;
				}
			}

			if(flag)
			{
				if(moreRecordsRequester == null)
					throw new IllegalStateException("Programming error, cannot request more records!");
				try
				{
					i += moreRecordsRequester.requestRecords(fetchAll ? -1 : 100);
				}
				catch (CrystalException crystalexception)
				{
					throw new TotallerException("JRC00003600", "", crystalexception);
				}
			} else
			{
				return i;
			}
		} while(true);
		return i;
	}

	@Override
	public void applyTranslation(int i, ITranslateRecord itranslaterecord)
		throws TotallerException
	{
		// Makes sure recordCount reaches i + 2, one row beyond index i, before the translation is
		// applied.
		fetchRecords(i + 1);
		((BaseTotaller)totaller).applyTranslation(i, itranslaterecord);
	}

	@Override
	public CrystalValue getSummaryValue(GroupPath grouppath, IAdvancedSummaryField iadvancedsummaryfield)
		throws TotallerException
	{
		// The group's rows are read first. After that, each NOTREADY result pulls one more batch
		// of 100 rows until the value can be given.
		fetchUntilGroup(grouppath);
		for(; true; fetchNextBatch())
		{
			CrystalValue crystalvalue = totaller.getSummaryValue(grouppath, iadvancedsummaryfield);
			if(crystalvalue == SpecialCrystalValue.NOTREADY)
				continue;
			return crystalvalue;
		}
	}

	@Override
	public Summary getSummary(GroupPath grouppath, IAdvancedSummaryField iadvancedsummaryfield)
		throws TotallerException
	{
		fetchUntilGroup(grouppath);
		do
		{
			Summary summary = totaller.getSummary(grouppath, iadvancedsummaryfield);
			if(summary.getState().isReady())
				return summary;
			fetchNextBatch();
		} while(true);
	}

	@Override
	public CrystalValue getFieldValue(int i, IField ifield)
		throws TotallerException
	{
		fetchRecords(i);
		return totaller.getFieldValue(i, ifield);
	}

	@Override
	public ITotallerNode findNode(int i, int j)
		throws TotallerException
	{
		// Rows up to index j are read to locate the node, then rows past the node's group so that
		// the group is complete.
		fetchRecords(j);
		ITotallerNode itotallernode = totaller.findNode(i, j);
		fetchUntilGroup(itotallernode.getGroupPath());
		return itotallernode;
	}

	@Override
	public ITotallerNode findNodeAt(int i, int j, int k)
		throws TotallerException
	{
		// A non-negative k needs every row, so all rows are read first; otherwise the lookup is
		// the same as findNode.
		if(k >= 0)
		{
			while(!finished) 
				fetchNextBatch();
		} else
		{
			return findNode(i, j);
		}
		return totaller.findNodeAt(i, j, k);
	}

	@Override
	public ITotallerNode findNodeByPath(GroupPath grouppath)
		throws TotallerException
	{
		fetchUntilGroup(grouppath);
		return totaller.findNodeByPath(grouppath);
	}

	@Override
	public GroupPath getGroupPath(int i, int j)
		throws TotallerException
	{
		fetchRecords(j);
		return totaller.getGroupPath(i, j);
	}

	@Override
	public int getRecordCount()
		throws TotallerException
	{
		// The record count and statistics are final only once every row has been read.
		while(!finished) 
			fetchRecords(0x7fffffff);
		return totaller.getRecordCount();
	}

	@Override
	public ITotallerStatistics getStatistics()
		throws TotallerException
	{
		while(!finished) 
			fetchRecords(0x7fffffff);
		return totaller.getStatistics();
	}

	@Override
	public void reset()
	{
		totaller.reset();
	}

	@Override
	public void release()
	{
		totaller.release();
	}

	@Override
	public GroupPath getGroupPathFor(Context context)
		throws TotallerException
	{
		return totaller.getGroupPathFor(context);
	}

	void flush() throws TotallerException
    {
        // Finishes the inner totaller but leaves finished false, so later fetches still behave as
        // if rows remain.
        totaller.finish();
    }

	private boolean fetchAll;
	private boolean finished;
	final IRequestMoreRecords moreRecordsRequester;
	private int recordCount;
	private Totaller totaller;
	private static final int BATCH_SIZE = 100;
}
