/*
 * Counts the non-null values fed to it, adds in the counts of merged summaries and reports the
 * total as a number value.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

final class CountSummary extends Summary {
  private int count = 0;

  protected CountSummary(SummaryState context) {
    super(context);
  }


  public Summary accumulate(SummaryState context, CrystalValue value, CrystalValue value2)
      throws TotallerException {
    if (value != null) {
      ++this.count;
    }

    return this;
  }

  /**
   * Empty and zero summaries leave the count unchanged; any other summary is cast to CountSummary.
   */
  public Summary merge(Summary summary) throws TotallerException {
    if (!(summary instanceof EmptySummary) && !(summary instanceof ZeroSummary)) {
      CountSummary other = (CountSummary) summary;
      this.count += other.count;
    }

    return this;
  }

  public CrystalValue getValue() {
    return NumberValue.fromLong(this.count);
  }

  public Summary reset() {
    this.count = 0;

    return this;
  }

  /**
   * Orders by count alone; for example, 3 against 5 gives -1.
   */
  public int compareTo(Object o) {
    CountSummary other = (CountSummary) o;

    return this.count == other.count ? 0 : this.count > other.count ? 1 : -1;
  }
}
