/*
 * Holds a percentile of the values collected by its sorted-values delegate. computeValue fetches
 * the delegate and hands it to createFetchSummary, which stores the PercentileCalculator result in
 * cachedValue; getValue and comparisons read that cache.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

class PercentileSummary extends MergeableSummaryBase 
{
	// the percentile comes either from the summary info or from a constructor argument
	private final int rank; 
	/**
	 * Null until computeValue runs and again after resetState, so getValue can return null.
	 */
	private CrystalValue cachedValue = null;

	
    PercentileSummary(SummaryInfo summInfo)
    {
    	super(summInfo);
		rank = summaryInfo.getOption();
	}
	
	PercentileSummary(SummaryInfo summInfo, int rank)
	{
		super(summInfo);
		this.rank = rank;
	}

	@Override
	public CrystalValue getValue() {
		return (cachedValue);
	}

	@Override
	protected Summary resetState()
	{
		cachedValue = null;
		return this;
	}
	
    @Override
    public int compareTo(Object obj)
    {
        return compareWithValue(((Summary) obj).getValue(), summaryInfo.getOption()); 
    }

	@Override
	protected void computeValue() throws TotallerException
	{
		SortedValuesSummary summ = getDelegate();
		// The summary info passed here is ignored by createFetchSummary, which reads this
		// summary's own info.
		createFetchSummary(summaryInfo, summ); 
	}

	protected int compareWithValue(Object obj, int overrideRank)
	{
		return (cachedValue.compareTo(obj, summaryInfo.getComparator()) );	
	}

	@Override
	protected Summary createFetchSummary(SummaryInfo magicValue, Summary anotherSummary)
	{
		ValueType summType = summaryInfo.getField().getValueType();
		SortedValuesSummary summ = (SortedValuesSummary) anotherSummary;		
		cachedValue = PercentileCalculator.computePercentile(summ.getValueCounts(), summType, summaryInfo.getOperation(), this.rank);				
	
		return this;
	}

    @Override
    public Summary copyFrom(Summary summary) throws TotallerException
    {
		assert getState() == Summary.SummaryState.NOT_READY;
		
		// Only the computed value is copied; the delegate's collected values stay as they are.
		cachedValue = ((PercentileSummary) summary).cachedValue;
		return this;
    }
	
}
