/*
 * Keeps a running weighted average of numeric values. accumulate adds each weight to weightSum and
 * each value times weight to weightedSum, and merge adds another summary's two sums. getValue
 * divides the two sums, and reset zeroes both. For example, value 10 with weight 1 and value 20
 * with weight 3 give weightedSum 70 and weightSum 4, for an average of 17.5.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

/**
 * Implementation of weighted average summary.
 */
class AverageSummary2 extends Summary
{
    private double weightSum = 0.0;
    private double weightedSum = 0.0;

    public AverageSummary2(SummaryInfo si)
    {
        super(si);
    }

    @Override
    public Summary accumulate(SummaryInfo si, CrystalValue value, CrystalValue weightValue) throws TotallerException
    {
        // An entry that lacks either its value or its weight leaves both sums unchanged, so it
        // neither counts toward nor shifts the average.
        if (value == null || weightValue == null)
        {
            return this;
        }

        // Both arguments must be NumericValue, or the casts throw ClassCastException.
        double v = ((NumericValue)value).getScaledDouble();
        double w = ((NumericValue)weightValue).getScaledDouble();
        weightSum += w;
        weightedSum += (v * w);
        return this;
    }

    @Override
    public Summary merge(Summary another) throws TotallerException
    {
        // Null and zero summaries add nothing. Any other summary must be an AverageSummary2, or
        // the cast below fails.
        if (another instanceof NullSummary || another instanceof NumericZeroSummary)
        {
            return this;
        }

        AverageSummary2 other = (AverageSummary2)another;
        weightSum += other.weightSum;
        weightedSum += other.weightedSum;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // A zero total weight yields null instead of dividing by zero. This happens when nothing
        // was accumulated, or when weights such as 2 and -2 cancel out.
        if (weightSum != 0.0)
        {
            double average = weightedSum / weightSum;
            // type code 7 selects a currency result
            if (this.info.getFieldBase().getValueType().getCode() == 7)
                return CurrencyValue.fromScaledDouble(average);
            else
                return NumberValue.fromScaledDouble(average);
        }
        else
        {
            return null;
        }
    }

    @Override
    public Summary reset()
    {
        weightSum = 0.0;
        weightedSum = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object another)
    {
        AverageSummary2 as = (AverageSummary2)another;
        // A summary with zero weight sorts below any summary with weight, and two zero-weight
        // summaries compare equal. Only when both have weight are the averages compared.
        if (weightSum == 0.0)
        {
            // this <= another
            return (as.weightSum == 0.0) ? 0 : -1;
        }
        else if (as.weightSum == 0.0)
        {
            // this > another
            return 1;
        }
        else
        {
            // both weight sum are valid
            double aw = weightedSum / weightSum;
            double bw = as.weightedSum / as.weightSum;
            return (aw == bw) ? 0 : ((aw > bw) ? 1 : -1);
        }
    }
}
