/*
 * Computes the correlation between two paired numeric inputs from running sums and reports it
 * scaled so that perfect correlation is 100. accumulate counts a pair only when both values are
 * non-null, updating the count and five sums. merge adds another summary's count and sums, which
 * is exact because every figure is a plain sum. computeCorrelation turns the sums into the result
 * and, through an optional MutableBoolean, reports whether the result is undefined; getValue and
 * compareTo both rely on that flag.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.mutablevalue.MutableBoolean;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

class CorrelationSummary
extends Summary {
    private int count = 0;
    private double sumX = 0.0;
    private double sumXX = 0.0;
    private double sumY = 0.0;
    private double sumYY = 0.0;
    private double sumXY = 0.0;

    public CorrelationSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        // A row with either value null is skipped entirely, so the x and y series always have the
        // same count.
        if (crystalValue != null && crystalValue2 != null) {
            double d = ((NumericValue)crystalValue).getScaledDouble();
            double d2 = ((NumericValue)crystalValue2).getScaledDouble();
            ++this.count;
            this.sumX += d;
            this.sumXX += d * d;
            this.sumY += d2;
            this.sumYY += d2 * d2;
            this.sumXY += d * d2;
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        CorrelationSummary correlationSummary = (CorrelationSummary)summary;
        this.count += correlationSummary.count;
        this.sumX += correlationSummary.sumX;
        this.sumXX += correlationSummary.sumXX;
        this.sumY += correlationSummary.sumY;
        this.sumYY += correlationSummary.sumYY;
        this.sumXY += correlationSummary.sumXY;
        return this;
    }

    @Override
    public CrystalValue getValue() {
        CrystalValue crystalValue = null;
        if (this.count != 0 && !this.isUndefined()) {
            double d = this.computeCorrelation(null);
            // A field whose value type code is 7 gets a CurrencyValue; any other type gets a
            // NumberValue.
            if (this.info.getFieldBase().getValueType().getCode() == 7) {
                crystalValue = CurrencyValue.fromScaledDouble(d);
            } else {
                crystalValue = NumberValue.fromScaledDouble(d);
            }
        }
        return crystalValue;
    }

    @Override
    public Summary reset() {
        this.count = 0;
        this.sumX = 0.0;
        this.sumXX = 0.0;
        this.sumY = 0.0;
        this.sumYY = 0.0;
        this.sumXY = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object object) {
        CorrelationSummary correlationSummary = (CorrelationSummary)object;
        // An undefined correlation sorts below every defined one, and two undefined ones compare
        // equal.
        boolean bl = this.isUndefined();
        boolean bl2 = correlationSummary.isUndefined();
        if (bl) {
            return bl2 ? 0 : -1;
        }
        if (bl2) {
            return 1;
        }
        double d = this.computeCorrelation(null);
        double d2 = correlationSummary.computeCorrelation(null);
        return d == d2 ? 0 : (d > d2 ? 1 : -1);
    }

    private boolean isUndefined() {
        // computeCorrelation sets the flag to true first and clears it on every path that has a
        // count, so only an empty summary is undefined.
        MutableBoolean mutableBoolean = new MutableBoolean();
        this.computeCorrelation(mutableBoolean);
        return mutableBoolean.getValue();
    }

    private double computeCorrelation(MutableBoolean mutableBoolean) {
        if (mutableBoolean != null) {
            mutableBoolean.setValue(true);
        }
        if (this.count == 0) {
            return 0.0;
        }
        // d and d2 are n times the variances of x and y, found as the sum of squares minus the
        // square of the sum over n; for x = 1, 2, 3 that is 14 - 36/3 = 2.
        double d = this.sumXX - this.sumX * this.sumX / (double)this.count;
        double d2 = this.sumYY - this.sumY * this.sumY / (double)this.count;
        // Math.abs keeps sqrt from receiving a slightly negative product that rounding can
        // produce.
        double d3 = Math.sqrt(Math.abs(d * d2));
        if (0.0 == d3) {
            if (mutableBoolean != null) {
                mutableBoolean.setValue(false);
            }
            // When both series are constant the result is 100; when only one is constant it is 0.
            // Either way there is no spread to divide by.
            if (0.0 == d && 0.0 == d2) {
                return 100.0;
            }
            return 0.0;
        }
        // The covariance term over the product of spreads is the Pearson coefficient. For pairs
        // (1,2), (2,4), (3,6) it is (28 - 6*12/3) / sqrt(2*8) = 4/4 = 1, reported as 100.
        double d4 = (this.sumXY - this.sumX * this.sumY / (double)this.count) / d3;
        if (mutableBoolean != null) {
            mutableBoolean.setValue(false);
        }
        return d4 * 100.0;
    }
}
