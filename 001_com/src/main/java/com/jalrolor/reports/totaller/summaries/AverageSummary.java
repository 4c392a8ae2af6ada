/*
 * Keeps a running total and count of non-null numeric values and reports their mean. accumulate
 * adds one value at a time, and merge folds in another average's total and count so that partial
 * results combine exactly. getValue divides only when asked and returns null while nothing has
 * been counted. compareTo orders summaries by the same mean, with empty summaries lowest.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

class AverageSummary
extends Summary {
    private int count = 0;
    private double sum = 0.0;

    public AverageSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        if (crystalValue != null) {
            // Values are read as scaled doubles, and getValue rebuilds the mean with
            // fromScaledDouble, so both ends use the same scaled form.
            this.sum += ((NumericValue)crystalValue).getScaledDouble();
            ++this.count;
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        // Placeholder summaries carry no values, so merging one leaves the total and count as they
        // are.
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        // Adding totals and counts, rather than averaging the two means, keeps the result right
        // when the sides differ in size: a mean of 2 over 1 value and a mean of 5 over 3 values
        // give 17/4 = 4.25, not 3.5.
        AverageSummary averageSummary = (AverageSummary)summary;
        this.sum += averageSummary.sum;
        this.count += averageSummary.count;
        return this;
    }

    @Override
    public CrystalValue getValue() {
        if (this.count != 0) {
            double d = this.sum / (double)this.count;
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
        this.sum = 0.0;
        this.count = 0;
        return this;
    }

    @Override
    public int compareTo(Object object) {
        AverageSummary averageSummary = (AverageSummary)object;
        if (this.count == 0) {
            return averageSummary.count == 0 ? 0 : -1;
        }
        if (averageSummary.count == 0) {
            return 1;
        }
        double d = this.sum / (double)this.count;
        double d2 = averageSummary.sum / (double)averageSummary.count;
        return d == d2 ? 0 : (d > d2 ? 1 : -1);
    }
}
