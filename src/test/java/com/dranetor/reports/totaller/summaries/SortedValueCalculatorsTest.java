/*
 * Checks the summary calculators that work on a value-to-count map in ascending key order. Nth
 * largest and nth smallest count each duplicate. Nth most frequent ranks by count, with ties in
 * key order. Mode picks the first key among equal highest counts.
 */
package com.dranetor.reports.totaller.summaries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.torvevia.reports.datainterface.SummaryOperation;
import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;
import org.junit.jupiter.api.Test;

class SortedValueCalculatorsTest {

    /** Value-to-count map in ascending numeric order, built from pairs (value, count). */
    private static SortedMap<CrystalValue, Integer> counts(long... pairs) {
        // The comparator orders keys by their scaled long, so numeric keys ascend.
        SortedMap<CrystalValue, Integer> map = new TreeMap<CrystalValue, Integer>(
                Comparator.comparingLong((CrystalValue v) -> ((NumericValue) v).getScaledLong()));
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(NumberValue.fromLong(pairs[i]), (int) pairs[i + 1]);
        }
        return map;
    }

    private static long value(CrystalValue v) {
        // Dividing by 100 undoes the scaling in getScaledLong for these whole numbers, so 5 reads
        // back as 5.
        return ((NumericValue) v).getScaledLong() / 100;
    }

    @Test
    void nthLargestAndSmallestCountDuplicates() {
        ISortedValueBasedSummaryCalculator calc = NthValueCalculator.INSTANCE;
        // Expanded by count, the values are 5, 5, 9: the largest is 9, and the second largest is
        // 5.
        SortedMap<CrystalValue, Integer> map = counts(5, 2, 9, 1);
        assertEquals(9, value(calc.calculate(map, null, SummaryOperation.NTH_LARGEST, 1)));
        assertEquals(5, value(calc.calculate(map, null, SummaryOperation.NTH_LARGEST, 2)));
        // The third smallest of 5, 5, 9 is 9; there is no fourth, so the result is null.
        assertEquals(9, value(calc.calculate(map, null, SummaryOperation.NTH_SMALLEST, 3)));
        assertNull(calc.calculate(map, null, SummaryOperation.NTH_SMALLEST, 4));
    }

    @Test
    void nthMostFrequentBreaksTiesByKeyOrder() {
        ISortedValueBasedSummaryCalculator calc = ValueCalculator.INSTANCE;
        // 1 occurs three times, 2 five times and 3 three times. 2 is the most frequent, and 1
        // beats 3 for second place because it comes first in the map.
        SortedMap<CrystalValue, Integer> map = counts(1, 3, 2, 5, 3, 3);
        assertEquals(2, value(calc.calculate(map, null, SummaryOperation.NTH_MOST_FREQUENT, 1)));
        assertEquals(1, value(calc.calculate(map, null, SummaryOperation.NTH_MOST_FREQUENT, 2)));
        assertEquals(3, value(calc.calculate(map, null, SummaryOperation.NTH_MOST_FREQUENT, 3)));
        assertNull(calc.calculate(map, null, SummaryOperation.NTH_MOST_FREQUENT, 4));
    }

    @Test
    void modeTakesFirstOfEqualCounts() {
        SortedMap<CrystalValue, Integer> map = counts(4, 2, 7, 2, 8, 1);
        // 4 and 7 both have count 2, and 4 comes first in key order; a null map gives null.
        assertEquals(4, value(ModeCalculator.INSTANCE.calculate(map, null, SummaryOperation.MODE, 1)));
        assertNull(ModeCalculator.INSTANCE.calculate(null, null, SummaryOperation.MODE, 1));
    }
}
