/*
 * Accumulates pairs of numeric values into a count, the two sums and the sum of their products,
 * then reports the population covariance, which divides by n. Merging adds these accumulators, and
 * getValue and compareTo both read the result through covariance().
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

class CovarianceSummary extends Summary
{
    private int count = 0;
    private double sumX = 0.;
    private double sumY = 0.;
    private double sumXY = 0.;

    public CovarianceSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected Summary createSummary(SummaryInfo si, CrystalValue val1, CrystalValue val2)
    {
        // Pairs with either side null are skipped; both values must be NumericValue or the casts
        // throw.
        if (val1 != null && val2 != null)
        {
            double d1 = ((NumericValue) val1).getScaledDouble();
            double d2 = ((NumericValue) val2).getScaledDouble();
            count += 1;
            sumX += d1;
            sumY += d2;
            sumXY += d1 * d2;
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other)
    {
        // Constant and zero summaries contribute no pairs; any other summary must be a
        // CovarianceSummary.
        if(other instanceof ConstantSummary ||		
           other instanceof ZeroSummary)
        {
            return this;
        }
        CovarianceSummary that = (CovarianceSummary) other;
        this.count += that.count;
        this.sumX += that.sumX;
        this.sumY += that.sumY;
        this.sumXY += that.sumXY;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // An empty summary returns null rather than zero. A value type code of 7 produces a
        // CurrencyValue and any other code a NumberValue.
        if (count != 0)
        {
            double result = covariance();

            if (super.summaryInfo.getField().getValueType().value() == 7)
                return CurrencyValue.fromScaledDouble(result);
            else
                return NumberValue.fromScaledDouble(result);
        }
        else
            return null;
    }

    @Override
    protected Summary createReset()
    {
        count = 0;
        sumX = 0.;
        sumY = 0.;
        sumXY = 0.;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        CovarianceSummary s = (CovarianceSummary) o;
        // Empty summaries sort below non-empty ones and compare equal to each other.
        if (this.count == 0)
        {
            return (s.count == 0) ? 0 : -1;
        }
        else if (s.count == 0)
        {
            return 1;
        }
        else
        {
            double c1 = this.covariance();
            double c2 = s.covariance();
            return (c1 == c2) ? 0 : ((c1 > c2) ? 1 : -1);
        }
    }

    private double covariance()
    {
        // Divides by count, not count - 1, and then by 100. For the pairs (100,200) and (300,400):
        // 140000 - 400*600/2 = 20000, then 20000 / 2 = 10000, then 10000 / 100 = 100.
        return count == 0 ? 0. : (sumXY - sumX * sumY / count) / count / 100;
    }
}
