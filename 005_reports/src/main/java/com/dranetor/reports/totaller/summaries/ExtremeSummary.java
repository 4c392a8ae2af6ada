/*
 * Keeps the smallest or the largest non-null value seen, depending on whether the context's
 * summary type is MINIMUM or MAXIMUM, and compares values with the context's comparator.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.ObjectKind;
import com.dranetor.reports.totaller.TotallerException;

class ExtremeSummary extends Summary {
  private Value extreme = null;

  public ExtremeSummary(SummaryState context) {
    super(context);
  }


  /**
   * The first non-null value is kept as is. After that, a value replaces the extreme only when it
   * is strictly smaller for MINIMUM or strictly larger for MAXIMUM, so ties keep the earlier
   * value. With any other summary type, only the first value is kept.
   */
  public Summary accumulate(SummaryState context, Value value, Value value2)
      throws TotallerException {
    if (value != null) {
      if (this.extreme == null) {
        this.extreme = value;
      } else if (((context.getSummaryType() == ObjectKind.MINIMUM) &&
          (value.compareTo(this.extreme, context.getComparator()) < 0)) || (
          (context.getSummaryType() == ObjectKind.MAXIMUM) &&
              (this.extreme.compareTo(value, context.getComparator()) < 0))) {
        this.extreme = value;
      }

    }

    return this;
  }

  /**
   * The other summary's value goes through accumulate, so a null value from it changes nothing.
   */
  public Summary merge(Summary summary) throws TotallerException {
    if (summary instanceof EmptySummary) {
      return this;
    }
    return accumulate(this.context, summary.getValue(), null);
  }

  public Value getValue() {
    return this.extreme;
  }

  public Summary reset() {
    this.extreme = null;

    return this;
  }

  /**
   * A null extreme ranks lowest. For MAXIMUM, larger values rank higher; for any other type the
   * order is reversed, so a minimum of 2 ranks above a minimum of 5.
   */
  public int compareTo(Object o) {
    ExtremeSummary other = (ExtremeSummary) o;
    if (this.extreme == null) {
      return other.extreme == null ? 0 : -1;
    }
    if (other.extreme == null) {
      return 1;
    }
    if (this.context.getSummaryType() == ObjectKind.MAXIMUM) {
      return this.extreme.compareTo(other.extreme, this.context.getComparator());
    }
    return other.extreme.compareTo(this.extreme, this.context.getComparator());
  }
}
