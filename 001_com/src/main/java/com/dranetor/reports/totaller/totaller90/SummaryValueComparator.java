package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

/**
 * Nulls sort last and mergeable nodes sort after non-mergeable ones. Otherwise the summary manager
 * decides. A TotallerException leaves the order undefined, so it is passed on unchecked.
 */
public class SummaryValueComparator
	implements Comparator
{
	@Override
	public int compare(Object obj, Object obj1)
	{
		if(obj == null)
			return obj1 != null ? 1 : 0;
		if(obj1 == null)
			return -1;
		SummaryNodeBase summarynodebase = (SummaryNodeBase)obj;
		SummaryNodeBase summarynodebase1 = (SummaryNodeBase)obj1;
		try
		{
			if(summarynodebase.isMergeable())
				return summarynodebase1.isMergeable() ? 0 : 1;
			if(summarynodebase1.isMergeable())
				return -1;
			return summarynodebase.getSummaryManager().compareLookups(summarynodebase, summarynodebase1);
		}
		catch (TotallerException _ex)
		{
			throw new RuntimeException(_ex);
		}
	}
}
