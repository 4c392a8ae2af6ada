/*
 * Shared placeholder for a summary with no data yet: it stores nothing and reports null. On the
 * first value or merge that matters, it builds the real summary and returns that in its place, so
 * callers must keep what accumulate and merge return.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;

final class EmptySummary extends Summary
{
	public static final EmptySummary instance = new EmptySummary();
	private EmptySummary()
	{
		super(null);
	}
		
	public Summary accumulate(SummaryState summarystate, Value thisVal, Value prevVal)
	throws TotallerException
	{
		if (thisVal != null)
		{
			// For SUM, MAXIMUM and MINIMUM a numeric zero moves to a ZeroSummary singleton instead
			// of a real summary; a value type code of 7 picks the currency one.
			if (summarystate.isOrdered() && thisVal.getValueType().isNumeric() && ( (NumericValue)thisVal).getScaledDouble() == 0.0)
			{
				if (thisVal.getValueType().getTypeCode() == 7)
				{
					return ZeroSummary.currencyZero;
				}
				else
				{
					return ZeroSummary.numberZero;
				}
			}
		}
		else
		{
			// A null stays empty except for COUNT and DISTINCT_COUNT, which build a real summary
			// even for null.
			if (summarystate.getSummaryType() != Comparator2.COUNT && summarystate.getSummaryType() != Comparator2.DISTINCT_COUNT)
			{
				return this;
			}
		}

		final Summary summary = Summary.create(summarystate, false);
		summary.prepare();
		return summary.accumulate(summarystate, thisVal, prevVal);
	}
	
	public Summary merge(Summary summary) throws TotallerException
	{
		if (summary instanceof EmptySummary)
		{
			return this;
		}
		// wrap builds a fresh summary from the other's state, which then absorbs the other.
		final Summary summary2 = Summary.wrap(summary, false);
		summary2.prepare();
		return summary2.merge(summary);
	}
	
	public Value getValue()
	{
		return null;
	}
	
	public Summary reset()
	{
		return this;
	}
	
	public int compareTo(Object object)
	{
		// Equal to any summary without a value, and below every one that has one.
		return ( (Summary)object).getValue() == null ? 0 : -1;
	}
	
}
