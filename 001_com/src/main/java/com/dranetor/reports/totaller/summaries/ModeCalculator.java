/*
 * Picks a value by frequency from a map of values to their counts. Rank 1 finds the most frequent
 * value with a single pass over the map. Higher ranks re-sort the entries by descending count,
 * breaking ties with the map's own key order, and take the entry at that position. calculate
 * forwards its arguments unchanged to rankedValue.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeSet;

/**
 * Computes a mode out a sorted value map.
 *
 */
class ModeCalculator implements ISortedValueBasedSummaryCalculator
{
    static CrystalValue rankedValue(SortedMap<CrystalValue, Integer> sortedFrequencyMap, ValueType valueType,
                                    SummaryOperation summaryOp, int rank)
    {
        //need to use final to use in Comparator below
        final int localRank = rank;
        // The rank counts distinct values, so a map with fewer keys than the rank, or a null map,
        // gives null. The rank must be at least 1 for the index taken below to be valid.
        if(sortedFrequencyMap != null && sortedFrequencyMap.size() >= localRank)
        {
            if(localRank == 1)
            {
                int maxCount = 0;
                CrystalValue value = null;

                for(Map.Entry<CrystalValue, Integer> entry : sortedFrequencyMap.entrySet())
                {
                    int count = entry.getValue();
                    // The test is strictly greater, so among values with equal top counts the
                    // first one in the map's order wins. With the map {a=3, b=1, c=3}, rank 1
                    // gives a.
                    if(count > maxCount)
                    {
                        maxCount = count;
                        value = entry.getKey();
                    }
                }

                return value;
            }
            else
            {

                //for rank > 1, order by frequency (most frequent first) and then by the map's sort order

                //this will return the i-th element
                //so use a sorted set
                final Comparator comparator = sortedFrequencyMap.comparator();
                // Entries are ordered by descending count, and equal counts fall back to the map's
                // key comparator. Because no two keys compare equal, the TreeSet keeps every
                // entry.
                Comparator<Map.Entry<CrystalValue, Integer>> comp = new Comparator<Map.Entry<CrystalValue, Integer>>()
                {
                    @Override
                    public int compare(Map.Entry<CrystalValue, Integer> obj1, Map.Entry<CrystalValue, Integer> obj2)
                    {
                        if (obj1 == null)
                        {
                            return (obj2 == null) ? 0 : 1;
                        }
                        else if (obj2 == null)
                        {
                            return -1;
                        }
                        else if (Objects.equals(obj1.getValue(), obj2.getValue()))
                        {
                            return comparator.compare(obj1.getKey(), obj2.getKey());
                        }
                        else if (obj1.getValue() < obj2.getValue())
                        {
                            return 1;
                        }
                        return -1;
                    }
                };
                TreeSet<Map.Entry<CrystalValue, Integer>> set = new TreeSet<Map.Entry<CrystalValue, Integer>>(comp);
                set.addAll(sortedFrequencyMap.entrySet());
                // Rank is 1-based. With {a=3, b=1, c=3} the set orders a, c, b, so rank 2 gives c
                // and rank 3 gives b.
                return (CrystalValue) set.toArray(new Map.Entry[set.size()])[localRank - 1].getKey();
            }

        }
        else
                return null;
    }

    @Override
    public CrystalValue calculate(SortedMap<CrystalValue, Integer> sortedValueMap, ValueType valueType, SummaryOperation op, int rank)
    {
        return rankedValue(sortedValueMap, valueType, op, rank);
    }

    /**
     * Shared instance; the calculator holds no state of its own.
     */
    static final ModeCalculator INSTANCE = new ModeCalculator();
}
