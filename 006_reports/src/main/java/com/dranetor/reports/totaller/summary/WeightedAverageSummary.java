/*
 * Sums the weights, and each value times its weight, over record pairs where both the value and
 * the weight are non-null, then divides the two sums for the result. Merging adds the sums, so
 * partial groups combine without keeping any records. Empty and zero accumulators leave the sums
 * unchanged. A zero total weight gives a null result and sorts first.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Computes a weighted average.
 *
 * This summary requires two arguments: a field and a weighting factor
 */
class WeightedAverageSummary extends Accumulator {

    /**
     * The sum of the weights.
     */
    private double weightSum = 0D;

    /**
     * The sum of value * weight.
     */
    private double weightedSum = 0D;

    /**
     * Constructor.
     * @param context context for the summary
     */
    public WeightedAverageSummary(SummaryContext context) {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        // A pair is skipped if either side is null, so neither sum gets a term from a value
        // without a weight or a weight without a value.
        if (value1 == null || value2 == null) {
            // ignore null values
        } else {
            double value_1 = ((NumericValue) value1).getScaledDouble();
            double value_2 = ((NumericValue) value2).getScaledDouble();
            // Value 10 with weight 1 and value 20 with weight 3 give weightSum 4 and weightedSum
            // 70, so the result is 17.5.
            weightSum += value_2;
            weightedSum += (value_1 * value_2);
        }

        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {

        if (other instanceof EmptyAccumulator) {
            return this;
        } else if (other instanceof ZeroAccumulator) {
            return this;
        }

        WeightedAverageSummary w = (WeightedAverageSummary) other;
        this.weightSum += w.weightSum;
        this.weightedSum += w.weightedSum;
        return this;
    }

    /**
     * Gets the accumulated result.
     */
    public Value getResult() {
        // The test is on the weight total, not on how many pairs were added, so weights that
        // cancel to zero also yield null.
        if (weightSum != 0D) {
            double result = weightedSum / weightSum;
            if (this.context.getField().getValueType().getTypeCode() == 7) {
                return CurrencyValue.fromScaledDouble(result);
            } else {
                return NumberValue.fromScaledDouble(result);
            }
        } else {
            return null;
        }
    }

    /**
     * Reset the accumulator.
     */
    public Accumulator reset() {
        weightSum = 0D;
        weightedSum = 0D;
        return this;
    }

    public int compareTo(Object o) {

        WeightedAverageSummary other = (WeightedAverageSummary) o;
        if (weightSum == 0D) {
            return (other.weightSum == 0D) ? 0 : -1;
        } else if (other.weightSum == 0D) {
            return 1;
        }

        double avg = weightedSum / weightSum;
        double otherAvg = other.weightedSum / other.weightSum;
        return (avg == otherAvg) ? 0 : ((avg > otherAvg) ? 1 : -1);
    }
}
