/*
 * Median taken as the 50th percentile of the counted values, used both for the reported value and
 * for ordering.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;

class MedianSummary extends PercentileSummary2 {
  public MedianSummary(SummaryState context) {
    super(context);
  }


  public CrystalValue getValue() {
    return super.percentileValue(50);
  }

  public int compareTo(Object o) {
    return super.comparePercentile(o, 50);
  }
}
