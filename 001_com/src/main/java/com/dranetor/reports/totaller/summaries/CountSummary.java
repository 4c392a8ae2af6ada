/*
 * Counts the non-null first values it is given; the second value is ignored. The result is a
 * NumberValue that is zero, not null, when nothing has been counted.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.totaller.TotallerException;

final class CountSummary extends Summary
{
    private int count = 0;

    protected CountSummary(SummaryInfo summaryInfo)
    {
        super(summaryInfo);
    }

    @Override
    protected Summary createSummary(SummaryInfo summaryInfo,
        CrystalValue val1, CrystalValue val2) throws TotallerException
    {
        // Only a non-null first value increments the count.
        if (val1 != null)
        {
            count++;
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other) throws TotallerException
    {
        // Constant and zero summaries add nothing to the count; any other summary must be a
        // CountSummary or the cast throws.
        if(other instanceof ConstantSummary ||
                other instanceof ZeroSummary)
        {
            return this;
        }
        CountSummary that = (CountSummary)other;
        this.count += that.count;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        return NumberValue.fromLong(this.count);
    }

    @Override
    protected Summary createReset()
    {
        count = 0;
        return this;
    }

    @Override
    public int compareTo(Object other)
    {
        CountSummary that = (CountSummary) other;
        // Orders summaries by their raw counts, so a larger count sorts higher.
        return (this.count == that.count) ? 0 : ((this.count > that.count) ? 1 : -1);
    }
}
