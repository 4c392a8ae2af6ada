/*
 * Holds one fixed number, built at construction as a currency or plain number value, and reports
 * it as its value. accumulate, merge and reset all throw UnsupportedOperationException, so callers
 * can only read and compare it.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.totaller.TotallerException;

class ConstantSummary
extends Summary {
    private final CrystalValue value;

    public ConstantSummary(SummaryInfo summaryInfo, double d, boolean bl) {
        super(summaryInfo);
        // The flag picks CurrencyValue over NumberValue. Unlike the other summaries, the double is
        // converted with fromDouble rather than fromScaledDouble.
        this.value = bl ? CurrencyValue.fromDouble(d) : NumberValue.fromDouble(d);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        throw new UnsupportedOperationException();
    }

    @Override
    public CrystalValue getValue() {
        return this.value;
    }

    @Override
    public Summary reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int compareTo(Object object) {
        // Compared with the value of a summary, or with object itself, with no comparator.
        return this.value.compareTo(object instanceof Summary ? ((Summary) object).getValue() : object, null);
    }
}
