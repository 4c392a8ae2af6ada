/*
 * Shared placeholder for a summary whose result so far is zero, in a number variant and a currency
 * variant. It reports that zero without storing data. Like EmptySummary, it swaps itself for a
 * real summary once a value arrives that can change the result, so callers must keep what
 * accumulate and merge return.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

final class ZeroSummary extends Summary
{
	public static final ZeroSummary numberZero = new ZeroSummary(false);
	public static final ZeroSummary currencyZero = new ZeroSummary(true);
	
	private final boolean currency;
	
	private ZeroSummary(boolean currency)
	{
		super(null);
		this.currency = currency;
	}

	public Summary accumulate(SummaryState summarystate, CrystalValue thisVal, CrystalValue prevVal)
	throws TotallerException
	{
		// A null, or for SUM, MAXIMUM and MINIMUM a numeric zero, leaves the result at zero.
		// Anything else builds a real summary from create, which starts from its own empty state.
		if (thisVal == null || (summarystate.isOrdered() && thisVal.getValueType().isNumeric() && ( (NumericValue)thisVal).getScaledDouble() == 0.0))
		{
			return this;
		}
		final Summary summary = Summary.create(summarystate, false);
		summary.prepare();
		return summary.accumulate(summarystate, thisVal, prevVal);
	}
	
	public Summary merge(Summary summary) throws TotallerException
	{
		if (summary instanceof EmptySummary || summary instanceof ZeroSummary)
		{
			// Merging with another placeholder keeps this zero.
			return this;
		}
		final Summary summary2 = Summary.wrap(summary, false);
		summary2.prepare();
		return summary2.merge(summary);
	}
	
	public CrystalValue getValue()
	{
		return (currency) ? ((CrystalValue)CurrencyValue.zero) : ((CrystalValue)NumberValue.zero);
	}
	
	public Summary reset()
	{
		return this;
	}
	
	public int compareTo(Object object)
	{
		final CrystalValue valueobject = ( (Summary)object).getValue();
		if (valueobject == null)
		{
			return 1;
		}
		final double d = ( (NumericValue)valueobject).getScaledDouble();
		// Zero is ranked against the other value: above a null or negative value, below a positive
		// one, and equal to zero.
		return 0.0 == d ? 0 : (0.0 > d ? 1 : -1);
	}
	
}
