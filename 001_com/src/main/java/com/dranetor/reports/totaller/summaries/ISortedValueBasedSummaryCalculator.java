package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.SortedMap;

/**
 * Computes a summary value from the sorted map of distinct values to their counts that a
 * SortedValueSummary keeps.
 */
interface ISortedValueBasedSummaryCalculator
{
    /**
     * @param values the distinct values, in sort order, each with the number of times it was seen
     * @param valueType the type of the summarized values
     * @param operation the summary operation
     * @param param the operation's parameter (rank, n or percentile level)
     * @return the summary value, or null when the values give none
     */
    CrystalValue calculate(SortedMap<CrystalValue, Integer> values, ValueType valueType, SummaryOperation operation, int param);
}
