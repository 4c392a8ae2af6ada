/*
 * Finds the N-th smallest value, or the N-th largest for NTH_LARGEST, of a multiset held as a
 * sorted map from value to occurrence count. It walks the keys in order and accumulates counts
 * until they reach N. Returns null for a null or empty map, or when N exceeds the total count.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.Map;
import java.util.SortedMap;

class NthValueCalculator implements ISortedValueBasedSummaryCalculator
{
    static CrystalValue computeNthValue(SortedMap<CrystalValue, Integer> sortedValues, ValueType type, SummaryOperation operation, int N)
    {
        if (sortedValues == null || sortedValues.size() <= 0)
            return null;

        int rank = N;
        int count = 0;
        if (operation == SummaryOperation.NTH_LARGEST)
        {
            // The entry set is copied to an array so it can be walked backwards from the largest
            // key; e.g. {1:2, 3:1, 7:3} with N=4 reaches 3 at key 7, then 4 at key 3, and returns
            // 3.
            Object[] items = sortedValues.entrySet().toArray();
            for (int i = items.length - 1; i >= 0; --i)
            {
                Map.Entry<CrystalValue, Integer> entry = (Map.Entry<CrystalValue, Integer>) items[i];
                count += entry.getValue().intValue(); // increase count
                if (count >= rank) // when the count is at least N, we get the
                                   // Nth item from the bottom => N-top item
                    return entry.getKey();
            }
        }
        else
        {
            // Ascending walk: with the same map and N=3, the count is 2 at key 1 and 3 at key 3,
            // so 3 is the third smallest.
            for (Map.Entry<CrystalValue, Integer> entry : sortedValues.entrySet())
            {
                count += entry.getValue().intValue(); // increase count
                if (count >= rank) // when the count is at least N, we found the
                                   // value
                    return entry.getKey();
            }
        }
        return null;
    }

    public CrystalValue calculate(SortedMap<CrystalValue, Integer> sortedValues, ValueType type, SummaryOperation operation, int param)
    {
        return computeNthValue(sortedValues, type, operation, param);
    }

    static final NthValueCalculator INSTANCE = new NthValueCalculator();
}
