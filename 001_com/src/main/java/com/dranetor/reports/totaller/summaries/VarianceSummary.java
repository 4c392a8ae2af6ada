/*
 * Accumulates a count, a sum and a sum of squares of scaled numeric values, and derives a variance
 * from them. The operation decides between the sample form, which divides by n - 1, and the
 * population form, which divides by n. StandardDeviationSummary reuses the accumulators, the count
 * field and variance(), so changes to the formula affect both.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

class VarianceSummary extends Summary
{
    /**
     * Protected so that StandardDeviationSummary can test for emptiness.
     */
    protected int count = 0;
    private double sum = 0.;
    private double sumSquares = 0.;

    public VarianceSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected Summary createSummary(SummaryInfo si, CrystalValue val1, CrystalValue val2)
    {
        // Null values are skipped; non-null values must be NumericValue.
        if (val1 != null)
        {
            double d1 = ((NumericValue) val1).getScaledDouble();
            count += 1;
            sum += d1;
            sumSquares += d1 * d1;
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other)
    {
        // Constant and zero summaries contribute nothing; any other summary must be a
        // VarianceSummary.
        if(other instanceof ConstantSummary ||
                other instanceof ZeroSummary)
        {
            return this;
        }
        VarianceSummary that = (VarianceSummary) other;
        this.count += that.count;
        this.sum += that.sum;
        this.sumSquares += that.sumSquares;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // An empty summary returns null. A value type code of 7 produces a CurrencyValue and any
        // other code a NumberValue.
        if (count != 0)
        {
            double result = variance();
            if (super.summaryInfo.getField().getValueType().value() == 7)
            {
                return CurrencyValue.fromScaledDouble(result);
            }
            else
            {
                return NumberValue.fromScaledDouble(result);
            }
        }
        else return null;
    }

    @Override
    protected Summary createReset()
    {
        count = 0;
        sum = 0.;
        sumSquares = 0.;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        VarianceSummary that = (VarianceSummary) o;
        // Empty summaries sort lowest and compare equal to each other; otherwise the variances are
        // compared.
        if (this.count == 0)
        {
            return (that.count == 0) ? 0 : -1;
        }
        else if (that.count == 0)
        {
            return 1;
        }
        else
        {
            double v1 = this.variance();
            double v2 = that.variance();
            return (v1 == v2) ? 0 : ((v1 > v2) ? 1 : -1);
        }
    }

    protected double variance()
    {
        if (this.count == 0)
        {
            return 0.;
        }

        // Both terms are divided by 100. For the scaled values 100, 200 and 300: m2 = 140000 / 100
        // = 1400, and m1 * m1 / (100 * 3) = 1200, so the numerator is 200.
        double m2 = sumSquares / 100;
        double m1 = sum;

        final SummaryOperation sumOp = super.summaryInfo.getOperation();
        // STD_DEV and VARIANCE take the sample form, and every other operation takes the
        // population form. Both branches compute the same numerator, so only the denominator
        // differs: 200 / 2 = 100 for the sample form, 200 / 3 ≈ 66.67 for the population form.
        boolean isSample = sumOp == SummaryOperation.STD_DEV || sumOp == SummaryOperation.VARIANCE;
        double numerator;
        int denominator;

        // sample operations divide by n - 1, population operations by n
        if (isSample)
        {
            numerator = m2 - m1 * m1 / (100.0 * this.count);
            denominator = this.count - 1;
        }
        else
        {
            numerator = m2 - m1 * m1 / (100.0 * this.count);
            denominator = this.count;
        }


        // A sample of a single value has a denominator of zero, and the result is then 0.0 rather
        // than a division by zero.
        if (denominator == 0)
        {
            return 0.0;
        }
        else
        {
            return numerator / denominator;
        }
    }
}
