/*
 * Computes population or sample variance of non-null numeric values from a count, a sum and a sum
 * of squares. accumulate and merge only add to these three figures, so partial results combine
 * exactly. computeVariance chooses the divisor from the configured operation. getValue is null
 * when nothing was counted, and compareTo orders by variance with empty summaries lowest.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.reportdefinition.SummaryOperation;
import com.jalrolor.reports.totaller.TotallerException;

class VarianceSummary
extends Summary {
    protected int count = 0;
    private double sum = 0.0;
    private double sumOfSquares = 0.0;

    public VarianceSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        if (crystalValue != null) {
            double d = ((NumericValue)crystalValue).getScaledDouble();
            ++this.count;
            this.sum += d;
            this.sumOfSquares += d * d;
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        VarianceSummary varianceSummary = (VarianceSummary)summary;
        this.count += varianceSummary.count;
        this.sum += varianceSummary.sum;
        this.sumOfSquares += varianceSummary.sumOfSquares;
        return this;
    }

    @Override
    public CrystalValue getValue() {
        if (this.count != 0) {
            double d = this.computeVariance();
            // A field whose value type code is 7 gets a CurrencyValue; any other type gets a
            // NumberValue.
            if (this.info.getFieldBase().getValueType().getCode() == 7) {
                return CurrencyValue.fromScaledDouble(d);
            }
            return NumberValue.fromScaledDouble(d);
        }
        return null;
    }

    @Override
    public Summary reset() {
        this.count = 0;
        this.sum = 0.0;
        this.sumOfSquares = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object object) {
        VarianceSummary varianceSummary = (VarianceSummary)object;
        if (this.count == 0) {
            return varianceSummary.count == 0 ? 0 : -1;
        }
        if (varianceSummary.count == 0) {
            return 1;
        }
        double d = this.computeVariance();
        double d2 = varianceSummary.computeVariance();
        return d == d2 ? 0 : (d > d2 ? 1 : -1);
    }

    protected double computeVariance() {
        double d;
        if (this.count != 0) {
            double d2;
            // The sum of squares is divided by 100 here, and the square of the sum by 100 times
            // the count below, so both terms carry the same factor of 100.
            d = this.sumOfSquares / 100.0;
            double d3 = this.sum;
            SummaryOperation summaryOperation = this.info.getOperation();
            // sample operations divide by n - 1 instead of n
            boolean bl = summaryOperation == SummaryOperation.sampleVariance || summaryOperation == SummaryOperation.sampleStandardDeviation;
            int n = this.count - (bl ? 1 : 0);
            // A sample operation over a single value leaves a divisor of zero, so the variance is
            // reported as 0 instead of dividing.
            if (n == 0) {
                d2 = 0.0;
            } else {
                // For the population variance of 1, 2, 3 this gives (14/100 - 36/300) / 3 = (0.14
                // - 0.12) / 3 = 0.00667, the usual 2/3 divided by 100; the sample form divides by
                // 2 instead and gives 0.01.
                d2 = (d - d3 * d3 / (100.0 * (double)this.count)) / (double)n;
            }
            d = d2;
        } else {
            d = 0.0;
        }
        return d;
    }
}
