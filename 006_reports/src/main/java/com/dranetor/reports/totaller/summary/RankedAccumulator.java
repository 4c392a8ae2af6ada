package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.summaries.CountedValue;
import com.dranetor.reports.totaller.summaries.CountedValueComparator;

import java.util.Iterator;

/**
 * Returns the value at a given rank of the counted values.
 */
class RankedAccumulator extends CountedSummary
{
    /**
     * Holds the result once the values collection has been released.
     */
    private Value cachedValue = null;

    // standard constructor
    public RankedAccumulator(SummaryContext context)
    {
        super(context);
    }

    public Value getResult()
    {
        // The rank is the context's range parameter, counted from one.
        return getValueAt(context.getRangeType());
    }

    public int compareTo(Object object)
    {
        return compareAt(object, context.getRangeType());
    }

    // get the value at the specified rank
    protected Value getValueAt(int range)
    {
        return computeValue(range);
    }

    // compares the value of the nth range, with the same of the passed in object.
    protected int compareAt(Object object, int range)
    {
        int result = 0;

        RankedAccumulator other = (RankedAccumulator)object;
        Value thisValue = this.computeValue(range);
        Value otherValue = other.computeValue(range);

        if (thisValue == null)
        {
            result = (otherValue == null) ? 0 : -1;
        }
        else if (otherValue == null)
        {
            result = 1;
        }
        else
        {
            result = thisValue.compareTo(otherValue, context.getComparator());
        }

        return result;
    }

    // compute the value at the specified range. returns null if not possible.
    Value computeValue(int range)
    {
        // once the values collection has been released, the cached value is returned.
        if (cachedValue != null)
        {
            // Once set, it is returned for any range, because the values it came from are gone.
            return cachedValue;
        }

        // Fewer distinct values than the rank gives null.
        if (values.size() < range)
        {
            return null;
        }

        Value result = null;
        // Rank 1 is the value with the highest count. On a tie the first in iteration order wins,
        // because the test is strictly greater. This branch returns directly, so it never caches
        // the result or releases the values.
        if (range == 1)
        {
            Iterator iterator = values.iterator();
            int currentLevel = 0;

            CountedValue currentValue = null;
            while (iterator.hasNext())
            {
                CountedValue tempCurrentValue = (CountedValue) iterator.next();
                int tempCurrentLevel = tempCurrentValue.getCount();
                if (tempCurrentLevel > currentLevel)
                {
                    currentValue = tempCurrentValue;
                    currentLevel = tempCurrentLevel;
                }
            }

            return currentValue.getValue();
        }
        else
        {
            // Other ranks sort a copy by SummaryComparator; rank 3, for example, takes the entry
            // at index 2.
            CountedValueComparator comparator = new CountedValueComparator();
            SortedList list = new SortedList(comparator);
            list.addAll(values);

            // range is one-based
            CountedValue temp = (CountedValue)list.get(range - 1);
            result = temp.getValue();
            list.clear();
        }

        // After release, values is null and later calls depend on cachedValue.
        if (finished)
        {
            cachedValue = result;
            values = null;
        }
        return result;
    }
}
