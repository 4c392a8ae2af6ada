/*
 * Reports the square root of the inherited variance times the square root of 100, which undoes the
 * division by 100 inside computeVariance. For example, scaled values 2 and 4 give a variance of
 * 0.01 and a standard deviation of 0.1 × 10 = 1. The result is null until a value has been
 * counted.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.CrystalValue;

class StandardDeviationSummary extends VarianceSummary {
  public StandardDeviationSummary(SummaryState ctx) {
    super(ctx);
  }


  public CrystalValue getValue() {
    if (this.count != 0) {
      double standardDeviation = Math.sqrt(computeVariance()) * Math.sqrt(100.0);

      if ((this.context.getField().getValueTypeCopy().getTypeCode()) == 7) {
        return CurrencyValue.fromScaledDouble(standardDeviation);
      }
      return NumberValue.fromScaledDouble(standardDeviation);
    }

    return null;
  }
}
