/*
 * Weighted mean: accumulates the sum of weights and the sum of value times weight as scaled
 * doubles, merges by adding both sums, and divides them when asked for the value. A total weight
 * of 0 means there is no result: getValue returns null, and such a summary ranks lowest. The
 * result is a currency value when the field's type code is 7 and a number value otherwise.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;

class WeightedMeanSummary extends Summary {
  private double weightSum = 0.0;
  private double weightedSum = 0.0;


  public WeightedMeanSummary(SummaryState context) {
    super(context);
  }

  /**
   * A null value or a null weight skips the row. Example: value 10 with weight 1 and value 20 with
   * weight 3 leave weightedSum 70 and weightSum 4, which gives a mean of 17.5.
   */
  public Summary accumulate(SummaryState context, Value value, Value weight)
      throws TotallerException {
    if ((value != null) && (weight != null)) {
      double dValue = ((NumericValue) value).getScaledDouble();

      double dWeight = ((NumericValue) weight).getScaledDouble();

      this.weightSum += dWeight;
      this.weightedSum += (dValue * dWeight);
    }
    return this;
  }

  /**
   * Empty and zero summaries add nothing; any other summary is cast to WeightedMeanSummary.
   */
  public Summary merge(Summary summary) throws TotallerException {
    if (!(summary instanceof EmptySummary) && !(summary instanceof ZeroSummary)) {
      WeightedMeanSummary other = (WeightedMeanSummary) summary;
      this.weightSum += other.weightSum;
      this.weightedSum += other.weightedSum;
    }
    return this;
  }

  /**
   * Tests the weight sum, not a count, so weights that cancel out to 0 also give null.
   */
  public Value getValue() {
    if (this.weightSum != 0.0) {
      double mean = this.weightedSum / this.weightSum;

      if ((this.context.getField().getValueTypeCopy().getTypeCode()) == 7) {
        return CurrencyValue.fromScaledDouble(mean);
      }
      return NumberValue.fromScaledDouble(mean);
    }

    return null;
  }

  public Summary reset() {
    this.weightSum = 0.0;
    this.weightedSum = 0.0;
    return this;
  }

  public int compareTo(Object o) {
    // Empty and zero summaries keep the order their own compareTo gives, reversed.
    if ((o instanceof EmptySummary) || (o instanceof ZeroSummary)) {
      return -((Summary) o).compareTo(this);
    }
    WeightedMeanSummary other = (WeightedMeanSummary) o;

    if (this.weightSum == 0.0) {
      return other.weightSum == 0.0 ? 0 : -1;
    }
    if (other.weightSum == 0.0) {
      return 1;
    }
    double mean1 = this.weightedSum / this.weightSum;
    double mean2 = other.weightedSum / other.weightSum;
    return (mean1 == mean2) ? 0 : ((mean1 > mean2) ? 1 : -1);
  }
}
