/*
 * Counts distinct non-null values by collecting them in a set that is created on the first value.
 * For a string source field the set is a TreeSet ordered by the summary's comparator, so values
 * that comparator finds equal are counted once. For other types it is a HashSet, which relies on
 * equals and hashCode. Once onComplete runs, the set's size is stored in distinctCount and the set
 * is dropped, and from then on getValue and compareTo read that stored number. Merging replays the
 * other summary's values through createSummary.
 */
package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CrystalValueComparator;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 *
 * Implementation of a distinct count summary
 *
 */
class DistinctCountSummary extends Summary
{
    /**
     * Set of all non-NULL input values encountered.
     */
    private Set<CrystalValue> distinctValues = null;

    /**
     * The distinct count.
     */
    private int distinctCount = 0;

    public DistinctCountSummary( SummaryInfo summaryInfo )
    {
        super(summaryInfo);
    }


    /**
     * NULL values are ignored. String values are collected in a set ordered by
     * the summary's value comparator.
     */
    protected Summary createSummary( SummaryInfo summaryInfo,
                                       CrystalValue valueToAdd,
                                       CrystalValue oldValueToSubtract )

    {
        if (valueToAdd == null)
        {
            return this;
        }

        if (this.distinctValues == null)
        {
            // The set is null only before the first value or after completion or reset, and in
            // those states no count should have been stored yet.
            CrystalAssert.ASSERT(distinctCount == 0);
            final CrystalValueComparator compare
                = summaryInfo.getSourceField().getBaseValueType() == ValueType.string ? summaryInfo
                    .getCrystalComparator() : null;
            if (compare != null)
            {
                this.distinctValues = new TreeSet(compare);
            }
            else
            {
                this.distinctValues = new HashSet();
            }
        }

        // Adding a value already in the set changes nothing, so inputs 5, 5, 7 leave a set of size
        // 2.
        this.distinctValues.add(valueToAdd);
        return this;
    }


    protected Summary createMerged( Summary summary )
    {
        if (summary instanceof ConstantSummary || summary instanceof ZeroSummary)
        {
            return this;
        }

        DistinctCountSummary distinctCountSummary = (DistinctCountSummary)summary;
        // An incoming summary with no set has nothing to replay, so this one is returned
        // unchanged.
        if (distinctCountSummary.distinctValues == null)
        {
            return this;
        }

        // walk through incoming summary accumulating all values into the current
        // summary
        Iterator iter = distinctCountSummary.distinctValues.iterator();
        while (iter.hasNext())
        {
            CrystalValue valueToAdd = (CrystalValue)iter.next();
            // Going through createSummary creates this set when needed and removes duplicates
            // across both summaries, so {1,2} merged with {2,3} counts 3.
            createSummary(summaryInfo, valueToAdd, null);
        }

        return this;
    }

    public CrystalValue getValue()
    {
        if (this.distinctValues != null)
        {
            // While values are still being collected, the count is the live size of the set.
            return NumberValue.fromLong(this.distinctValues.size());
        }
        else
        {
            // After completion this is the stored count, and it is 0 if no value was ever added.
            return NumberValue.fromLong(distinctCount);
        }
    }

    protected void onComplete()
      throws TotallerException
    {
        super.onComplete();
        if (distinctValues != null)
        {
            distinctCount = distinctValues.size();
            // Dropping the set frees its values while the stored count keeps the result.
            distinctValues = null;
        }
    }


    protected Summary createReset()
    {
        distinctValues = null;
        distinctCount = 0;
        return this;
    }

    public int compareTo( Object o )
    {
        DistinctCountSummary that = (DistinctCountSummary)o;

        // Each side uses its live set size if it has one, otherwise its stored count, so
        // collecting and completed summaries can be compared.
        final int thisDistinctCount = distinctValues != null ? distinctValues.size() : distinctCount;
        final int thatDistinctCount = that.distinctValues != null ? that.distinctValues.size() : that.distinctCount;

        return thisDistinctCount > thatDistinctCount ? 1 : (thisDistinctCount < thatDistinctCount ? -1 : 0);
    }

}
