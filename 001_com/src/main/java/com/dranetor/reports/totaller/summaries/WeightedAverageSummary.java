/*
 * Computes a weighted mean in which the first value is the data and the second is its weight. The
 * summary keeps only the weight total and the weighted sum, so merging adds the two fields and the
 * mean is worked out again from them whenever getValue or compareTo needs it.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

class WeightedAverageSummary extends Summary
{
    private double sumWeights = 0;
    private double weightedSum = 0;

    public WeightedAverageSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected Summary createSummary(SummaryInfo si, CrystalValue createCrystalValueObject, CrystalValue weight)
    {
        // A row counts only when both the value and the weight are non-null, and both must be
        // NumericValue.
        if (createCrystalValueObject != null && weight != null)
        {
            double value = ((NumericValue) createCrystalValueObject).getScaledDouble();
            double w = ((NumericValue) weight).getScaledDouble();

            sumWeights += w;
            weightedSum += value * w;
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other)
    {
        // Constant and zero summaries add nothing; any other summary must be a
        // WeightedAverageSummary.
        if(other instanceof ConstantSummary ||
                other instanceof ZeroSummary)
        {
            return this;
        }
        WeightedAverageSummary wasOther = (WeightedAverageSummary) other;
        this.sumWeights += wasOther.sumWeights;
        this.weightedSum += wasOther.weightedSum;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // A weight total of zero gives null. That happens when the summary is empty, and also when
        // the weights cancel out, such as +1 and -1. For the value 10 with weight 1 and the value
        // 20 with weight 3: 70 / 4 = 17.5.
        if (sumWeights != 0)
        {
            double d = weightedSum / sumWeights;
            // A value type code of 7 produces a CurrencyValue and any other code a NumberValue.
            if (summaryInfo.getField().getValueType().value() == 7)
                return CurrencyValue.fromScaledDouble(d);
            else
                return NumberValue.fromScaledDouble(d);
        }
        else
            return null;
    }

    @Override
    protected Summary createReset()
    {
        sumWeights = 0;
        weightedSum = 0;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        WeightedAverageSummary x_WeightedAverageSummary = (WeightedAverageSummary) o;
        // Summaries with a zero weight total sort lowest and compare equal to each other;
        // otherwise the two means are compared directly.
        if (sumWeights == 0)
        {
            return (x_WeightedAverageSummary.sumWeights == 0) ? 0 : -1;
        }
        else if (x_WeightedAverageSummary.sumWeights == 0)
        {
            return 1;
        }
        else
        {
            double average1 = weightedSum / sumWeights;
            double average2 = x_WeightedAverageSummary.weightedSum / x_WeightedAverageSummary.sumWeights;
            return (average1 == average2) ? 0 : ((average1 > average2) ? 1 : -1);
        }
    }
}
