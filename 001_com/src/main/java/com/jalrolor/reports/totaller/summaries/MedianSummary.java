/*
 * Fixes the percentile at 50 for both getValue and compareTo, leaving the collecting and the
 * lookup to PercentileSummary.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;

class MedianSummary
extends PercentileSummary {
    public MedianSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public CrystalValue getValue() {
        return super.createPercentileValue(50);
    }

    @Override
    public int compareTo(Object object) {
        return super.compareAt(object, 50);
    }
}
