/*
 * Computes a weighted mean in which the first input is the value and the second is its weight. It
 * keeps only two numbers: the sum of the weights and the sum of value times weight. accumulate and
 * merge just add to those sums, so the result does not depend on how inputs were split across
 * merged instances. getResult and compareTo divide the sums on demand.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

class WeightedAverageSummary extends Summary
{
    private double m_weightSum;
    private double m_weightedSum;

    public WeightedAverageSummary(SummaryInfo summaryInfo)
    {
        super(summaryInfo);
        m_weightSum = 0.0;
        m_weightedSum = 0.0;
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue input, CrystalValue input2) throws TotallerException
    {
        // Pairs with a null value or a null weight contribute to neither sum.
        if (input != null && input2 != null)
        {
            double x = ((NumericValue) input).getScaledDouble();
            double y = ((NumericValue) input2).getScaledDouble();
            m_weightSum += y;
            m_weightedSum += x * y;
        }
        return this;
    }

    @Override
    public Summary merge(Summary totaller2) throws TotallerException
    {
        if (totaller2 instanceof EmptySummary || totaller2 instanceof PlaceholderSummary)
            return this;
        WeightedAverageSummary w = (WeightedAverageSummary) totaller2;
        m_weightSum += w.m_weightSum;
        m_weightedSum += w.m_weightedSum;
        return this;
    }

    @Override
    public CrystalValue getResult()
    {
        CrystalValue rtn = null;
        // Weights that cancel, such as 2 and -2, also give null, not just a summary that has seen
        // no input.
        if (m_weightSum != 0.0)
        {
            // For value 10 with weight 1 and value 20 with weight 3, the result is (10 + 60) / 4 =
            // 17.5.
            double avg = m_weightedSum / m_weightSum;
            rtn = info.getSummaryField().getValueType().getCode() == 7 ? (CrystalValue) (CurrencyValue.fromScaledDouble(avg)) : (CrystalValue) (NumberValue.fromScaledDouble(avg));
        }
        return rtn;
    }

    @Override
    public Summary reset()
    {
        m_weightSum = 0.0;
        m_weightedSum = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object rhs)
    {
        WeightedAverageSummary rhs2 = (WeightedAverageSummary) rhs;
        int rtn;
        // A zero weight sum sorts below any non-zero one, and two zero sums compare equal.
        if (m_weightSum == 0.0)
        {
            rtn = rhs2.m_weightSum == 0.0 ? 0 : -1;
        }
        else if (rhs2.m_weightSum == 0.0)
        {
            rtn = 1;
        }
        else
        {
            double lhsAvg = m_weightedSum / m_weightSum;
            double rhsAvg = rhs2.m_weightedSum / rhs2.m_weightSum;
            rtn = lhsAvg == rhsAvg ? 0 : (lhsAvg > rhsAvg ? 1 : -1);
        }
        return rtn;
    }
}
