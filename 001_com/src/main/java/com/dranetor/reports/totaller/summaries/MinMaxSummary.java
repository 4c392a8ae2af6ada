/*
 * Tracks a single extreme value, either the minimum or the maximum depending on the operation.
 * Each incoming value is compared with the current extreme using the summary's comparator. Merging
 * treats the other summary's result as one more incoming value, so partial results combine through
 * the same path as raw data.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

class MinMaxSummary extends Summary
{
    private CrystalValue extreme = null;

    public MinMaxSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected Summary createSummary(SummaryInfo si, CrystalValue createCrystalValueObject,
                                 CrystalValue whatever) throws TotallerException
    {
        // Null values are ignored. The first non-null value always becomes the extreme, whatever
        // the operation.
        if (createCrystalValueObject != null)
        {
            if (extreme == null)
            {
                // A replacement happens only on a strict improvement, so on a tie the value seen
                // earlier is kept. For MINIMUM with extreme 5, an incoming 3 replaces it but
                // another 5 does not.
                extreme = createCrystalValueObject;
            }
            else if ( 
            	si.getOperation() == SummaryOperation.MINIMUM &&
                createCrystalValueObject.compareTo(extreme, si.getComparator()) < 0
              ||
                si.getOperation() == SummaryOperation.MAXIMUM &&
                 extreme.compareTo(createCrystalValueObject, si.getComparator()) < 0
                )
            {
                extreme = createCrystalValueObject;
            }
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other) throws TotallerException
    {
        // we treat the other summary's result as just another piece of data
        // and throw it to the accumulate function.
        if(other instanceof ConstantSummary)
        {
            return this;
        }
        // The other summary's value passes through createSummary, so a null value from an empty
        // summary is ignored there. The second argument is null because it is not read.
        return createSummary(summaryInfo, other.getValue(), null);
    }

    @Override
    public CrystalValue getValue()
    {
        return extreme;
    }

    @Override
    protected Summary createReset()
    {
        extreme = null;
        return this;
    } // reset()

    @Override
    public int compareTo(Object o)
    {
        MinMaxSummary s = (MinMaxSummary) o;
        // A null extreme sorts below any set value, and two null extremes compare as equal.
        if (this.extreme == null)
        {
            return (s.extreme == null) ? 0 : -1;
        }
        else if (s.extreme == null)
        {
            return 1;
        }
        else
        {
            // For MAXIMUM the larger extreme sorts higher. For MINIMUM the arguments are swapped
            // so that the smaller minimum sorts higher: minima 2 and 7 make 2 the greater summary.
            if (summaryInfo.getOperation() == SummaryOperation.MAXIMUM)
            {
                return this.extreme.compareTo(s.extreme, summaryInfo.getComparator());
            }
            else // MIN
            {
                return s.extreme.compareTo(this.extreme, summaryInfo.getComparator());
            }
        }
    } // compareTo()
}
