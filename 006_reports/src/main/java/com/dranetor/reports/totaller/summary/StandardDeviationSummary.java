/*
 * Reports the square root of the inherited variance multiplied by the square root of 100, that is
 * by 10, and null when no values were accumulated.
 */
package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.NumberValue;

/**
 * Standard deviation.
 */
class StandardDeviationSummary extends VarianceSummary {

    public StandardDeviationSummary(SummaryContext context) {
        super(context);
    }

    public Value getResult() {
        if (count != 0) {
            // A variance of 4 gives 2 × 10 = 20.
            double result = Math.sqrt(computeVariance()) * Math.sqrt(100.0);
            if (this.context.getField().getValueType().getTypeCode() == 7) {
                return CurrencyValue.fromScaledDouble(result);
            } else {
                return NumberValue.fromScaledDouble(result);
            }
        } else {
            return null;
        }
    }
}
