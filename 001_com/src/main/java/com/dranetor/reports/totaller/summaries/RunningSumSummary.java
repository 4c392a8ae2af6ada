/*
 * Keeps a running sum of numeric inputs together with how many were added, returning the sum as a
 * currency or number value, or null when nothing was added.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

final class RunningSumSummary extends Summary
{
	/**
	 * Counts non-null inputs only; a zero count is what makes getValue return null, even though
	 * the sum could also be 0.0 after real inputs.
	 */
	private int count = 0;
	private double sum = 0.0;

	protected RunningSumSummary(SummaryInfo summInfo)
    {
        super(summInfo);
    }
	
    @Override
    protected Summary createSummary(SummaryInfo summInfo, CrystalValue objData, CrystalValue peekData) throws TotallerException
    {
        if (objData != null)
		{
	        sum += ((NumericValue)objData).getScaledDouble();
			count++;
		}

        return this;
    }

    @Override
    protected Summary createMerged(Summary summary) throws TotallerException
    {
        // Constant and zero summaries add nothing; any other kind must be a RunningSumSummary for
        // the cast below.
        if ((summary instanceof ConstantSummary)
			|| 
		    (summary instanceof ZeroSummary))
            return this;

        RunningSumSummary sObj = (RunningSumSummary)summary;        
        
		sum += sObj.sum;
		count += sObj.count;

		return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // Return NULL if nothing has been calculated
		if (count != 0)
			return ((summaryInfo.getField().getValueType() == ValueType.currency)
				? CurrencyValue.fromScaledDouble(sum)
				: NumberValue.fromScaledDouble(sum));
		return (null);
    }


    @Override
    protected Summary createReset()
    {
	    sum = 0.0;
	    count = 0;
        return this;
    }

    @Override
    public int compareTo(Object obj)
    {
		// Orders by sum alone, so an empty summary and one whose inputs total 0.0 compare equal.
		RunningSumSummary s = (RunningSumSummary) obj;

		return ((sum == s.sum)
			? 0
			: ((sum > s.sum) ? 1 : -1));
    }
}
