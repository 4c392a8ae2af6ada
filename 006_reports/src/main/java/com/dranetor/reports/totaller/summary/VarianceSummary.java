package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Variance summary. We use a trick to compute variance that only requires
 * a single pass through the data.
 * <p/>
 * Variance = (sum(x^2) - (sum(x)^2)/N)/(N - 1) for sample variance, and
 * divided by N instead for population variance
 * <p/>
 * sum(x^2) and sum(x) can be accumulated while iterating over the records. We
 * get N for free as well. When it comes to summing a group, we only need
 * sum(x^2), sum(x) and N. Summing these is straightforward.
 */
class VarianceSummary extends Accumulator {

    /**
     * count is protected because StandardDeviationSummary tests it for the empty case.
     */
    protected int count = 0;
    private double sum = 0D;
    private double sumOfSquares = 0D;

    public VarianceSummary(SummaryContext context) {
        super(context);
    }

    public Accumulator accumulate(SummaryContext context,
                                  Value value1,
                                  Value value2) throws TotallerException {

        // Nulls are skipped and do not count toward N.
        if (value1 != null) {
            double fvh1 = ((NumericValue) value1).getScaledDouble();
            ++this.count;
            this.sum += fvh1;
            this.sumOfSquares += (fvh1 * fvh1);
        }

        return this;
    }

    public Accumulator merge(final Accumulator other) throws TotallerException {

        if (other instanceof EmptyAccumulator) {
            return this;
        } else if (other instanceof ZeroAccumulator) {
            return this;
        }

        // Merging just adds N, sum and sum of squares, since variance needs only those three
        // totals.
        VarianceSummary vs = (VarianceSummary) other;
        this.count += vs.count;
        this.sum += vs.sum;
        this.sumOfSquares += vs.sumOfSquares;
        return this;
    }

    /**
     * Gets the accumulated result.
     */
    public Value getResult() {
        if (count != 0) {
            double result = computeVariance();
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
        this.count = 0;
        this.sum = 0D;
        this.sumOfSquares = 0D;
        return this;
    }

    public int compareTo(Object o) {

        VarianceSummary other = (VarianceSummary) o;
        // An empty summary has no variance and sorts before any non-empty one.
        if (count == 0) {
            return (other.count == 0) ? 0 : -1;
        } else if (other.count == 0) {
            return 1;
        }

        double var = computeVariance();
        double otherVar = other.computeVariance();
        return (var == otherVar) ? 0 : ((var > otherVar) ? 1 : -1);
    }

    protected double computeVariance() {

        if (this.count == 0) {
            return 0;
        }

        // Both terms are divided by 100, so the result is the variance of the scaled inputs
        // divided by 100. For inputs 100 and 300, sum is 400 and sumOfSquares is 100000. The
        // sample result is (1000 - 160000 / 200) / 1 = 200.
        double _sumOfSquares = this.sumOfSquares / 100.0;
        double _sum = this.sum;

        Comparator2 kind = this.context.getKind();
        // sample kinds divide by N - 1
        boolean sample = (kind == Comparator2.VARIANCE ||
                          kind == Comparator2.STANDARD_DEVIATION) ? true : false;

        // A sample variance of a single value has N - 1 = 0, and 0 is returned instead of dividing
        // by zero.
        int _N = this.count - (sample ? 1 : 0);
        double result = (_N == 0) ? 0 : (_sumOfSquares - (_sum * _sum) / (100.0 * this.count)) / _N;
        return result;
    }
}
