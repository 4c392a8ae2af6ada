/*
 * Finds the value at which the running count of sorted distinct values first reaches the state's
 * limit. NTH_LARGEST orders the list with DescendingComparator, and the other type sent here uses
 * the list's default order. Each distinct value is a FrequencyEntry with a count. accumulate and
 * merge raise counts or insert entries and then call trim. getValue and compareTo both read the
 * result through computePercentile.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;
import java.util.Iterator;

class PercentileSummary extends Summary
{
    /**
     * Holds no two equal entries, because a match found by find has its count raised instead of
     * being added again.
     */
    private SortedList entries = null;

    public PercentileSummary(SummaryState summarystate)
    {
        super(summarystate);
        if (summarystate.getSummaryType() == Comparator2.NTH_LARGEST)
        {
            final Comparator comparator = new DescendingComparator();
            entries = new SortedList(comparator);
        }
        else
        {
            entries = new SortedList();
        }
    }

    public Summary accumulate(SummaryState summarystate, CrystalValue thisVal, CrystalValue prevVal) throws TotallerException
    {
        if (thisVal != null)
        {
            final FrequencyEntry percentile = FrequencyEntry.create(thisVal, 1, summarystate.getComparator());
            // find gives -1 when no equal entry is present.
            final int pos = entries.find(percentile);
            if (pos != -1)
            {
                final FrequencyEntry other = (FrequencyEntry)entries.get(pos);
                Assertions.check(percentile.equals(other));
                other.addCount(1);
            }
            else
            {
                entries.add(percentile);
            }
            trim();
        }
        return this;
    }

    public Summary merge(Summary summary) throws TotallerException
    {
        if (summary instanceof EmptySummary || summary instanceof ZeroSummary)
        {
            return this;
        }
        final PercentileSummary percentilesummary = (PercentileSummary)summary;
        final Iterator itr = percentilesummary.entries.iterator();
        while (itr.hasNext())
        {
            final FrequencyEntry percentile = (FrequencyEntry)itr.next();
            final int pos = entries.find(percentile);
            if (pos != -1)
            {
                final FrequencyEntry p = (FrequencyEntry)entries.get(pos);
                Assertions.check(percentile.equals(p));
                p.addCount(percentile.getCount());
            }
            else
            {
                // A new entry built with this summary's comparator is added instead of the other
                // summary's own object, so the two lists do not share entries.
                final FrequencyEntry m2 = FrequencyEntry.create(percentile.getValue(), percentile.getCount(), context.getComparator());
                entries.add(m2);
            }
            // Trimming after each entry keeps the list short during a large merge.
            trim();
        }
        return this;
    }

    public CrystalValue getValue()
    {
        if (!entries.isEmpty())
        {
            return computePercentile();
        }
        return null;
    }

    public Summary reset()
    {
        entries.clear();
        return this;
    }

    public int compareTo(Object object)
    {
        final PercentileSummary o = (PercentileSummary)object;

        final CrystalValue tv1 = computePercentile();
        final CrystalValue tv2 = o.computePercentile();
        if (tv1 == null)
        {
            return (tv2 == null) ? 0 : -1;
        }
        else if (tv2 == null)
        {
            return 1;
        }
        // A summary whose total count never reaches the limit has no value and sorts first.
        return tv1.compareTo(tv2, context.getComparator());
    }

    // Drops the entries after the one at which the running count reaches the limit.
    private void trim()
    {
        if (entries.isEmpty())
        {
            return;
        }
        final int limit = context.getLimit();

        int sum = 0;
        int n = 0;
        final int nMax = entries.size();
        for (; n < nMax; n++)
        {
            sum += ((FrequencyEntry)entries.get(n)).getCount();
            if (sum >= limit)
            {
                break;
            }
        }

        // Example: counts 2, 3, 1, 4 with limit 4 stop at n = 1 with a total of 5, so the last two
        // entries go. Those entries can never become the answer, because later inserts and count
        // increases only raise the total in front of them. If the limit is never reached, n ends
        // at size and nothing is removed.
        final int upTo = n + 1;
        // Removing from the end keeps the earlier indexes valid.
        for (int i = nMax; i > upTo; i--)
        {
            entries.remove(i - 1);
        }
    }

    private CrystalValue computePercentile()
    {
        int sum = 0;
        final int limit = context.getLimit();

        final Iterator itr = entries.iterator();
        while (itr.hasNext())
        {
            final FrequencyEntry percentile = (FrequencyEntry)itr.next();
            sum += percentile.getCount();
            if (sum >= limit)
            {
                // With counts 2, 3, 1, 4 and limit 4 this returns the second value; the result is
                // null when all counts together stay below the limit.
                return percentile.getValue();
            }
        }
        return null;
    }
}
