/*
 * Accumulates the count, sum and sum of squares of scaled doubles, merges by adding those three,
 * and derives the population or sample variance from them when asked. A count of 0 yields a null
 * value.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.ObjectKind;
import com.dranetor.reports.totaller.TotallerException;

class VarianceSummary extends Summary {
  /**
   * Protected so that StandardDeviationSummary can check for an empty summary.
   */
  protected int count = 0;
  private double sum = 0.0;
  private double sumOfSquares = 0.0;


  public VarianceSummary(SummaryState context) {
    super(context);
  }


  /**
   * Non-null values are cast to NumericValue; each one adds 1 to count, v to sum and v squared to
   * sumOfSquares.
   */
  public Summary accumulate(SummaryState context, CrystalValue value, CrystalValue value2)
      throws TotallerException {
    if (value != null) {
      double v = ((NumericValue) value).getScaledDouble();
      this.count++;
      this.sum += v;
      this.sumOfSquares += v * v;
    }
    return this;
  }

  public Summary merge(Summary summary) throws TotallerException {
    if (!(summary instanceof EmptySummary) && !(summary instanceof ZeroSummary)) {
      VarianceSummary other = (VarianceSummary) summary;
      this.count += other.count;
      this.sum += other.sum;
      this.sumOfSquares += other.sumOfSquares;
    }

    return this;
  }

  public CrystalValue getValue() {
    if (this.count != 0) {
      double variance = computeVariance();

      if ((this.context.getField().getValueTypeCopy().getTypeCode()) == 7) {
        return CurrencyValue.fromScaledDouble(variance);
      }
      return NumberValue.fromScaledDouble(variance);
    }

    return null;
  }

  public Summary reset() {
    this.count = 0;
    this.sum = 0.0;
    this.sumOfSquares = 0.0;


    return this;
  }

  /**
   * Empty summaries rank lowest; otherwise the two variances are compared numerically.
   */
  public int compareTo(Object o) {
    VarianceSummary other = (VarianceSummary) o;

    if (this.count == 0) {
      return other.count == 0 ? 0 : -1;
    }
    if (other.count == 0) {
      return 1;
    }
    double varianceThis = computeVariance();
    double varianceOther = other.computeVariance();
    return (varianceThis == varianceOther) ? 0 : ((varianceThis > varianceOther) ? 1 : -1);
  }



  /**
   * Computes (n·Σv²/100 − (Σv)²/100) / (n·denom), the usual variance divided by 100. Population
   * example: scaled values 2 and 4 give n = 2, sum = 6 and a sum of squares of 20, so (0.40 −
   * 0.36) / 4 = 0.01. As a sample, denom is 1 and the result is 0.02. A single sample value makes
   * denom 0 and returns 0.0. Math.abs turns any negative result, such as one caused by rounding,
   * positive.
   */
  protected double computeVariance() {
    if (this.count == 0) {
      return 0.0;
    }

    double sumOfSquares = this.sumOfSquares / 100.0;
    double sum = this.sum;
    ObjectKind type = this.context.getSummaryType();
    // the sample kinds divide by n - 1 instead of n
    boolean divMinusOne = (type == ObjectKind.SAMPLE_VARIANCE)
        || (type == ObjectKind.SAMPLE_STANDARD_DEVIATION);

    int denom = this.count;
    if (divMinusOne) {
      denom--;
    }

    return (denom == 0) ? 0.0 :
        Math.abs((this.count * sumOfSquares - (sum * sum) / 100.0) / ((double) this.count * denom));
  }
}
