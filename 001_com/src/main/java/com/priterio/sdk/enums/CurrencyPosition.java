/*
 * The four leading/trailing and outside/inside combinations named by the constants, coded 0 to 3
 * in declaration order; fromInt resolves a code through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CurrencyPosition implements EnumValueProvider {
  leadingCurrencyOutsideNegative(0),
  leadingCurrencyInsideNegative(1),
  trailingCurrencyOutsideNegative(2),
  trailingCurrencyInsideNegative(3);

  private final int value;

  private CurrencyPosition(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static CurrencyPosition fromInt(int intValue) {
    return EnumHelper.getValue(CurrencyPosition.class, intValue);
  }
}
