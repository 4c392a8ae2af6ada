/*
 * Turns the variance computed by the parent summary into a standard deviation, returned as a
 * currency or number value depending on the summary field's type.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.ValueType;

class StdDevSummary extends VarianceSummary
{
  public StdDevSummary(SummaryInfo s)
  {
    super(s);
  }

  public CrystalValue getResult()
  {
    CrystalValue result = null;
    // With no values counted the result stays null.
    if (this.count != 0)
    {
      double v = computeVariance();

      // the variance is in unscaled units; rescale by sqrt(100) after the root
      double value = Math.sqrt(v) * Math.sqrt(100.0D);

      ValueType vt = this.info.getSummaryField().getValueType3();
      // Type code 7 gives a currency result; any other code gives a number.
      if (vt.getCode() == 7)
      {
        result = CurrencyValue.fromScaledDouble(value);
      }
      else
      {
        result = NumberValue.fromScaledDouble(value);
      }
    }

    return result;
  }
}
