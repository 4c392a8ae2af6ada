/*
 * Stands in for a summary that has seen nothing, always reporting number or currency zero through
 * two shared instances. When a value that counts arrives, or a real summary is merged in, it
 * builds a new summary, feeds it zero first and then the new data, and returns that instead of
 * itself.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

final class ZeroSummary extends Summary 
{
	public static final ZeroSummary NUMBER_ZERO = new ZeroSummary(false);
	public static final ZeroSummary CURRENCY_ZERO = new ZeroSummary(true);	
	
	private final boolean currency;
	
	private ZeroSummary(boolean currency) 
	{
		super(null);
		this.currency = currency;
	}
	
	@Override
	protected Summary createSummary(SummaryInfo summInfo, CrystalValue objData, CrystalValue peekData) throws TotallerException 
	{
		if (objData != null)
		{
        	// Zero inputs are dropped only when the info skips zero values; a non-numeric or
        	// nonzero value, or any value when zeros are kept, triggers the replacement.
        	if (!summInfo.skipsZeroValues() || 
				!objData.getValueType().isNumeric() || 
				((NumericValue)objData).getScaledDouble() != 0)
				return (Summary.create(summInfo, false).summarize(summInfo, getValue(), peekData).summarize(summInfo, objData, peekData));

			return this;
		}
		else
		{
			return this;
		}
	}

	@Override
	protected Summary createMerged(Summary summary) throws TotallerException 
	{
		if ((summary instanceof ConstantSummary) 
			|| 
			(summary instanceof ZeroSummary))
			return this;	

		return (Summary.forSummary(summary, false).mergeWith(this).mergeWith(summary));
	}

	@Override
	public CrystalValue getValue() 
	{
		if (currency)
			return (CurrencyValue.zero);
		
		return NumberValue.zero;
	}
	
	@Override
	protected Summary createReset()
	{
		// Do nothing. It always has zero as its value.
		return this;
	}
			
    @Override
    public int compareTo(Object obj)
    {
        CrystalValue value = ((Summary) obj).getValue();
        if(value == null)
            return 1;
        double scaledDouble = ((NumericValue)value).getScaledDouble();
        // Returns the sign of zero minus the other value: against 5 it gives -1, against -3 it
        // gives 1, and a null value counts as smaller.
        return (0.0 == scaledDouble ? 0 : ((0.0 > scaledDouble) ? 1 : -1));
    }
}
