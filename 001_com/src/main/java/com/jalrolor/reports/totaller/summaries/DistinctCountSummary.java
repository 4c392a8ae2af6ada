package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.UseCounted;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.SortedCollection;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CrystalValueComparator;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.Comparator;

class DistinctCountSummary extends Summary
{
    /**
     * May be shared with other summaries through merge. A holder copies the values before changing
     * them while the use count is above one.
     */
    private DistinctValues values = null;
    /**
     * Holds the size once finish has released the values.
     */
    private int cachedCount = 0;

    public DistinctCountSummary(SummaryInfo info)
    {
        super(info);

        CrystalValueComparator keyComparator = info.getValueComparator();

        values = new DistinctValues(keyComparator);
        // Starts with a single use, held by this summary.
        values.addUse();
    }

    /**
     * Add the DataValue to the values we already have.
     * 
     * @param summaryInfo the info object of the summary to be accumulated
     * @param dataValue the value to use for the accumulation. The value is ignored if it is null.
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
            addValue(dataValue);
        }
        return this;
    }

    // add all of the values of the other summary to this one
    @Override
    public Summary merge(Summary sum) throws TotallerException
    {
        if ((sum instanceof NullSummary) || (sum instanceof NumericZeroSummary))
        {
            return this;
        }
        DistinctCountSummary dcs = (DistinctCountSummary)sum;
        // when we have no values yet, share the other summary's values instead of copying them;
        // the use count makes a later change copy them first.
        if (values.size() == 0)
        {
            values.removeUse();
            values = dcs.values;
            values.addUse();
        }
        else
        {
            // A shared collection is copied first, so the other holders do not see these
            // additions.
            if (values.getUseCount() > 1)
            {
                rebuildValues();
            }
            values.addAll(dcs.values);
        }
        return this;
    }

    /**
     * return the count of distinct values
     * 
     * @return NumberValue for the summary state
     */
    @Override
    public CrystalValue getValue()
    {
        // values is null only after finish, and then the count comes from the cache.
        if (values != null)
        {
            return NumberValue.fromLong(values.size());
        }
        else
        {
            return NumberValue.fromLong(cachedCount);
        }
    }

    @Override
    public void finish()
    {
        // After this, values is null, so only getValue and compareTo still work. reset, merge and
        // accumulate need the values.
        if (values.getUseCount() > 1)
        {
            rebuildValues();
        }
        cachedCount = values.size();
        values.removeUse();
        values = null;
    }

    // clear the list of distinct values in anticipation of new ones.
    @Override
    public Summary reset()
    {
        // the values are cleared once their last use is removed.
        values.removeUse();

        // constructing a new CrystalValueComparator for the values rather than re-using the one
        // from the SummaryInfo.
        CrystalValueComparator keyComparator = new CrystalValueComparator(info.getComparator());
        values = new DistinctValues(keyComparator);
        values.addUse();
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
        DistinctCountSummary thatSumm = (DistinctCountSummary)obj;
        // A finished summary compares by its cached count.
        int count = (values != null) ? values.size() : cachedCount;
        int thatCount = (thatSumm.values != null) ? thatSumm.values.size() : thatSumm.cachedCount;
        return (count == thatCount) ? 0 : (count > thatCount ? 1 : -1);
    }

    private void rebuildValues()
    {
        // The copy keeps the same comparator, and this summary moves its use onto the copy. The
        // old collection stays intact while others still hold it.
        DistinctValues newValues = new DistinctValues(values.getComparator());
        newValues.addAll(values);
        newValues.addUse();
        values.removeUse();
        values = newValues;
    }

    private void addValue(CrystalValue dataValue)
    {
        if (dataValue == null)
        {
            return;
        }
        if (values.getUseCount() > 1)
        {
            rebuildValues();
        }
        values.add(dataValue);
    }

    /**
     * Sorted collection of distinct values with a use count. The values are cleared when the last
     * use is removed.
     */
    private class DistinctValues extends SortedCollection implements UseCounted
    {
        private int refCount = 0;

        DistinctValues()
        {
            super();
        }

        DistinctValues(Comparator comparator)
        {
            super(comparator);
        }

        @Override
        public void addUse()
        {
            ++refCount;
        }

        @Override
        public void removeUse()
        {
            // Removing more uses than were added trips the assert.
            CrystalAssert.assertTrue(refCount > 0);
            --refCount;
            if (refCount == 0)
            {
                clear();
            }
        }

        @Override
        public int getUseCount()
        {
            return refCount;
        }
    }
}
