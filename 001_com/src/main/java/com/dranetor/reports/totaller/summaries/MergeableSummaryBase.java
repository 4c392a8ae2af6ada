/*
 * Base for summaries whose result is derived from a sorted-values summary that counts each
 * distinct value. getDelegate supplies that summary: a private one built lazily when no
 * subtotaller is attached, otherwise the summary's first dependee. Merging folds the other
 * summary's delegate into this one and then calls computeValue. Resetting clears the private
 * delegate before the subclass hook resetState runs.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.dranetor.reports.totaller.TotallerException;

abstract class MergeableSummaryBase extends CalculatedSummary
{
	
	public MergeableSummaryBase(SummaryInfo summInfo)
	{
		super(summInfo);
	}

	private SortedValuesSummary cache = null;
	
	/**
	 * Builds a SORTED_VALUES summary over the same summarized field, copying sorting, comparator,
	 * level and nesting from this summary's info so values order the same way; the cast assumes
	 * Summary.create yields a SortedValuesSummary for that operation.
	 */
	private final SortedValuesSummary createTemporarySummary() 
    {
		IAdvancedSummaryField origField = summaryInfo.getField();
		int a2 = 0;
		int a4 = 0;		
		SummaryInfo si = SummaryInfo.createWithFlags(
			new TemporarySummaryField(origField, SummaryOperation.SORTED_VALUES, origField.getSummarizedField(), 0, false),
			summaryInfo.isSorted(),
			summaryInfo.getComparator(), 				
			summaryInfo.getLevel(),
			summaryInfo.isNested());			
			
		return (SortedValuesSummary) Summary.create(si, false);
    }


	
	protected final SortedValuesSummary getDelegate() throws TotallerException
	{
		// No subtotaller: use the internal delegate
		if (getSubtotaller() == null)
		{
			if (cache == null)
				cache = createTemporarySummary();  
			return cache;
		}
		else
		{
			// Otherwise the delegate is this summary's first child
			return (SortedValuesSummary) Summary.findDependee(this, 0);
		}

	}
	
	@Override
	protected final Summary createMerged(Summary summary) throws TotallerException 
	{
		if (getSubtotaller() != null)
			throw new UnsupportedOperationException("Can only merge summarized values for an external fetch method summary.");			
		// The exact class must match so that the cast below holds.
		if (getClass() != summary.getClass())
			throw new IllegalArgumentException("Can't merge summarized values from a different summary type.");						
		MergeableSummaryBase child = (MergeableSummaryBase) summary;
		getDelegate().mergeWith(child.getDelegate());
		computeValue();
		return this;
	}
	
	protected abstract Summary resetState();
	
	@Override
	protected final Summary createReset()
	{
		// Only the private delegate is cleared here; a delegate taken from the first dependee is
		// left as it is.
		if (cache != null)
			cache.reset();
		return resetState();
	}	
}
