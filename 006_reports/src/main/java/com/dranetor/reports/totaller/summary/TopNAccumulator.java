/*
 * Finds the value at a given rank among all accumulated values, counting duplicates, where the
 * rank is the context's range type. Each distinct value is kept once in a sorted list with a count
 * of how often it occurred. accumulate and merge add to those counts, then trimEntries drops
 * entries that can no longer be the answer. computeTop walks the list adding counts until they
 * reach the rank, so with the descending order used for NTH_LARGEST a rank of 3 yields the third
 * largest value.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.collections.SortedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.CountedValue;
import com.dranetor.reports.totaller.summaries.DescendingComparator;

import java.util.Iterator;

class TopNAccumulator extends Accumulator
{
    // sorted counted values, trimmed to those needed to reach the range.
    private SortedList entries = null;

    // standard constructor
    public TopNAccumulator(SummaryContext context)
    {
        super(context);
        // NTH_LARGEST orders entries with DescendingComparator; every other kind uses the list's default
        // ordering.
        if (context.getKind() == Comparator2.NTH_LARGEST)
        {
            DescendingComparator comparator = new DescendingComparator();
            entries = new SortedList(comparator);
        }
        else
        {
            entries = new SortedList();
        }
    }

    public Accumulator accumulate(SummaryContext summary, Value start, Value end) throws TotallerException
    {
        if (start != null)
        {
            // first check for it if it doesn't already exist.
            CountedValue value = CountedValue.create(start, 1, summary.getComparator());
            // indexOf finds an equal counted value already in the list, so each distinct value
            // keeps one entry whose count grows.
            int i = entries.indexOf(value);
            if (i != -1)
            {
                // yes, get it.
                CountedValue other = (CountedValue) entries.get(i);
                CrystalAssert.check(value.equals(other));
                other.addCount(1);
            }
            else
            {
                // no, add it.
                entries.add(value);
            }
            trimEntries();
        }

        return this;
    }

    public Accumulator merge(Accumulator to) throws TotallerException
    {
        if ((to instanceof EmptyAccumulator) || (to instanceof ZeroAccumulator))
        {
            return this;
        }

        TopNAccumulator from = (TopNAccumulator) to;
        Iterator iterator = from.entries.iterator();
        while (iterator.hasNext())
        {
            CountedValue other = (CountedValue) iterator.next();

            // first check for it if it doesn't already exist.
            int i = entries.indexOf(other);
            if (i != -1)
            {
                // yes, get it.
                CountedValue com = (CountedValue) entries.get(i);
                CrystalAssert.check(other.equals(com));
                com.addCount(other.getCount());
            }
            else
            {
                // A new CountedValue is added rather than the other accumulator's object, so later
                // addCount calls here leave the merged accumulator's entries unchanged.
                CountedValue counted = CountedValue.create(other.getValue(), other.getCount(), context.getComparator());
                entries.add(counted);
            }
            trimEntries();
        }
        return this;
    }

    public Value getResult()
    {
        // Null when nothing was accumulated, and also when the counts in total stay below the
        // range.
        return (!entries.isEmpty()) ? computeTop() : null;
    }

    public Accumulator reset()
    {
        // Clears in place and keeps this accumulator as the one to use.
        this.entries.clear();
        return this;
    }

    public int compareTo(Object object)
    {
        TopNAccumulator other = (TopNAccumulator)object;

        Value thisValue = this.computeTop();
        Value otherValue = other.computeTop();

        int result = 0;
        // A missing top value sorts below any present one.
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

    // drops the entries after the one at which the counts reach the range
    private void trimEntries()
    {
        if (entries.isEmpty())
        {
            return;
        }

        int numEntries = 0;
        int range = context.getRangeType();

        int size = entries.size();
        int topoffset;
        // With range 3 and counts 2, 1, 4, the running total reaches 3 at index 1, so only the
        // entry at index 2 is removed. If the total never reaches the range, topoffset ends at
        // size and nothing is removed.
        for (topoffset = 0; topoffset < size; topoffset++)
        {
            numEntries += ((CountedValue) entries.get(topoffset)).getCount();
            if (numEntries >= range)
            {
                break;
            }
        }

        // remove entries from topoffset+1 to the end
        int toindex = size;
        int fromindex = topoffset + 1;
        // Removes from the end backwards so the indices still to be removed do not shift. Dropped
        // entries lie past the point where the counts reach the range; counts only grow and
        // entries are only added, so that point never moves later and they cannot become the
        // result.
        for (int i = toindex; i > fromindex; i--)
        {
            entries.remove(i - 1);
        }
    }

    // returns the value at which the counts reach the range, or null.
    private Value computeTop()
    {
        int numEntries = 0;
        int range = context.getRangeType();

        Iterator iterator = entries.iterator();
        while (iterator.hasNext())
        {
            CountedValue counted = (CountedValue) iterator.next();

            numEntries += counted.getCount();

            // The first entry at which the running count reaches the range holds the answer;
            // counts A 2, B 1 with range 3 give B.
            if (numEntries >= range)
            {
                return counted.getValue();
            }
        }
        return null;
    }
}
