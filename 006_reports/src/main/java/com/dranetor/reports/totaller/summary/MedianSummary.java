/*
 * Reports and compares the 50th percentile of the values its base class keeps, by passing 50
 * instead of the context's range type.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.Value;

/**
 * Median, the 50th percentile.
 */
class MedianSummary extends PercentileSummary {

    public MedianSummary(SummaryContext context) {
        super(context);
    }


    /**
     * Calls getPercentile for percentile value 50.
     */
    public Value getResult() {
        return super.getPercentile(50);
    }

    public int compareTo(Object o) {
        return super.comparePercentile(o, 50);
    }
}
