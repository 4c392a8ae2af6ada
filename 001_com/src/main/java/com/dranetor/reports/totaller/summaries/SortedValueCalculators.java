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
        return calculatorFor(operation).calculate(values, valueType, operation, param);
    }

    /**
     * The calculator of a sorted-value operation; only the six sorted-value operations have one.
     */
    static ISortedValueBasedSummaryCalculator calculatorFor(SummaryOperation operation)
    {
        if (operation == SummaryOperation.NTH_MOST_FREQUENT || operation == SummaryOperation.MODE)
        {
            return ModeCalculator.INSTANCE;
        }
        else if (operation == SummaryOperation.PERCENTILE || operation == SummaryOperation.MEDIAN)
        {
            return PercentileCalculator.INSTANCE;
        }
        else if (operation == SummaryOperation.NTH_LARGEST || operation == SummaryOperation.NTH_SMALLEST)
        {
            return NthValueCalculator.INSTANCE;
        }
        throw new IllegalArgumentException("Programming error, the parameter is illegal!");
    }
}
