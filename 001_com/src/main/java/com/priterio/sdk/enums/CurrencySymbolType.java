/*
 * Currency symbol modes none, fixed and floating, coded 0, 1 and 2; intValue gives the code, and
 * fromInt turns a code back into a constant via EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum CurrencySymbolType implements EnumValueProvider {
  none(0),
  fixed(1),
  floating(2);

  private final int value;

  private CurrencySymbolType(int value) {
    this.value = value;
  }

  public int intValue() {
    return this.value;
  }

  public static CurrencySymbolType fromInt(int intValue) {
    return EnumHelper.getValue(CurrencySymbolType.class, intValue);
  }
}
