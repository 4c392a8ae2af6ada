/*
 * Keeps a running total of the scaled doubles of non-null values and a count of them. Partial
 * summaries are merged by adding both totals, and the mean is taken only when a result or
 * comparison is asked for. Empty and zero accumulators add nothing on merge, and with no values
 * the result is null.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Computes an average from a running sum and count.
 */
class AverageSummary extends Accumulator {

    private int count = 0;
    private double sum = 0D;

    public AverageSummary(SummaryContext context) {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        if (value1 != null) {
            // Non-null values must be numeric, since the cast fails for any other Value. Nulls are
            // skipped and not counted, so values 2, null, 4 give sum 6, count 2 and an average of
            // 3.
            this.sum += ((NumericValue)value1).getScaledDouble();
            this.count++;
        }

        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {
        if (other instanceof EmptyAccumulator) {
            return this;
        } else if (other instanceof ZeroAccumulator) {
            return this;
        }

        AverageSummary summary = (AverageSummary) other;
        this.sum += summary.sum;
        this.count += summary.count;
        return this;
    }

    public Value getResult() {
        // A zero count yields null instead of dividing by zero.
        if (count != 0) {
            double result = sum/count;
            if (this.context.getField().getValueType().getTypeCode() == 7) {
                return CurrencyValue.fromScaledDouble(result);
            } else {
                return NumberValue.fromScaledDouble(result);
            }
        } else {
            return null;
        }
    }

    public Accumulator reset() {
        this.sum = 0;
        this.count = 0;
        return this;
    }

    public int compareTo(Object o) {

        AverageSummary other = (AverageSummary) o;
        // Summaries with no values sort before any summary that has values.
        if (count == 0) {
            return (other.count == 0) ? 0 : -1;
        } else if (other.count == 0) {
            return 1;
        }

        double avg = sum/count;
        double otherAvg = other.sum/other.count;
        return (avg == otherAvg) ? 0 : ((avg > otherAvg) ? 1 : -1);
    }
}
