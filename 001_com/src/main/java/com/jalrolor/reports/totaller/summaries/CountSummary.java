package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.totaller.TotallerException;

final class CountSummary extends Summary
{
    private int count = 0;

    protected CountSummary(SummaryInfo info)
    {
        super(info);
    }

    /**
     * Count the value if it is not null.
     * 
     * @param summaryInfo the info object of the summary being accumulated
     * @param dataValue the value to use for the accumulation.
     * @param followingSortValue the value that follows in sort order, null if no such value
     *            exists.
     * @return this
     */
    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue dataValue, CrystalValue followingSortValue)
        throws TotallerException
    {
        // Null values are skipped, so only non-null values are counted.
        if (dataValue != null)
        {
            count++;
        }
        return this;
    }

    /**
     * Merge other summaries into the current one
     * 
     * @param sum the summary to merge
     * @return this
     */
    @Override
    public Summary merge(Summary sum) throws TotallerException
    {
        // Null and zero summaries add nothing. Any other summary must be a CountSummary, or the
        // cast throws ClassCastException.
        if (sum instanceof NullSummary || sum instanceof NumericZeroSummary)
        {
            return this;
        }
        CountSummary cs = (CountSummary)sum;
        count += cs.count;
        return this;
    }

    /**
     * Returns a NumberValue for the summary state
     */
    @Override
    public CrystalValue getValue()
    {
        // Never null: an empty count reads 0.
        return NumberValue.fromLong((long)count);
    }

    /**
     * Returns this after resetting the summary state
     */
    @Override
    public Summary reset()
    {
        count = 0;
        return this;
    }

    /**
     * Returns 1 if I am higher than obj
     * <p>
     * Returns 0 if I am equal to obj
     * <p>
     * Returns -1 if i am less than obj
     * <p>
     * NOTE: Since this class is final, we are safe in assuming that obj is of the same class.
     */
    public int compareTo(Object obj)
    {
        CountSummary thatSum = (CountSummary)obj;
        return (count == thatSum.count) ? 0 : (count > thatSum.count ? 1 : -1);
    }

}
