/*
 * Two shared placeholder summaries, one valued null and one valued zero, stand in until a group
 * has real data. accumulate and merge return a different summary rather than changing the
 * placeholder, so callers must keep the returned object. A count-like summary fed a numeric zero
 * becomes a shared NumericZeroSummary. reset returns the placeholder unchanged, and the instances
 * hold no SummaryInfo.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

final class NullSummary
extends Summary {
    public static final NullSummary NULL_SUMMARY = new NullSummary(false);
    public static final NullSummary ZERO_SUMMARY = new NullSummary(true);
    private final boolean zeroValued;

    private NullSummary(boolean bl) {
        // These shared instances never read field information, so they carry null info.
        super(null);
        this.zeroValued = bl;
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        if (crystalValue == null) {
            return this;
        }
        // For count-like operations, a zero value maps to a shared NumericZeroSummary, currency
        // when the value type code is 7 and number otherwise, rather than to a new summary.
        if (summaryInfo.isCountLike() && crystalValue.getValueType().isNumeric() && ((NumericValue)crystalValue).getScaledDouble() == 0.0) {
            if (crystalValue.getValueType().getCode() == 7) {
                return NumericZeroSummary.currencyInstance;
            }
            return NumericZeroSummary.numberInstance;
        }
        // replace this placeholder with a real summary on the first value
        Summary summary = create(summaryInfo, false);
        // onGroupEnd runs before the first value so that, for a CollectingSummary, initCollection
        // has set up the collection and the value is recorded rather than skipped.
        summary.onGroupEnd();
        return summary.accumulate(summaryInfo, crystalValue, crystalValue2);
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary) {
            return this;
        }
        // The merge goes into a new summary from wrap, prepared with onGroupEnd for the same
        // reason as in accumulate, so this placeholder stays unchanged.
        Summary summary2 = wrap(summary, false);
        summary2.onGroupEnd();
        return summary2.merge(summary);
    }

    @Override
    public CrystalValue getValue() {
        return this.zeroValued ? NumberValue.zero : null;
    }

    @Override
    public Summary reset() {
        return this;
    }

    @Override
    public int compareTo(Object object) {
        Summary summary = (Summary)object;
        CrystalValue value = summary.getValue();
        // The null placeholder is equal to any summary whose value is null, and below all others.
        // The zero placeholder is above null values and compared as zero with numeric values.
        if (value == null) {
            return this.zeroValued ? 1 : 0;
        }
        if (this.zeroValued && value.getValueType().isNumeric()) {
            double d = ((NumericValue)value).getScaledDouble();
            return d > 0.0 ? -1 : (d < 0.0 ? 1 : 0);
        }
        return -1;
    }
}
