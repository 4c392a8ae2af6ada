/*
 * Computes a percentile from the counted, sorted values kept by CollectionSummary, taking the
 * percentile from the context's limit unless a subclass passes a fixed one. Results are scaled
 * doubles, returned as a currency value when the field's type code is 7 and as a number value
 * otherwise.
 */
package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.Value;

import java.util.Iterator;

class PercentileSummary2 extends CollectionSummary {
  public PercentileSummary2(SummaryState context) {
    super(context);
  }

  public Value getValue() {
    return percentileValue(this.context.getLimit());
  }

  public int compareTo(Object o) {
    return comparePercentile(o, this.context.getLimit());
  }

  /**
   * The total number of occurrences is the sum of all counts; for example, entries (3, 2) and (8,
   * 1) count as 3 values.
   */
  private double computePercentile(int percentile) {
    int valueCount = 0;

    for (Iterator it = this.values.iterator(); it.hasNext(); ) {
      CountedValue cv = (CountedValue) it.next();
      valueCount += cv.getCount();
    }

    if (valueCount == 0) {
      return 0.0;
    }

    // position of the requested percentile, clamped to [1, valueCount]
    double index = (percentile / 100.0) * (valueCount + 1);

    if (index > valueCount) {
      index = valueCount;
    } else if (index < 1.0) {
      index = 1.0;
    }
    // even here means the position is a whole number. With 4 single values and percentile 50, the
    // position is 2.5, so intIndex is 2 and the result is the mean of the 2nd and 3rd values. With
    // 3 values the position is 2.0, and the 2nd value is returned as is.
    boolean even = index == Math.floor(index);
    int intIndex = (int) index;
    int sum = 0;

    for (Iterator it = this.values.iterator(); it.hasNext(); ) {
      CountedValue cv = (CountedValue) it.next();
      sum += cv.getCount();

      // The value comes from the entry whose running count first reaches intIndex. The next entry
      // is averaged in only when the position is fractional and this entry ends exactly at
      // intIndex; otherwise the position falls inside this entry.
      if (sum >= intIndex) {
        double value = ((NumericValue) cv.getDouble()).getScaledDouble();

        if (!even && (sum <= intIndex)) {
          if (it.hasNext()) {
            cv = (CountedValue) it.next();
            double value1 = ((NumericValue) cv.getDouble()).getScaledDouble();
            return (value + value1) / 2.0;
          }

          continue;
        }
        return value;
      }
    }
    CrystalAssert.assertTrue(false);
    return 0.0;
  }

  /**
   * Requires prepare() to have created the list; returns null while no values have been counted.
   */
  protected Value percentileValue(int percentile) {
    CrystalAssert.assertTrue(this.values != null);

    if (!this.values.isEmpty()) {
      double value = computePercentile(percentile);

      if ((this.context.getField().getValueTypeCopy().getTypeCode()) == 7) {
        return CurrencyValue.fromScaledDouble(value);
      }
      return NumberValue.fromScaledDouble(value);
    }

    return null;
  }

  /**
   * Summaries without values rank below any summary with values; otherwise both percentiles are
   * computed and compared numerically.
   */
  protected int comparePercentile(Object o, int percentile) {
    PercentileSummary2 other = (PercentileSummary2) o;

    if ((this.values == null) || this.values.isEmpty()) {
      return (other.values == null) || other.values.isEmpty() ? 0 : -1;
    }
    if ((other.values == null) || other.values.isEmpty()) {
      return 1;
    }
    double value = computePercentile(percentile);
    double otherValue = other.computePercentile(percentile);
    return (value == otherValue) ? 0 : ((value > otherValue) ? 1 : -1);
  }
}
