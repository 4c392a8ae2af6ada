/*
 * Passes 50 as the value argument of the PercentileSummary constructor.
 */
package com.dranetor.reports.totaller.summaries;

class MedianSummary extends PercentileSummary
{
    public MedianSummary(SummaryInfo si)
    {
        super(si, 50);
    }
}
