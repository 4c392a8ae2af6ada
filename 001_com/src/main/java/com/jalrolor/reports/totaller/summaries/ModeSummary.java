/*
 * Fixes the rank at 1 for both getValue and compareTo, which in RankedValueSummary selects the
 * most frequent collected value.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;

class ModeSummary
extends RankedValueSummary {
    public ModeSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public CrystalValue getValue() {
        return this.valueAt(1);
    }

    @Override
    public int compareTo(Object object) {
        return this.compareAt(object, 1);
    }
}
