/*
 * Keeps a running total of non-null numeric values and reports it as a currency or number value.
 * merge adds another SumSummary's total and ignores placeholder summaries. getValue has no empty
 * case and converts the total as it stands.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

final class SumSummary
extends Summary {
    private double sum = 0.0;

    protected SumSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        if (crystalValue != null) {
            this.sum += ((NumericValue)crystalValue).getScaledDouble();
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        SumSummary sumSummary = (SumSummary)summary;
        this.sum += sumSummary.sum;
        return this;
    }

    @Override
    public CrystalValue getValue() {
        // A field whose value type code is 7 gets a CurrencyValue; any other type gets a
        // NumberValue.
        if (this.info.getFieldBase().getValueType().getCode() == 7) {
            return CurrencyValue.fromScaledDouble(this.sum);
        }
        return NumberValue.fromScaledDouble(this.sum);
    }

    @Override
    public Summary reset() {
        // A non-zero total is cleared and the shared null placeholder is returned, so callers must
        // switch to the returned summary; a total already at zero keeps this object.
        if (this.sum != 0.0) {
            this.sum = 0.0;
            return NullSummary.NULL_SUMMARY;
        }
        return this;
    }

    @Override
    public int compareTo(Object object) {
        SumSummary sumSummary = (SumSummary)object;
        // Summaries are ordered by their raw totals.
        return this.sum == sumSummary.sum ? 0 : (this.sum > sumSummary.sum ? 1 : -1);
    }
}
