/*
 * Summary that always reports one fixed number or currency value, built from a double at
 * construction. It takes no part in accumulation, merging or reset, which all throw
 * UnsupportedOperationException.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

class ConstantSummary extends Summary {
  /**
   * Set once in the constructor: a CurrencyValue when isCurrency is true, otherwise a NumberValue.
   */
  private final CrystalValue constantValue;


  public ConstantSummary(SummaryState context, double value, boolean isCurrency) {
    super(context);
    if (isCurrency) {
      this.constantValue = CurrencyValue.fromDouble(value);
    } else {
      this.constantValue = NumberValue.fromDouble(value);
    }
  }


  public Summary accumulate(SummaryState context, CrystalValue value, CrystalValue value2)
      throws TotallerException {
    throw new UnsupportedOperationException();
  }

  public Summary merge(Summary summary) throws TotallerException {
    throw new UnsupportedOperationException();
  }

  public CrystalValue getValue() {
    return this.constantValue;
  }

  public Summary reset() {
    throw new UnsupportedOperationException();
  }

  public int compareTo(Object o) {
    // A summary argument is compared by its value; anything else goes to CrystalValue.compareTo as is, with a null comparator.
    Object other = (o instanceof Summary) ? ((Summary) o).getValue() : o;
    return this.constantValue.compareTo(other, null);
  }
}
