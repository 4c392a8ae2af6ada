package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.SortedMap;

/**
 * Works out the value of a sorted-value operation from a value-to-count map with the calculator of
 * that operation, as SortedValueSummary picks it.
 */
final class SortedValueCalculators
{
    private SortedValueCalculators()
    {
    }

    static CrystalValue computeValue(SortedMap<CrystalValue, Integer> values, ValueType valueType, SummaryOperation operation, int param)
    {
        final ISortedValueBasedSummaryCalculator calculator;
        if (operation == SummaryOperation.NTH_MOST_FREQUENT || operation == SummaryOperation.MODE)
        {
            calculator = ModeCalculator.INSTANCE;
        }
        else if (operation == SummaryOperation.PERCENTILE || operation == SummaryOperation.MEDIAN)
        {
            calculator = PercentileCalculator.INSTANCE;
        }
        else if (operation == SummaryOperation.NTH_LARGEST || operation == SummaryOperation.NTH_SMALLEST)
        {
            calculator = NthValueCalculator.INSTANCE;
        }
        else
        {
            throw new IllegalArgumentException("Programming error, the parameter is illegal!");
        }
        return calculator.calculate(values, valueType, operation, param);
    }
}
