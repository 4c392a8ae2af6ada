package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;

class StandardDeviationSummary extends VarianceSummary
{
    public StandardDeviationSummary(SummaryInfo info)
    {
        super(info);
    }

    /**
     * Returns a CurrencyValue or NumberValue for the summary state, or null if nothing was
     * counted
     */
    @Override
    public CrystalValue getValue()
    {
        // When nothing was counted, the result is null rather than zero.
        if (count != 0)
        {
            // Math.sqrt(100.0) is 10, so a variance of 4 gives 2 × 10 = 20 before it is passed to
            // fromScaledDouble.
            double value = Math.sqrt(computeVariance()) * Math.sqrt(100.0);
            // 7 is the currency value type
            if (info.getFieldBase().getValueType().getCode() == 7)
            {
                return CurrencyValue.fromScaledDouble(value);
            }
            else
            {
                return NumberValue.fromScaledDouble(value);
            }
        }
        return null;

    }

}
