package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.TotallerException;

class MaxMinSummary extends Summary
{
    private CrystalValue extremum = null;

    public MaxMinSummary(SummaryInfo info)
    {
        super(info);
    }

    /**
     * Add the DataValue to the extremum that we already have. Null values are ignored.
     * 
     * @param summaryInfo the info object for the summary to be accumulated
     * @param dataValue the value to use for the accumulation.
     * @param followingSortValue the value that follows in sort order, null if no such value
     *            exists.
     * @return this
     */
    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue dataValue, CrystalValue followingSortValue)
        throws TotallerException
    {
        if (dataValue != null)
        {
            if (extremum == null)
            {
                // The first non-null value becomes the extremum without any comparison.
                extremum = dataValue;
            }
            else
            {
                // Only a strictly smaller value (minimum) or strictly larger value (maximum)
                // replaces it, so among equal values the first one seen is kept.
                if ((summaryInfo.getOperation() == SummaryOperation.minimum && dataValue.compareTo(extremum, summaryInfo.getComparator()) < 0)
                    || (summaryInfo.getOperation() == SummaryOperation.maximum && extremum.compareTo(dataValue, summaryInfo.getComparator()) < 0))
                {
                    extremum = dataValue;
                }
            }
        }
        return this;
    }

    @Override
    public Summary merge(Summary sum) throws TotallerException
    {
        if (sum instanceof NullSummary)
        {
            return this;
        }
        // The other summary's value goes through accumulate with this summary's own info. A null
        // value from it is ignored.
        return accumulate(info, sum.getValue(), null);
    }

    /**
     * Returns the extremum, or null if there is none
     */
    @Override
    public CrystalValue getValue()
    {
        return extremum;
    }

    /**
     * Returns this after resetting the summary state
     */
    @Override
    public Summary reset()
    {
        extremum = null;
        return this;

    }

    /**
     * Returns 1 if I am higher than obj
     * <p>
     * Returns 0 if I am equal to obj
     * <p>
     * Returns -1 if i am less than obj
     */
    public int compareTo(Object obj)
    {
        MaxMinSummary thatSumm = (MaxMinSummary)obj;
        // A summary with no extremum sorts below any that has one.
        if (extremum == null)
        {
            return thatSumm.extremum == null ? 0 : -1;
        }
        else if (thatSumm.extremum == null)
        {
            return 1;
        }
        else
        {
            if (info.getOperation() == SummaryOperation.maximum)
            {
                return extremum.compareTo(thatSumm.extremum, info.getComparator());
            }
            else
            {
                // For minimum the comparison is reversed, so the smaller minimum ranks higher.
                return thatSumm.extremum.compareTo(extremum, info.getComparator());
            }
        }
    }
}
