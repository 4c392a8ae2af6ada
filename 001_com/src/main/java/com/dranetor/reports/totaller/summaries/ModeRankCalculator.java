/*
 * Picks the value with the N-th highest occurrence count from a sorted map of distinct values to
 * their counts. Rank 1 takes a single linear pass. Higher ranks re-sort all entries by count
 * descending, break ties by the map's key order, and index into the result. The shared INSTANCE
 * exposes this through calculate.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

class ModeRankCalculator implements ISortedValueBasedSummaryCalculator
{
    static CrystalValue computeModeRank(SortedMap<CrystalValue, Integer> sortedValues, ValueType type, SummaryOperation operation, int N)
    {
        int rank = N;
        // A null map, or fewer distinct values than the requested rank, means no such mode exists,
        // so null is returned.
        if (sortedValues == null || sortedValues.size() < rank)
            return null;

        if (rank == 1)
        {
            int count = 0;
            CrystalValue modeValue = null;
            for (Map.Entry<CrystalValue, Integer> e : sortedValues.entrySet())
            {
                int tmp = e.getValue().intValue();
                // The strict comparison keeps the earliest key in map order among tied counts;
                // e.g. {a:2, b:5, c:5} yields b.
                if (tmp > count)
                {
                    count = tmp;
                    modeValue = e.getKey();
                }
            }
            return modeValue;
        }

        // sort entries by count descending, then by the map's own key order
        final Comparator<? super CrystalValue> baseComparator = sortedValues.comparator();
        Comparator<Map.Entry<CrystalValue, Integer>> ordering = new Comparator<Map.Entry<CrystalValue, Integer>>()
        {

            public int compare(Map.Entry<CrystalValue, Integer> o1, Map.Entry<CrystalValue, Integer> o2)
            {
                if (o1 == null)
                    return (o2 == null) ? 0 : 1;

                if (o2 == null)
                    return -1;

                if (o1.getValue().intValue() == o2.getValue().intValue())
                    return baseComparator.compare(o1.getKey(), o2.getKey());
                else if (o1.getValue().intValue() < o2.getValue().intValue())
                    return 1;
                else
                    return -1;
            }

        };
        // A TreeSet drops entries its comparator calls equal, but count ties fall through to the
        // key comparator and map keys are distinct, so every entry survives.
        SortedSet<Map.Entry<CrystalValue, Integer>> temp = new TreeSet<Map.Entry<CrystalValue, Integer>>(ordering);
        temp.addAll(sortedValues.entrySet());
        Object[] items = temp.toArray();
        // With {a:2, b:5, c:5} the order is b, c, a, so rank 2 returns c.
        return ((Map.Entry<CrystalValue, Integer>) items[rank - 1]).getKey();
    }

    public CrystalValue calculate(SortedMap<CrystalValue, Integer> sortedValues, ValueType type, SummaryOperation operation, int param)
    {
        return computeModeRank(sortedValues, type, operation, param);
    }

    static final ModeRankCalculator INSTANCE = new ModeRankCalculator();
}
