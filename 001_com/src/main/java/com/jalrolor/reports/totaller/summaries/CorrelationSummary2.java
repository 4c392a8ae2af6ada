/*
 * Computes the Pearson correlation of paired numeric inputs, scaled so that a perfect positive
 * correlation reads 100. It works from running sums rather than stored samples. accumulate adds
 * each usable pair to the count and the five sums. merge adds another instance's sums, so partial
 * totals combine as if every pair had been accumulated in one place. getResult and compareTo both
 * derive the value on demand through correlation, and reset zeroes the same state the constructor
 * sets up.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

class CorrelationSummary2 extends Summary
{
    /**
     * Number of pairs accumulated; it is the divisor in every centring step of correlation.
     */
    private int m_count;
    private double m_sumX;
    private double m_sumXX;
    private double m_sumY;
    private double m_sumYY;
    private double m_sumXY;

    public CorrelationSummary2(SummaryInfo summaryInfo)
    {
        super(summaryInfo);
        m_count = 0;
        m_sumX = 0.0;
        m_sumXX = 0.0;
        m_sumY = 0.0;
        m_sumYY = 0.0;
        m_sumXY = 0.0;
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue input, CrystalValue input2) throws TotallerException
    {
        // A pair with either side null is skipped entirely, so the count and all five sums always
        // describe the same set of pairs. A non-null input that is not a NumericValue fails the
        // cast.
        if (input != null && input2 != null)
        {
            double x = ((NumericValue) input).getScaledDouble();
            double y = ((NumericValue) input2).getScaledDouble();
            m_count += 1;
            m_sumX += x;
            m_sumXX += x * x;
            m_sumY += y;
            m_sumYY += y * y;
            m_sumXY += x * y;
        }
        return this;
    }

    @Override
    public Summary merge(Summary totaller2) throws TotallerException
    {
        if (totaller2 instanceof EmptySummary || totaller2 instanceof PlaceholderSummary)
            return this;
        // Any summary kind other than the two skipped above and this class fails this cast with a
        // ClassCastException.
        CorrelationSummary2 c = (CorrelationSummary2) totaller2;
        m_count += c.m_count;
        m_sumX += c.m_sumX;
        m_sumXX += c.m_sumXX;
        m_sumY += c.m_sumY;
        m_sumYY += c.m_sumYY;
        m_sumXY += c.m_sumXY;
        return this;
    }

    @Override
    public CrystalValue getResult()
    {
        CrystalValue rtn = null;
        if (m_count != 0 && !isDegenerate())
        {
            double cor = correlation((MutableBoolean) null);
            // Value type code 7 yields a CurrencyValue; every other code yields a NumberValue.
            rtn = info.getSummaryField().getValueType().getCode() == 7 ? (CrystalValue) (CurrencyValue.fromScaledDouble(cor)) : (CrystalValue) (NumberValue.fromScaledDouble(cor));
        }
        return rtn;
    }

    @Override
    public Summary reset()
    {
        m_count = 0;
        m_sumX = 0.0;
        m_sumXX = 0.0;
        m_sumY = 0.0;
        m_sumYY = 0.0;
        m_sumXY = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object rhs)
    {
        CorrelationSummary2 rhs2 = (CorrelationSummary2) rhs;
        boolean lhsDegen = isDegenerate();
        boolean rhsDegen = rhs2.isDegenerate();
        int rtn;
        // An instance with no pairs sorts below any instance that has pairs, and two empty
        // instances compare equal.
        if (lhsDegen)
        {
            rtn = rhsDegen ? 0 : -1;
        }
        else if (rhsDegen)
        {
            rtn = 1;
        }
        else
        {
            double lhsCorr = correlation((MutableBoolean) null);
            double rhsCorr = rhs2.correlation((MutableBoolean) null);
            rtn = lhsCorr == rhsCorr ? 0 : (lhsCorr > rhsCorr ? 1 : -1);
        }
        return rtn;
    }

    private boolean isDegenerate()
    {
        MutableBoolean flag = new MutableBoolean();
        correlation(flag);
        return flag.getValue();
    }

    // The flag stays true only when there are no samples to correlate.
    private double correlation(MutableBoolean isDegenerate)
    {
        if (isDegenerate != null)
            isDegenerate.setValue(true);
        if (m_count == 0)
            return 0.0;
        // This is the sum of squared deviations. For the pairs (1,2), (2,4) and (3,6), varX = 14 -
        // 36/3 = 2 and varY = 56 - 144/3 = 8.
        double varX = m_sumXX - m_sumX * m_sumX / (double) m_count;
        double varY = m_sumYY - m_sumY * m_sumY / (double) m_count;
        double product = varX * varY;
        // Math.abs keeps sqrt from returning NaN if rounding leaves a variance slightly negative.
        double star = Math.sqrt(Math.abs(product));
        double rtn;
        if (0.0 == star)
        {
            if (isDegenerate != null)
                isDegenerate.setValue(false);
            // Zero spread on both sides, as with a single pair, reads as 100; zero spread on only
            // one side reads as 0.
            if (0.0 == varX && 0.0 == varY)
                rtn = 100.0;
            else
                rtn = 0.0;
        }
        else
        {
            // Continuing the example, the covariance term is 28 - 72/3 = 4 and star = sqrt(16) =
            // 4, so the result is 4 / 4 * 100 = 100.
            rtn = (m_sumXY - m_sumX * m_sumY / (double) m_count) / star * 100.0;
            if (isDegenerate != null)
                isDegenerate.setValue(false);
        }
        return rtn;
    }
}
