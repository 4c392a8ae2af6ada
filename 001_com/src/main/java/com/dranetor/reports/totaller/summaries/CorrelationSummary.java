/*
 * Accumulates pairs of numeric values into running sums and turns them into a correlation
 * coefficient scaled by 100. createSummary and createMerged only add to the six accumulators, so
 * the order in which rows and partial summaries arrive does not change the result. getValue,
 * compareTo and isDegenerate all derive their answers from computeCorrelation, which also reports
 * through an optional flag whether a result could be formed.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.mutablevalue.MutableBoolean;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;

class CorrelationSummary extends Summary
{
    /**
     * The six accumulators always describe the same set of pairs: each accepted pair, each merge
     * and each reset updates all of them together.
     */
    private int count = 0;
    private double sumX = 0;
    private double sumXSquared = 0;
    private double sumY = 0;
    private double sumYSquared = 0;
    private double sumXY = 0;

    public CorrelationSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    protected Summary createSummary(SummaryInfo si, CrystalValue val1, CrystalValue val2)
    {
        // A pair counts only when both sides are non-null, so a row missing either value leaves
        // every sum unchanged; both values must be NumericValue or the casts fail.
        if (val1 != null && val2 != null)
        {
            double d1 = ((NumericValue) val1).getScaledDouble();
            double d2 = ((NumericValue) val2).getScaledDouble();

            count++;
            sumX += d1;
            sumXSquared += d1 * d1;
            sumY += d2;
            sumYSquared += d2 * d2;
            sumXY += d1 * d2;
        }
        return this;
    }

    @Override
    protected Summary createMerged(Summary other)
    {
        // Constant and zero summaries hold no pairs, so merging them changes nothing; any other
        // summary must be a CorrelationSummary or the cast throws.
        if(other instanceof ConstantSummary ||
                other instanceof ZeroSummary)
        {
            return this;
        }
        CorrelationSummary that = (CorrelationSummary) other;
        this.count += that.count;
        this.sumX += that.sumX;
        this.sumXSquared += that.sumXSquared;
        this.sumY += that.sumY;
        this.sumYSquared += that.sumYSquared;
        this.sumXY += that.sumXY;
        return this;
    }

    @Override
    public CrystalValue getValue()
    {
        // The degenerate check comes back true only when count is zero, because computeCorrelation
        // clears the flag on both of its non-empty paths.
        if (count != 0 && !isDegenerate())
        {
            double result = computeCorrelation(null);

            // A value type code of 7 produces a CurrencyValue and any other code a NumberValue,
            // both built from the scaled result.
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
        sumX = 0;
        sumXSquared = 0;
        sumY = 0;
        sumYSquared = 0;
        sumXY = 0;
        return this;
    }

    @Override
    public int compareTo(Object o)
    {
        CorrelationSummary s = (CorrelationSummary) o;
        boolean degenerate1 = this.isDegenerate();
        boolean degenerate2 = s.isDegenerate();

        // Degenerate summaries sort below all others, and two degenerate ones compare as equal.
        if (degenerate1)
        {
            return (degenerate2) ? 0 : -1;
        }
        else if (degenerate2)
        {
            return 1;
        }
        else
        {
            double corr1 = this.computeCorrelation(null);
            double corr2 = s.computeCorrelation(null);
            return (corr1 == corr2) ? 0 : ((corr1 > corr2) ? 1 : -1);
        }
    }

    private boolean isDegenerate()
    {
        MutableBoolean degenerate = new MutableBoolean();
        computeCorrelation(degenerate);
        return degenerate.getValue();
    }

    /**
     * The flag starts out true and is set to false only once count is non-zero. For the pairs
     * (1,2), (2,4) and (3,6): ssx = 14 - 36/3 = 2, ssy = 56 - 144/3 = 8, divisor = sqrt(16) = 4,
     * numerator = 28 - 72/3 = 4, giving 4 / 4 * 100 = 100.
     */
    private double computeCorrelation(MutableBoolean degenerate)
    {
        if (degenerate != null)
        {
            degenerate.setValue(true);
        }

        if (count != 0)
        {
            double ssx = sumXSquared - sumX * sumX / count;
            double ssy = sumYSquared - sumY * sumY / count;
            // Rounding can leave ssx * ssy slightly below zero, and Math.sqrt of a negative number
            // is NaN, so the product's absolute value is taken first.
            double divisor = Math.sqrt(Math.abs(ssx * ssy)); // must not be negative

            if (0.0 == divisor)
            {
                if (degenerate != null)
                {
                    degenerate.setValue(false);
                }

                // When both spreads are zero the result is 100; when only one is zero it is 0.
                if (0.0 == ssx && 0.0 == ssy)
                    return 100.0;
                else
                    return 0.0;
            }

            double result = (sumXY - sumX * sumY / count) / divisor * 100.0;

            if (degenerate != null)
            {
                degenerate.setValue(false);
            }
            return result;
        }
        else
        {
            return 0.0;
        }
    }
}
