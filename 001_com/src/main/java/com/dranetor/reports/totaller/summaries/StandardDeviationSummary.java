/*
 * Reports the square root of the inherited variance, using the same sample or population choice
 * that VarianceSummary makes from the operation.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;

class StandardDeviationSummary extends VarianceSummary
{
    public StandardDeviationSummary(SummaryInfo si)
    {
        super(si);
    }

    @Override
    public CrystalValue getValue()
    {
        // Reads the inherited protected count; an empty summary gives null.
        if (count != 0)
        {
            // Multiplying by sqrt(100) equals sqrt(variance * 100), which undoes the division by
            // 100 inside variance(). With scaled values 100, 200 and 300 the sample variance is
            // 100, so the result is 10 * 10 = 100.
            double result = Math.sqrt(this.variance()) * Math.sqrt(100);
            if (super.summaryInfo.getField().getValueType().value() == 7)
            {
                return CurrencyValue.fromScaledDouble(result);
            }
            else
            {
                return NumberValue.fromScaledDouble(result);
            }
        }
        else return null;
    }
}
